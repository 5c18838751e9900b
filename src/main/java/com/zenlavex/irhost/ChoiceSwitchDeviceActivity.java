/*
 * Shows an on/off switch for a light, outlet or switch device and saves the chosen state as a
 * scene binding for the scene given in the intent. The database work runs in an AsyncTask. When it
 * finishes, the task sends a "SceneChoiceDeviceListActivity" broadcast and closes the screen.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.SceneBind;
import com.zenlavex.irhost.dao.SceneBindDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.view.SwitchLayout;
import com.zenlavex.smartcontrol.R;

public class ChoiceSwitchDeviceActivity extends Activity {
	private static final String TAG = ChoiceSwitchDeviceActivity.class.getSimpleName();

	private Context context;
	private TextView devicename;
	private Button right;
	private Device device;
	
	/**
	 * 命令，开灯为on，关灯为off
	 */
	private String command;
	protected int sceneIndex;
	/**
	 * -1 means the binding is inserted; any other value is the index of the row to update.
	 */
	protected int scenebindIndex;
	 
	
	protected int choiceType=0;
	 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_layout);
		context = this;
		device = (Device) getIntent().getSerializableExtra("device");
		choiceType = getIntent().getIntExtra("choosetype", 0);
		sceneIndex = getIntent().getIntExtra("sceneIndex", -1);
		scenebindIndex = getIntent().getIntExtra("scenebindIndex", -1);
		init();
	}

	private void init() {
		right = (Button)findViewById(R.id.device_right);
		right.setBackgroundDrawable(null);
		devicename = (TextView) findViewById(R.id.device_name);
		
		// A missing name gets a default based on type: -1 is an outlet, 22 a switch, and any other
		// type a light.
		if (device.getName() == null || device.getName().equals("")) {
			if (device.getDeviceType() == -1) {
				device.setName(context.getString(R.string.newOutlet));
			} else if (device.getDeviceType() == 22) {
				device.setName(context.getString(R.string.new_switch));
			} else {
				device.setName(context.getString(R.string.new_light));
			}
		}

		devicename.setText(device.getName());

		SwitchLayout switch_layout = (SwitchLayout) findViewById(R.id.switch_layout);
		// Each switch callback wraps its command in the tag of a new View so that it can reuse
		// irControl, which reads the tag.
		switch_layout.setActionListener(new SwitchLayout.ActionListener() {
			
			@Override
			public void on() {
				LogUtil.d(TAG, "on()");
				View view = new View(context);
				view.setTag("on");
				irControl(view);
				
			}
			
			@Override
			public void off() {
				LogUtil.e(TAG, "off()");
				View view = new View(context);
				view.setTag("off");
				irControl(view);
			}
		});
	}
	
	public void back(View v){
		finish();
	}
	
	public void openright(View v){
		
	}
		
	/**
	 * 保存场景绑定命令，耗时操作，异步
	 * @param v
	 */
	public void irControl(View v) {
		command = (String)v.getTag();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				SceneBindDao sceneBindDao = new SceneBindDao(context);
				SceneBind sceneBind = null;
				// Outlets (type -1) are matched by uid, and all other devices by device index.
				if (device.getDeviceType() == -1) {
					// 查找存在相同的绑定设备
					sceneBind = sceneBindDao.selSceneBind(sceneIndex, device.getUid());
				} else {
					sceneBind = sceneBindDao.selSceneBind(sceneIndex, device.getDeviceIndex());
				}
				// When no binding exists, a new one is built with no delay and a fresh binding
				// index.
				if (sceneBind == null) {
					sceneBind = new SceneBind();
					sceneBind.setSceneIndex(sceneIndex);
					sceneBind.setDelay(0);
					sceneBind.setDeviceIndex(device.getDeviceIndex());
					sceneBind.setDeviceName(device.getName());
					sceneBind.setRfid(device.getRfid());
					sceneBind.setUid(device.getUid());
					int sceneBindIndex = sceneBindDao.obtainSceneBindIndex();
					sceneBind.setScenebindIndex(sceneBindIndex);
				}
				// "on" is stored as "1"; any other command is stored as "0".
				sceneBind.setCommand(command.equals("on")?"1":"0");
				
				if(scenebindIndex==-1){
					sceneBindDao.insSceneBind(sceneBind);
				}else{
					// The index passed in overrides the one found or generated, so that row is
					// updated.
					sceneBind.setScenebindIndex(scenebindIndex);
					sceneBindDao.updSceneBind(sceneBind);
					
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Intent intent = new Intent("SceneChoiceDeviceListActivity");
				BroadcastUtil.sendBroadcast(context, intent);
				back(null);
			}

		}.execute();
	}
	
	
}
