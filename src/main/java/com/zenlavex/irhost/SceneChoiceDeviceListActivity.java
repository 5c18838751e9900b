/*
 * Lists every stored device except type 255 and, on a tap, opens the choice screen for that
 * device's type. It passes on the scene index and bind index from its own intent (each -1 if
 * absent), with choosetype 0. choiceIntent holds the type-to-screen mapping and is also used by
 * SceneActivity when an existing bind row is tapped. A broadcast with action ME, registered in
 * onCreate and unregistered in onDestroy, finishes this list.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlavex.irhost.adapter.SceneChoiceDeviceListAdapter;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.smartcontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景中选择设备
 * 
 */
public class SceneChoiceDeviceListActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Broadcast action that, when received, closes this list.
	 */
	public static final String ME = "SceneChoiceDeviceListActivity";
	private final static String TAG = SceneChoiceDeviceListActivity.class
			.getSimpleName();
	private Context context;
	private ListView listView;
	private SceneChoiceDeviceListAdapter adapter;
	private int sceneIndex;
	private int scenebindIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_choice_devicelist);
		sceneIndex = getIntent().getIntExtra("sceneIndex", -1);
		scenebindIndex = getIntent().getIntExtra("scenebindIndex", -1);
		context = this;
		BroadcastUtil.recBroadcast(receiver, context, ME);
		refreshList();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppTool.reStartApp(this);
	}

	public void back(View unused) {
		finish();
	}

	/**
	 * 点击单项的事件处理，按设备类型打开对应的选择页面
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row view carries its Device under R.id.tag_device.
		Device device = (Device) view.getTag(R.id.tag_device);
		Intent intent = choiceIntent(this, device);
		// A null intent from choiceIntent makes putExtra throw, and the empty catch leaves the tap
		// with no effect.
		try {
			intent.putExtra("sceneIndex", this.sceneIndex);
			intent.putExtra("choosetype", 0);
			intent.putExtra("scenebindIndex", scenebindIndex);
			intent.putExtra("device", device);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/** The choice screen of the device's type, or null for a type that has none. */
	static Intent choiceIntent(Context context, Device device) {
		Intent intent = null;
		int deviceType = device.getDeviceType();
		switch (deviceType) {
		// Types -1, 0, 1 and 22 share the switch choice screen.
		case -1:
		case 0:
		case 1:
		case 22:
			intent = new Intent(context, ChoiceSwitchDeviceActivity.class);
			break;
		case 5:
			String filename = device.getFilename();
			int standardIRFlag = device.getStandardIRFlag();
			// Type 5 uses the code-based air chooser only when standardIRFlag is 1 and a filename
			// is set; for example, flag 1 with an empty filename still opens ChooseAirActivity.
			if (standardIRFlag == 1 && filename != null && filename.length() > 0) {
				intent = new Intent(context, ChooseAirCodeActivity.class);
			} else {
				intent = new Intent(context, ChooseAirActivity.class);
			}
			break;
		case 6:
			intent = new Intent(context, ChooseTVActivity.class);
			break;
		case 8:
			intent = new Intent(context, ChooseCurtainActivity.class);
			break;
		case 17:
			intent = new Intent(context, ChooseAudioActivity.class);
			break;
		case 18:
			intent = new Intent(context, ChooseSTBActivity.class);
			break;
		case 19:
			intent = new Intent(context, ChooseDVDActivity.class);
			break;
		case 20:
			intent = new Intent(context, ChooseMiActivity.class);
			break;
		case 21:
			intent = new Intent(context, ChooseAppleActivity.class);
			break;
		case 16:
			intent = new Intent(context, ChooseIFActivity.class);
			break;
		}
		// Any type not listed, such as 7 or 255, leaves intent null.
		return intent;
	}

	private void refreshList() {
		new AsyncTask<Void, Void, List<Device>>() {

			@Override
			protected List<Device> doInBackground(Void... params) {
				DeviceDao deviceDao = new DeviceDao(context);
				List<Device> deviceList = deviceDao.queryAllDevices();
				List<Device> data = new ArrayList<Device>();
				for (Device device : deviceList) {
					// Filtering happens on the background thread, so the adapter only ever
					// receives the filtered list.
					if (device.getDeviceType() != 255) {
						data.add(device);
					}
				}
				return data;
			}

			@Override
			protected void onPostExecute(List<Device> result) {
				// The first result creates the adapter and wires the list view; later results only
				// swap the adapter's data.
				if (adapter == null) {
					listView = (ListView) findViewById(R.id.listview);
					listView.setOnItemClickListener(SceneChoiceDeviceListActivity.this);
					adapter = new SceneChoiceDeviceListAdapter(context, result);
					listView.setAdapter(adapter);
				} else {
					adapter.setData(result);
				}
			}
		}.execute();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only action ME finishes the screen, through back.
			if (action != null && action.equals(ME)) {
				back(null);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in onCreate, so the receiver stays active
		// while a choice screen covers this one and can still close it.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		adapter = null;
	}
}
