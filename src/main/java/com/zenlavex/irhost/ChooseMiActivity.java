/*
 * Shows a remote-control layout for one device and turns a tapped button's tag into a command
 * choice. In scene mode (choiceType 0), a background task builds an Infrared from the built-in
 * code table for device types 20 and 21. It then inserts or updates a SceneBind, broadcasts
 * "SceneChoiceDeviceListActivity" and closes. In action mode (1), the command must already have a
 * learned code in InfraredDao; it is then broadcast as "chooseaction" and the screen closes. Taps
 * that pass neither check leave the screen open.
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
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.bo.SceneBind;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.dao.SceneBindDao;
import com.zenlavex.irhost.infrared.InfraredCode;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CommandUtil;
import com.zenlavex.smartcontrol.R;

public class ChooseMiActivity extends Activity {
	
	private Context context;
    private TextView devicename;
    private Device device;
    private Button right;
	private InfraredDao infraredDao;
	/**
	 * This field is shared between irControl and its background task, which reads the field rather
	 * than a local copy.
	 */
	private String command;
    protected int choiceType = 0;// 0 = scene, 1 = action;
    protected int sceneIndex;
	/**
	 * The default of -1 selects insert rather than update when a scene bind is saved.
	 */
	protected int scenebindIndex;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_layout);
		context  = this;
		device = (Device) getIntent().getSerializableExtra("device");
		choiceType = getIntent().getIntExtra("choosetype", 0);
		sceneIndex = getIntent().getIntExtra("sceneIndex", -1);
		scenebindIndex = getIntent().getIntExtra("scenebindIndex", -1);
		// This DAO is only consulted by the action-mode branch of irControl.
		infraredDao = new InfraredDao(this);
		init();
	}
	
	private void init() {
		right = (Button) findViewById(R.id.device_right);
		right.setBackgroundDrawable(null);
		
		devicename = (TextView) findViewById(R.id.device_name);
		if(device.getName() != null && !device.getName().equals("")){
			devicename.setText(device.getName());
		}else{
			devicename.setText(context.getString(R.string.newOutlet));
		}
	}
	
	public void back(View v){
		finish();
	}
	
	public void openright(View v){
		
	}
	
	public void irControl(View v){
		// Each control button carries its command string as its tag, and a view without a tag is
		// ignored.
		command = (String) v.getTag();
		if(command != null){
			if(choiceType == 0){
				new AsyncTask<Void, Void, Infrared>(){

					@Override
					protected Infrared doInBackground(Void... params) {
					    Infrared infrared = null;
						// Only commands whose device type is 20 or 21 are used; any other type
						// returns null, so nothing is saved and the screen stays open.
						int dType = CommandUtil.getDeviceTypeByCommand(command);
						if(dType == 20 || dType == 21){
							infrared = new Infrared();
							infrared.setUid(device.getUid());
							infrared.setDeviceIndex(device.getDeviceIndex());
							infrared.setCommand(command);
							// The code bytes come from the built-in table rather than the learned
							// store, and the bind is written only when the table has bytes for the
							// command.
							byte[] tmp = InfraredCode.getCode(command);
							if(tmp != null){
								infrared.setLength(tmp.length);
								infrared.setIr(tmp);
								SceneBind sceneBind = new SceneBind();
								sceneBind.setCommand(command);
								sceneBind.setDelay(0);
								sceneBind.setDeviceIndex(device.getDeviceIndex());
								sceneBind.setDeviceName(device.getName());
								sceneBind.setRfid(device.getRfid());
								sceneBind.setSceneIndex(sceneIndex);
								sceneBind.setUid(device.getUid());
								// -1 means a new bind is inserted. Otherwise the passed index is
								// set so the update targets that row; for example, scenebindIndex
								// 7 updates bind 7.
								if (scenebindIndex == -1) {
									new SceneBindDao(context).insSceneBind(sceneBind);
								} else {
									sceneBind.setScenebindIndex(scenebindIndex);
									new SceneBindDao(context).updSceneBind(sceneBind);
								}
							}
						}
						return infrared;
					}

					@Override
					protected void onPostExecute(Infrared infrared) {
						// A null result means the device-type check failed, so no broadcast is
						// sent.
						if(infrared != null){
							Intent intent=new Intent("SceneChoiceDeviceListActivity");
							BroadcastUtil.sendBroadcast(context, intent);
							finish();
						}	
					}

				}.execute();
			}else if(choiceType == 1){
				// This runs on the UI thread. The choice is accepted only if a learned code exists
				// for this uid, device index and command.
				Infrared infrared = infraredDao.queryInfrared(device.getUid(), device.getDeviceIndex(), command);
				if(infrared != null){
					// The receiver gets the command and tasktype 1.
					Intent intent = new Intent("chooseaction");
					intent.putExtra("command", command);
					intent.putExtra("tasktype", 1);
					BroadcastUtil.sendBroadcast(context, intent);
					finish();
				}
			}
		}		
	}	
	
}
