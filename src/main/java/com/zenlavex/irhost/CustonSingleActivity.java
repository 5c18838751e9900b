/*
 * Names a single custom infrared key for one device command and starts learning its code. onCreate
 * loads any stored CustomInfrared for the device's uid, index and command and shows its name.
 * learn() checks the network and the cached socket model before passing the device and command to
 * infraredLearn. save() updates the stored row or inserts a new one with tag 0, then broadcasts
 * the caller's action string and closes.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.control.InfraredLearn;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.InputUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.Tools;
import com.zenlavex.smartcontrol.R;

/**
 * 自定义单键
 * 
 */
public class CustonSingleActivity extends Activity {

	private static final String TAG = CustonSingleActivity.class.getSimpleName();
	private String Action;

	private Context context;

	private EditText name_et;
	private CustomInfraredDao db;
	private String command; // 红外指令
	private CustomInfrared custom;
	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_layout);
		device = (Device) getIntent().getSerializableExtra("device");
		command = getIntent().getStringExtra("command");
		Action = getIntent().getStringExtra("Action");
		context = this;
		name_et = (EditText) findViewById(R.id.name_et);
		db = new CustomInfraredDao(context);
		custom = db.selCustomInfrared(device.getUid(), device.getDeviceIndex(), command);
		if (custom != null) {
			name_et.setText(custom.getName());
		}
		LogUtil.d(TAG, "onCreate()-device:" + device + ",command:" + command + ",action:" + Action);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * 学习按钮
	 * 
	 * @param v
	 */
	public void learn(View v) {
		InputUtil.hideInput(this);
		int netStatus = NetUtil.checkNet(this);
		// -1 shows net_not_connect and any value other than 1 shows not_wifi; learning starts only
		// at 1.
		if (netStatus == -1) {
			ToastUtil.show(context, R.string.net_not_connect, 1);
		} else if (netStatus != 1) {
			ToastUtil.show(context, R.string.not_wifi, 1);
		} else if (device != null) {
			int model = SocketModelCahce.getModel(context, device.getUid());
			// The cached socket model for this uid must be 1; anything else shows tcp_error.
			if (model != 1) {
				ToastUtil.show(context, R.string.tcp_error, 1);
			} else {
				infraredLearn.learn(context, device, command, 0);

				// For a six-character command ending in "24", 24 is parsed and lies within 16 to
				// 28, so moveToChoicedTemp(24) is called.
				if (device.getDeviceType() == 5 && command != null && command.length() == 6) { // 空调才走进来
				int temp = Integer.valueOf(command.substring(4)); // command从第4位起的两个字符代表温度
					if (temp >= 16 && temp <= 28) {
						moveToChoicedTemp(temp);
					}
				}
			}
		}
	}

	/**
	 * Nothing happens after a successful learn on this screen.
	 */
	protected InfraredLearn infraredLearn = new InfraredLearn() {

		@Override
		public void learnsuccess() {
			// 自定义单键学习成功后不需要处理
		}
	};

	/**
	 * Empty here; a subclass can override it to react to the parsed temperature.
	 */
	protected void moveToChoicedTemp(int temp) {
	};

	/**
	 * 检查名称是否合法
	 * 
	 * @param name 名称
	 * @return
	 */
	private boolean checkName(String name) {
		boolean z = false;
		// Same rules as the combined screen: at most 12 GBK bytes, with the default charset as
		// fallback, plus the blank and special-character checks.
		if (name != null && name.length() > 0) {
			if (StringUtil.isBlank(name)) {
				ToastUtil.show(context, R.string.name_contain_blank, 1);
			} else {
				int nameLen = name.getBytes().length;
				try {
					nameLen = name.getBytes("GBK").length;
				} catch (Exception e) {
				}
				if (nameLen > 12) {
					ToastUtil.show(context, R.string.add_name_toolong, 1);
				} else if (!StringUtil.isConSpeCharacters(name)) {
					ToastUtil.show(context, R.string.add_name_illegal, 1);
				} else {
					z = true;
				}
			}
		} else {
			ToastUtil.show(context, R.string.add_name_null, 1);
		}
		return z;
	}

	/**
	 * 保存自定义单键
	 * 
	 * @param v
	 */
	public void save(View v) {
		String name = name_et.getText().toString();
		if (checkName(name)) {
			// An existing row keeps its index and is updated; otherwise a new row gets a fresh
			// index from Tools.getIndex.
			if (custom != null) {
				custom.setName(name);
				custom.setTag(0);
				db.updCustominfrared(custom);
			} else {
				custom = new CustomInfrared();
				custom.setUid(device.getUid());
				custom.setRfid(device.getRfid());
				custom.setCustomInfraredIndex(Tools.getIndex());
				custom.setDeviceIndex(device.getDeviceIndex());
				custom.setDeviceType(device.getDeviceType());
				custom.setName(name);
				custom.setCmd(command);
				custom.setTag(0);
				db.insCustominfrared(custom);
			}

			LogUtil.d(TAG, "save()-custom:" + custom);
			// The caller's action string is broadcast so the screen that opened this one can
			// reload.
			Intent intent = new Intent(Action);
			BroadcastUtil.sendBroadcast(context, intent);
			finish();
		}
	}

}
