/*
 * Collects a name, a device type and host details, then on save stores a new Device and, for two
 * type values, a set of default infrared records, all in a background task. Host details come
 * either from the launching intent's "device" extra or from a broadcast with flag 1. The chosen
 * type arrives by a broadcast with flag 0 after choiceDeviceType opens the type picker. Saving
 * needs a chosen type and a valid name; on success it broadcasts "refush" and closes. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.infrared.InfraredCode;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.Tools;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加新设备的页面
 * 
 */
public class CreateNewDeviceActivity extends Activity {

	private static final String TAG = "CreateNewDeviceActivity";
	public final static String ME = "CreateNewDeviceActivity";

	private EditText name_et;
	private TextView type_tv;
	private TextView host_tv;
	private Dialog progDialog;
	
	/**
	 * -1 means no type chosen yet; save refuses to go on until a flag-0 broadcast replaces it.
	 */
	private int deviceType = -1;
	private String uid;
	private String model;
	private int rfid;
	
	/**
	 * Only intents whose action equals ME are handled. Flag 0 carries the picked type (event is
	 * its id, "type" its label); flag 1 carries the host's uid, name, model and rfid.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			if (action != null && action.equals(ME)) {
				if (flag == 0) {
					// 获得选中的设备类型
					deviceType = event;
					String type = intent.getStringExtra("type");
					type_tv.setText(new StringBuilder().append(type).toString());
				}else if(flag == 1){
					// 接收到从主机传过来的数据
					uid = intent.getStringExtra("uid");
					String name = intent.getStringExtra("name");
					setHostName(name);
					model = intent.getStringExtra("model");
					rfid = intent.getIntExtra("rfid", -1);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_device);
		
		BroadcastUtil.recBroadcast(mReceiver, this, ME);
		
		progDialog = MyDialog.getMyDialog(this);
		
		name_et = (EditText) findViewById(R.id.name_et);
		type_tv = (TextView) findViewById(R.id.type_tv);
		host_tv = (TextView) findViewById(R.id.host_tv);

		getIntent();
		
		// When the extra is absent, uid and model stay null until a flag-1 broadcast fills them.
		Device device = (Device)getIntent().getSerializableExtra("device");
		if(device != null){
			uid = device.getUid();
			String name = device.getName();
			model = device.getModel();
			rfid = device.getRfid();
			setHostName(name);
		}
		
		// Reset on every creation, so the user must pick a type before saving.
		deviceType = -1;
	}

	// 配置变化时重启应用
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppTool.reStartApp(this);
	}
	
	/**
	 * 配置设备类型
	 * 
	 * @param v
	 */
	public void choiceDeviceType(View v){
		Intent intent = new Intent(this, DeviceTypeActivity.class);
		// The current choice, or -1, goes to the picker; the answer comes back through the flag-0
		// broadcast, not through onActivityResult.
		intent.putExtra("deviceType", deviceType);
		startActivity(intent);
	}
	
	/**
	 * 保存设备
	 * 
	 * @param v
	 */
	public void save(View v){
		final String name = name_et.getText().toString();
		// checkName shows its own toast for each failure, so nothing more is shown here when it
		// returns false.
		if(checkName(name)){
			if(deviceType == -1){
				ToastUtil.show(this, getString(R.string.add_devicetype_not_choice), 1);
			}else{
				MyDialog.show(this, progDialog);
				
				// Returns 0 when the device was stored and -1 when no free rf key exists for this
				// uid; onPostExecute branches on that value.
				new AsyncTask<Void, Void, Integer>(){

					/** 0:正常；-1：不能获得可用的rfKey **/
					@Override
					protected Integer doInBackground(Void... params) {
						Device device = new Device();
						// The index is the current time in whole seconds, e.g. 1700000000123 ms
						// gives 1700000000.
						final int deviceIndex = (int) (System.currentTimeMillis() / 1000);
						device.setDeviceIndex(deviceIndex);
						device.setUid(uid);
						device.setName(name);
						device.setDeviceType(deviceType);
						device.setModel(model.trim());
						device.setRfid(rfid);
						
						DeviceDao deviceDao = new DeviceDao(CreateNewDeviceActivity.this);
						
						// Gathers the rf keys already used under this uid so Tools can pick a free
						// one.
						List<Integer> rfKeys = deviceDao.queryAllRfKeyByUid(uid);
						int rfkey = Tools.getAvailableIndexForRf(rfKeys, false);
						if(rfkey == -1){
							return -1;
						}else{
							device.setRfKey(rfkey);
							deviceDao.insDevice(device);
							// 添加默认红外数据
							String cmd = null;
							int[] commands = null;

							// Only these two type values get default commands; for any other type
							// just the device row is stored. Each command string is the prefix
							// followed by the digit, e.g. "36000" and 3 give "360003".
							if (deviceType == 20) {
								cmd = "36000";
								commands = new int[]{0,1,2,3,4,5,6,7,8};
							}else if(deviceType == 21){
								cmd = "35000";
								commands = new int[]{0,1,2,3,4,5,6};
							}
							if(commands != null){
								List<Infrared> infrareds = new ArrayList<Infrared>();
							
								// irIndex取当前毫秒数去掉前4位后的数字
								final String irIndex = new StringBuilder().append(System.currentTimeMillis()).toString().substring(4);
								for (int command : commands) {
									String mCmdStr = new StringBuilder().append(cmd).append(command).toString();
									Infrared infrared = new Infrared();
									infrared.setCommand(mCmdStr);
									infrared.setDeviceIndex(deviceIndex);
									infrared.setRfid(rfid);
									infrared.setUid(uid);

									byte[] ir = InfraredCode.getCode(mCmdStr);
									// Commands for which getCode returns null are skipped, so the
									// stored list can be shorter than the commands array.
									if (ir != null) {
										int irId = Integer.valueOf(irIndex) + command;
										infrared.setIrIndex(irId);
										infrared.setIr(ir);
										infrared.setLength(ir.length);

										infrareds.add(infrared);
									}
								}
								
								InfraredDao ifDao = new InfraredDao(CreateNewDeviceActivity.this);
								ifDao.insInfrareds(infrareds);
								
							}
							return 0;
						}
					}

					@Override
					protected void onPostExecute(Integer result) {
						if(result != null){
							MyDialog.dismiss(progDialog);
							
							// On 0 the "refush" broadcast lets listeners reload before this screen
							// closes; on -1 a failure toast shows and the screen stays open.
							if(result == 0){
								Intent intent = new Intent("refush");
								BroadcastUtil.sendBroadcast(CreateNewDeviceActivity.this, intent);
								
								back(null);
							}else {
								ToastUtil.show(CreateNewDeviceActivity.this, getString(R.string.add_device_fail), 1);
							}
						}
					}
					
				}.execute(); 
				
			}
		}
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
	 * 檢查name是否合法
	 * 
	 * @param name
	 * @return 
	 */
	private boolean checkName(String name) {
		// Every failed check shows a toast and clears temp, so one bad name can raise several
		// toasts. The length is counted in GBK bytes after trimming, with the default charset as
		// fallback; e.g. 8 Chinese characters are 16 bytes and pass, 9 fail.
		boolean temp = true;
		String s = name_et.getText().toString();
		if (s == null) {
			ToastUtil.showToast(this, getString(R.string.add_name_null));
			temp = false;
		}else {
			s = s.trim();

			int len = 0;
			try {
				len = s.getBytes("GBK").length;
			} catch (Exception e) {

				len = s.getBytes().length;
			}

			if (s.equals("")) {
				ToastUtil.showToast(this, getString(R.string.add_name_null));
				temp = false;
			}
			if (len > 16) {
				ToastUtil.showToast(this, getString(R.string.add_name_toolong));
				temp = false;
			}

			int result = StringUtil.checkInvalidChars(s);
			// The name is rejected when checkInvalidChars returns anything but 0 or
			// isConSpeCharacters returns false.
			if (result != 0 || !StringUtil.isConSpeCharacters(s)) {
				ToastUtil.showToast(this, getString(R.string.add_name_illegal));
				temp = false;
			}
		}
		return temp;
	}
	
	private void setHostName(String name){
		// A null or empty host name shows the newOutlet string instead.
		if (name == null || name.length() == 0)
			name = getString(R.string.newOutlet);
		host_tv.setText(new StringBuilder().append(name).toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The receiver must be unregistered here since it was registered in onCreate; the fields
		// are then cleared.
		BroadcastUtil.unregisterBroadcast(mReceiver, this);
		mReceiver = null;
		
		MyDialog.dismiss(progDialog);
		progDialog = null;
		
		if(name_et != null){
			name_et.destroyDrawingCache();
			name_et = null;
		}
		if(type_tv != null){
			type_tv.destroyDrawingCache();
			type_tv = null;
		}
		if(host_tv != null){
			host_tv.destroyDrawingCache();
			host_tv = null;
		}
	}
	
	
}
