/*
 * Helpers for device handling in the settings UI. They turn a Gateway into a Device record, map
 * device type codes to infrared types and localized default names, and validate a device name,
 * reporting each failure as a toast. deleteDevice drops a device's entries from the two static
 * maps held by MinaService.
 */
package com.zenlavex.irhost.util;

import android.content.Context;
import android.widget.Toast;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.smartcontrol.R;

public class DeviceTool {
	private static final String TAG = "DeviceTool";

	/**
	 * 将gatway 转换为Device,用于设置界面显示gatway
	 *
	 * @param gateway
	 * @return
	 */
	public static Device gateway2Device(Gateway gateway) {
		Device device = null;
		if (gateway == null) {
			return null;
		}
		device = new Device();
		device.setUid(gateway.getUid());
		device.setRfid(gateway.getRfid());
		device.setName(gateway.getName());
		device.setModel(gateway.getModel());

		// AppTool.obtainProduct classifies the model. Product 0 maps to type -1 and product 1 to
		// 255, which getTypeName shows as the socket and allone names; any other product leaves
		// the type unset.
		int pro = AppTool.obtainProduct(gateway.getModel());
		if (pro == 0) {
			device.setDeviceType(-1);
		} else if (pro == 1) {
			device.setDeviceType(255);
		}
		return device;
	}

	/**
	 * 设备类型转为红外转发器类型
	 *
	 * @param deviceType
	 * @return
	 */
	public static int deviceType2IrType(int deviceType) {
		int irType = -1;
		// Only types 18, 5 and 6 map to an infrared type (2, 0 and 1); every other type returns
		// -1.
		switch (deviceType) {
			case 18:// IR_STB
				irType = 2;
				break;
			case 5:// IR_AIR
				irType = 0;
				break;
			case 6:// IR_TV
				irType = 1;
				break;
		}
		return irType;
	}

	/**
	 * 删除设备，
	 *
	 * @param uid
	 */
	public static void deleteDevice(String uid) {
		// Each map is checked for null before removal, so this can be called before the maps
		// exist.
		if (MinaService.timeMap != null)
			MinaService.timeMap.remove(uid);
		if (MinaService.ipsMap != null)
			MinaService.ipsMap.remove(uid);
	}

	/**
	 * 检查（新增）名称是否合法
	 *
	 * @param newName
	 * @param oldName
	 * @return true 为合法
	 */
	public static boolean checkName(Context context, String newName,
			String oldName) {
		boolean result = false;
		int len = 0;
		// Checks run in order and stop at the first failure. A name equal to oldName returns false
		// without a toast, because result is only set to true once the name differs.
		if (newName == null) {// 判断名称是否有效
			ToastUtil.showToast(context, R.string.outletName_null);
		} else if (StringUtil.isBlank(newName)) {
			ToastUtil.show(context, R.string.name_contain_blank,
					Toast.LENGTH_LONG);
		} else if (!newName.equals(oldName)) {// 如果名称没有修改，不需要检查
			result = true;
			try {
				// Length is measured in GBK bytes, so the 16-byte limit allows 16 ASCII characters
				// or 8 two-byte Chinese characters; if GBK encoding throws, the platform default
				// charset is used instead.
				len = newName.getBytes("GBK").length;
			} catch (Exception e) {
				len = newName.getBytes().length;
			}
			if (newName.equals("")) {
				ToastUtil.showToast(context, R.string.outletName_null);
				result = false;
			} else if (len > 16) {
				ToastUtil.showToast(context,
						R.string.outletNameLen_tooLong_error);
				result = false;
			} else if (StringUtil.checkInvalidChars(newName) != 0
					|| !StringUtil.isConSpeCharacters(newName)) {
				ToastUtil.showToast(context, R.string.outletNameillegal_error);
				result = false;
			}
		}
		return result;
	}

	/**
	 * 是否有云平台的红外库
	 *
	 * @param type
	 * @return true有库，false无库
	 */
	public static boolean hasCloudInfraredLib(int type) {
		// 空调和电视才有红外库
		if (type == 5 || type == 6) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据设备类型获取名称
	 */
	public static String getTypeName(Context context, int type) {
		String name = null;

		switch (type) {
		case -1:
			name = context.getString(R.string.new_socket);
			break;
		case 1:
			name = context.getString(R.string.new_light);
			break;
		case 5:
			name = context.getString(R.string.new_air);
			break;
		case 6:
			name = context.getString(R.string.new_tv);
			break;
		case 18:
			name = context.getString(R.string.new_stb);
			break;
		case 19:
			name = context.getString(R.string.new_dvd);
			break;
		case 20:
			name = context.getString(R.string.new_mi);
			break;
		case 21:
			name = context.getString(R.string.new_apple);
			break;
		case 22:
			name = context.getString(R.string.new_switch);
			break;
		case 16:
			name = context.getString(R.string.new_if);
			break;
		case 17:
			name = context.getString(R.string.new_audio);
			break;
		case 8:
			name = context.getString(R.string.new_curtain);
			break;
		case 0:
			name = context.getString(R.string.new_tgd);
			break;
		case 255:
			name = context.getString(R.string.new_allone);
			break;
		}
		// A type not listed in the switch returns null.
		return name;
	}
}
