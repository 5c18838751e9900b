/*
 * Shows a remote layout for the device passed in the starting intent and turns each tapped
 * button's tag into a command. With choosetype 0, a background task checks the command's device
 * type, takes its code bytes from InfraredCode and stores the command as a scene binding. With
 * choosetype 1, the command is looked up among the device's saved infrared records and broadcast
 * as a chosen action. Each path broadcasts and closes the screen only when it produces a result.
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

/**
 * 选择苹果类别遥控器界面<br>
 * 
 */
public class ChooseAppleActivity extends Activity {
	private TextView devicename;
	private Device device;
	private Context context;
	private Button right;// 右侧的设置按钮
	private InfraredDao infraredDao;
	private String command;
	 /**
	  * 0 stores the tapped command as a scene binding and 1 broadcasts it as a chosen action; any
	  * other value makes irControl do nothing.
	  */
	 protected int choiceType = 0;//选择遥控器后操作的对象，是场景还是控制二合一
        protected int sceneIndex;
        /**
         * -1, the default when the extra is absent, makes the scene path insert a new binding; any
         * other value updates the binding with that index.
         */
        protected int scenebindIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apple_layout);
		context = this;
		// The device extra is required, because init reads its name right away.
		device=(Device) getIntent().getSerializableExtra("device");;
		choiceType=getIntent().getIntExtra("choosetype", 0);
		 sceneIndex=getIntent().getIntExtra("sceneIndex", -1);
		 scenebindIndex=getIntent().getIntExtra("scenebindIndex", -1);
		infraredDao = new InfraredDao(this);
		init();
	}

	private void init() {
		devicename = (TextView) findViewById(R.id.device_name);
		// A missing or empty name falls back to the newOutlet string.
		if (device.getName() != null && !device.getName().equals("")) {
			devicename.setText(device.getName());
		} else {
			devicename.setText(context.getString(R.string.newOutlet));
		}
		right = (Button) findViewById(R.id.device_right);
		right.setBackgroundDrawable(null);
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 打开设置界面
	 * 
	 * @param view
	 */
	public void openright(View view) {

	}
	
	/**
	 * Layout buttons carry their command as a string tag; a view with no tag is ignored.
	 */
	public void irControl(View view){
		command = (String) view.getTag();
		if(command != null){
			if(choiceType == 0){
				new AsyncTask<Void, Void, Infrared>(){

                    @Override
                    protected Infrared doInBackground(Void... params) {
                        // Only commands that CommandUtil maps to type 20 or 21 build an Infrared;
                        // any other type returns null, so onPostExecute neither broadcasts nor
                        // finishes.
                        int deviceType=CommandUtil.getDeviceTypeByCommand(command);
                        Infrared infrared = null;
                        // 只处理红外类设备
                        if (deviceType == 20||deviceType == 21) {
                            infrared=new Infrared();
                            infrared.setUid(device.getUid());
                            infrared.setDeviceIndex(device.getDeviceIndex());
                            infrared.setCommand(command);
                            // The code bytes come from InfraredCode, not from infraredDao. When
                            // getCode returns null the binding is skipped, but the non-null
                            // infrared is still returned, so the screen still broadcasts and
                            // closes.
                            byte[] ir = InfraredCode.getCode(command);
                            if(ir!= null){
                            	infrared.setLength(ir.length);
                            	infrared.setIr(ir);
                            	 SceneBind sceneBind = new SceneBind();
                                 sceneBind.setCommand(command);
                                 sceneBind.setDelay(0);
                                 sceneBind.setDeviceIndex(device.getDeviceIndex());
                                 sceneBind.setDeviceName(device.getName());
                                 sceneBind.setRfid(device.getRfid());
                                 sceneBind.setSceneIndex(sceneIndex);
                                 sceneBind.setUid(device.getUid());
                                 // -1 inserts a new binding; any other index is set on the binding
                                 // and updates the existing row.
                                 if(scenebindIndex==-1){
                                     new SceneBindDao(context).insSceneBind(sceneBind);
                                 }else{
                                     sceneBind.setScenebindIndex(scenebindIndex);
                                     new SceneBindDao(context).updSceneBind(sceneBind);
                                 }
                            }
                        } 
                        return infrared;
                    }
                    
                    @Override
                    protected void onPostExecute(Infrared result) {
                        // Runs on the UI thread after the background write and sends the
                        // SceneChoiceDeviceListActivity action before closing.
                        if(result != null){
                            Intent intent = new Intent("SceneChoiceDeviceListActivity");
                            BroadcastUtil.sendBroadcast(context, intent);
                            finish();
                        }
                    }
				    
				}.execute();
               
            }else if(choiceType == 1){
                // The command must already be saved for this uid and device index. The query runs
                // on the calling thread, and a missing record leaves the screen open with no
                // message.
                Infrared infrared = infraredDao.queryInfrared(device.getUid(), device.getDeviceIndex(),command);
                if(infrared != null){
                    Intent intent = new Intent("chooseaction");
                    intent.putExtra("command", command);
                    // tasktype 1 goes with a command string, while the curtain screen sends 0 with
                    // a numeric value.
                    intent.putExtra("tasktype", 1);
                    BroadcastUtil.sendBroadcast(context, intent);
                    finish();
                }
            }
		}
	}
}
