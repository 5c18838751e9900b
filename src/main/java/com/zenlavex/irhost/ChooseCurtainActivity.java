/*
 * Offers open, close and stop buttons for a curtain device and turns the pressed one into a
 * numeric value. With choosetype 0, a background task writes that value as the command of a scene
 * binding, reusing an existing binding for this scene and device when one is found. Any other
 * choosetype broadcasts the value and its label as a chosen action. The screen closes right after
 * each press.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.SceneBind;
import com.zenlavex.irhost.dao.SceneBindDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.smartcontrol.R;

/**
 * 选择窗帘遥控器界面<br>
 * 
 */
public class ChooseCurtainActivity extends Activity implements OnClickListener {
	private TextView devicename;
	private Device device;
	private Context context;
	private Button right;// 右侧的设置按钮
	private Button open;
	private Button close;
	private Button stop;
	private String action;
	/**
	 * Set by onClick before it is read: 1 for open, 0 for close and 6 for stop.
	 */
	private int value;
	protected int choiceType = 0;// 选择遥控器后操作的对象，是场景还是控制二合一
	protected int sceneIndex;
	protected int scenebindIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curtain_layout);
		context = this;
		device = (Device) getIntent()
				.getSerializableExtra("device");
		choiceType = getIntent().getIntExtra("choosetype", 0);
		sceneIndex = getIntent().getIntExtra("sceneIndex", -1);
		scenebindIndex = getIntent().getIntExtra("scenebindIndex", -1);
		init();
	}

	private void init() {
		right = (Button) findViewById(R.id.device_right);
		right.setBackgroundDrawable(null);
		devicename = (TextView) findViewById(R.id.device_name);
		open = (Button) findViewById(R.id.curtain_open);
		close = (Button) findViewById(R.id.curtain_close);
		stop = (Button) findViewById(R.id.curtain_stop);
		if (device.getName() != null && !device.getName().equals("")) {
			devicename.setText(device.getName());
		} else {
			devicename.setText(context.getString(R.string.newOutlet));
		}
		open.setOnClickListener(this);
		close.setOnClickListener(this);
		stop.setOnClickListener(this);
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
	 * For example, pressing stop sets value to 6 and action to the stop string, so a scene binding
	 * gets the command "6".
	 */
	@Override
	public void onClick(final View view) {

		if (view == open) {
			value = 1;
			action = getString(R.string.open);
		} else if (view == close) {
			value = 0;
			action = getString(R.string.close);
		} else if (view == stop) {
			value = 6;
			action = getString(R.string.stop);
		}
		if (choiceType == 0) {

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					SceneBindDao dao = new SceneBindDao(context);
					SceneBind sceneBind = null;
					// 设备类型为-1时按uid查找
					if (device.getDeviceType() == -1) {
						sceneBind = dao.selSceneBind(sceneIndex,
								device.getUid());
					} else {
						sceneBind = dao.selSceneBind(sceneIndex,
								device.getDeviceIndex());
					}

					// With no existing binding, a new one is built and given the next index from
					// obtainSceneBindIndex; a binding that is found keeps all its fields except
					// the command.
					if (sceneBind == null) {
						sceneBind = new SceneBind();
						sceneBind.setSceneIndex(sceneIndex);
						sceneBind.setDelay(0);
						sceneBind.setDeviceIndex(device.getDeviceIndex());
						sceneBind.setDeviceName(device.getName());
						sceneBind.setRfid(device.getRfid());
						sceneBind.setUid(device.getUid());
						int sceneBindIndex = dao.obtainSceneBindIndex();
						sceneBind.setScenebindIndex(sceneBindIndex);
					}
					sceneBind.setCommand(value + "");
					// A scenebindIndex other than -1 from the intent replaces the binding's index
					// and turns the write into an update. With -1 the binding is inserted, even
					// when it was read from the table.
					if (scenebindIndex == -1) {
						dao.insSceneBind(sceneBind);
					} else {
						sceneBind.setScenebindIndex(scenebindIndex);
						dao.updSceneBind(sceneBind);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					Intent intent = new Intent("SceneChoiceDeviceListActivity");
					BroadcastUtil.sendBroadcast(context, intent);
				}

			}.execute();
		} else {
			// tasktype 0 carries the numeric value and its localized label instead of a command
			// string.
			Intent intent = new Intent("chooseaction");
			intent.putExtra("tasktype", 0);
			intent.putExtra("value", value);
			intent.putExtra("action", action);
			BroadcastUtil.sendBroadcast(this, intent);
		}
		// back(null) finishes at once, while the scene write started above keeps running on its
		// background thread and broadcasts when it is done.
		back(null);
	}

}
