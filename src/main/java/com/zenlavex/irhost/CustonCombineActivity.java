/*
 * Edits a combined custom infrared entry for one device command: it loads or creates the
 * CustomInfrared row, lists its actions as CombineLayout views and adds actions through a chooser
 * screen picked by device type. For an existing entry, a background thread snapshots its stored
 * actions so that leaving without saving, by back() or the back key, can put them back. A newly
 * created entry is deleted on such a leave instead. The list is rebuilt on each "refush"
 * broadcast, and save() stores the name and broadcasts the action string given by the caller.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.CustomInfraredAction;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.CustomInfraredActionDao;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.Tools;
import com.zenlavex.irhost.view.CombineLayout;
import com.zenlavex.smartcontrol.R;

import java.util.List;

/**
 * 自定义合成
 * 
 */
public class CustonCombineActivity extends Activity {

	private static final String TAG = CustonCombineActivity.class.getSimpleName();
	private String Action;
	public static final String RF = "refush";
	private Context context;

	private boolean LEARN = false;
	private Device device;
	private CustomInfrared custon;
	private CustomInfraredDao db;
	private String command; // 红外指令
	/**
	 * True when onCreate inserted the row, so leaving without saving deletes it again.
	 */
	private boolean CREATE;
	private EditText name_et;
	private LinearLayout custon_list;
	/**
	 * Filled by snapshotThread; read only after that thread has been joined.
	 */
	private List<CustomInfraredAction> oldCustomInfraredActions;
	private Thread snapshotThread;

	private BroadcastReceiver rfReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg, Intent arg1) {
			refreshList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.combine_layout);
		device = (Device) getIntent().getSerializableExtra("device");
		command = getIntent().getStringExtra("command");
		Action = getIntent().getStringExtra("Action");
		context = this;
		name_et = (EditText) findViewById(R.id.name_et);
		custon_list = (LinearLayout) findViewById(R.id.custom_ll);
		db = new CustomInfraredDao(context);
		// The lookup key is uid, device index and command, so the "device" extra must be present.
		custon = db.selCustomInfrared(device.getUid(), device.getDeviceIndex(), command);
		if (custon != null) {
			name_et.setText(custon.getName());
			// 把原来存在数据库中的自定义合成保存
			snapshotThread = new Thread() {

				@Override
				public void run() {
					oldCustomInfraredActions = new CustomInfraredActionDao(context).selCustomInfrareds(device.getUid(),
							device.getDeviceIndex(), command);
				}
			};
			snapshotThread.start();
			CREATE = false;
		} else { // 数据库里没有自定义合成，则创建一个 带着创建的标识 如果按back之后删除
			custon = new CustomInfrared();
			// Tag 1 is set here and in save, while the single-key screen stores tag 0.
			custon.setCustomInfraredIndex(Tools.getIndex());
			custon.setUid(device.getUid());
			custon.setRfid(device.getRfid());
			custon.setDeviceIndex(device.getDeviceIndex());
			custon.setDeviceType(device.getDeviceType());
			custon.setName("");
			custon.setCmd(command);
			custon.setTag(1);
			// The row is inserted at once with an empty name, before any action exists.
			db.insCustominfrared(custon);
			CREATE = true;
		}

		BroadcastUtil.recBroadcast(rfReceiver, context, RF);
		refreshList();
	}

	private void refreshList() {
		// Queries in the background and rebuilds the views on the UI thread; a null result, when
		// device is null, leaves the current views in place.
		new AsyncTask<Void, Void, List<CustomInfraredAction>>() {

			@Override
			protected List<CustomInfraredAction> doInBackground(Void... params) {
				List<CustomInfraredAction> result = null;
				if (device != null) {
					result = new CustomInfraredActionDao(context).selCustomInfrareds(device.getUid(),
							device.getDeviceIndex(), command);
				}
				return result;
			}

			protected void onPostExecute(List<CustomInfraredAction> result) {
				if (result != null) {
					custon_list.removeAllViews();
					for (CustomInfraredAction item : result) {
						CombineLayout cl = new CombineLayout(context, item, command, device);
						custon_list.addView(cl);
					}
				}
			}

		}.execute();

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		// The restore runs on its own thread, so finish does not wait for the database work.
		new Thread() {

			@Override
			public void run() {
				resotreCustomInfraredActions();
			}
		}.start();
		finish();
	}

	/**
	 * 为自定义合成添加指令
	 * 
	 * @param v
	 */
	public void add(View v) {
		String name = name_et.getText().toString();
		LogUtil.d(TAG, "add()-name:" + name);
		if (checkName(name)) {
			Intent intent = null;
			// Only types 6, 16, 18 and 19 have a chooser; for any other type nothing opens after
			// the name check.
			switch (device.getDeviceType()) {
			case 6:
				intent = new Intent(context, ChooseTVActivity.class);
				break;
			case 16:
				intent = new Intent(context, ChooseIFActivity.class);
				break;
			case 18:
				intent = new Intent(context, ChooseSTBActivity.class);
				break;
			case 19:
				intent = new Intent(context, ChooseDVDActivity.class);
				break;
			}
			if (intent != null) {
				intent.putExtra("choosetype", 2);
				intent.putExtra("custon", custon);
				intent.putExtra("device", device);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 保存自定义合成
	 * 
	 * @param v
	 */
	public void save(View v) {
		String name = name_et.getText().toString();
		if (checkName(name)) {
			custon.setName(name);
			custon.setTag(1);
			db.updCustominfrared(custon);
			// Action comes from the launching intent and names the broadcast its caller listens
			// for.
			Intent intent = new Intent(Action);
			BroadcastUtil.sendBroadcast(context, intent);
			finish();
		}
	}

	/**
	 * 判斷名稱是否合法
	 * 
	 * @param name
	 * @return
	 */
	private boolean checkName(String name) {
		boolean z = false;
		// Empty names, names the blank check rejects, names over 12 GBK bytes (default charset if
		// GBK fails) and names failing the special-character check each show a toast. For example
		// 6 Chinese characters are 12 bytes and pass.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key restores here and then lets the default handling close the screen, matching
		// what back() does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resotreCustomInfraredActions();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void resotreCustomInfraredActions() {
		// Waiting for the snapshot keeps it from being read before it has loaded; an interrupt is
		// re-flagged and the restore goes on.
		if (snapshotThread != null) {
			try {
				snapshotThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// A non-empty snapshot is written back; otherwise every action for this command is
		// deleted, which covers new entries and entries that had no actions.
		if (oldCustomInfraredActions != null && oldCustomInfraredActions.size() > 0) {
			new CustomInfraredActionDao(context).restore(device.getUid(), device.getDeviceIndex(),
					custon.getCustomInfraredIndex(), oldCustomInfraredActions);
		} else {
			new CustomInfraredActionDao(context).delCustomInfraredActions(device.getUid(), device.getDeviceIndex(),
					command);
		}

		if (CREATE) {
			db.delCustomInfrared(custon.getUid(), custon.getDeviceIndex(), command);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
	}
}
