/*
 * Shows an audio remote with a running animation and turns each tapped button's tag into a command
 * that must already be saved for this device. A found command is either broadcast as a chosen
 * action (choosetype 1) or written as a scene binding (choosetype 0), and then the screen closes.
 * A command that is not saved only shows the not-learned toast, and the screen stays open.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.bo.SceneBind;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.dao.SceneBindDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.smartcontrol.R;

/**
 * 选择音响类型界面<br>
 * 
 */
public class ChooseAudioActivity extends Activity {
	private AnimationDrawable anim;
	private TextView devicename;
	private Device device;
	private Context context;
	private Button right;// 右侧的设置按钮
	private InfraredDao infraredDao;
	private String command;
	protected int choiceType = 0;// 选择遥控器后操作的对象，是场景还是控制二合一
	protected int sceneIndex;
	protected int scenebindIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_layout);
		context = this;
		device = (Device) getIntent()
				.getSerializableExtra("device");
		choiceType = getIntent().getIntExtra("choosetype", 0);
		sceneIndex = getIntent().getIntExtra("sceneIndex", -1);
		// -1 means the scene path inserts a new binding; any other value updates the binding with
		// that index.
		scenebindIndex = getIntent().getIntExtra("scenebindIndex", -1);
		infraredDao = new InfraredDao(this);
		init();
	}

	private void init() {
		right = (Button) findViewById(R.id.device_right);
		right.setBackgroundDrawable(null);
		devicename = (TextView) findViewById(R.id.device_name);
		if (device.getName() != null && !device.getName().equals("")) {
			devicename.setText(device.getName());
		} else {
			devicename.setText(context.getString(R.string.newOutlet));
		}
		// The background of audio_anim must be an AnimationDrawable, or this cast fails; the
		// animation starts as soon as the views are set up.
		anim = (AnimationDrawable) findViewById(R.id.audio_anim)
				.getBackground();
		anim.start();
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

	public void irControl(View view) {
		command = (String) view.getTag();
		if (command != null) {
			// The lookup runs on the UI thread and is keyed by uid, device index and the tag
			// string.
			Infrared infrared = infraredDao.queryInfrared(device.getUid(),
					device.getDeviceIndex(), command);
			if (infrared != null) {
				if (choiceType == 1) {
					Intent intent = new Intent("chooseaction");
					intent.putExtra("command", command);
					intent.putExtra("tasktype", 1);
					BroadcastUtil.sendBroadcast(context, intent);
				} else if (choiceType == 0) {
					SceneBind sceneBind = new SceneBind();
					sceneBind.setCommand(command);
					sceneBind.setDelay(0);
					sceneBind.setDeviceIndex(device.getDeviceIndex());
					sceneBind.setDeviceName(device.getName());
					sceneBind.setRfid(device.getRfid());
					sceneBind.setSceneIndex(sceneIndex);
					sceneBind.setUid(device.getUid());
					// -1 inserts a new binding; any other index updates that binding.
					if (scenebindIndex == -1) {
						new SceneBindDao(context).insSceneBind(sceneBind);
					} else {
						sceneBind.setScenebindIndex(scenebindIndex);
						new SceneBindDao(context).updSceneBind(sceneBind);
					}
					Intent intent = new Intent("SceneChoiceDeviceListActivity");
					BroadcastUtil.sendBroadcast(context, intent);
				}
				// Reached for any choiceType once the command exists, so values other than 0 and 1
				// close the screen without saving or broadcasting.
				finish();
			} else {
				ToastUtil.show(context, R.string.ir_not_learned, Toast.LENGTH_LONG);
			}
		}
	}

}
