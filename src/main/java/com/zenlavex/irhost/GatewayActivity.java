/*
 * Shows one gateway's settings: an editable name, a discovery lock toggle, password change, delete
 * and, for device type 255, a list of its child devices that is rebuilt on each "refush"
 * broadcast. A name edit or a lock toggle is first written into the shared gateway field. A table
 * 4 modify command is then sent through tmControl off the main thread, and onTmResult saves or
 * reloads the record. For models with a version above 0, a lock toggle first reads table 4 through
 * rtControl, and rtResult decides whether a modify is still needed. mHandler moves UI work onto
 * the main thread and closes the progress dialog.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.control.RtControl;
import com.zenlavex.irhost.control.TmControl;
import com.zenlavex.irhost.core.TableManager;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.ui.DeletePopup;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.DeviceTool;
import com.zenlavex.irhost.util.InputUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.TableUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.ChildLayout;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.irhost.view.NameEditText;
import com.zenlavex.smartcontrol.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 设备界面,网关详细信息界面
 */
public class GatewayActivity extends Activity {
	/**
	 * While true, a queued name submit in mHandler is dropped; onPause and lock both set it, and
	 * only onResume clears it.
	 */
	protected boolean isPause = false;
	/**
	 * Working copy that edits are written into before sending; on any failure it is replaced by
	 * the stored record, which drops the edit.
	 */
	protected Gateway gateway;
	protected String uid;

	private Context context;
	/** 标识Dialog消失 */
	protected static final int DISMISS_DIALOG = 2;

	/**
	 * Delayed message that submits the name field; message 5, which handleMessage never handles,
	 * is queued beside it only to block repeat submits.
	 */
	protected static final int MODIFY_NAME_WHAT = 3;
	/** 设备 */
	protected Device device;
	/** 网关dao */
	protected GatewayDao gatewayDao;
	protected NameEditText name_et;
	protected ImageView lock_iv;

	protected Dialog progDialog;
	/** 0:修改名称, 1:修改锁状态 */
	protected int tmType;

	private LinearLayout devicelist;

	/**
	 * On confirm the stored gateway for this device's uid is deleted, then "refush" and "delete"
	 * are broadcast in that order and the page closes.
	 */
	private DeletePopup deletePopup = new DeletePopup() {
		@Override
		public void confirm() {
			dismiss();
			new GatewayDao(context).delGatewayByUid(device.getUid());
			Intent intent = new Intent("refush");
			BroadcastUtil.sendBroadcast(context, intent);
			intent = new Intent("delete");
			BroadcastUtil.sendBroadcast(context, intent);
			finish();
		}

	};

	private RtControl rtControl = new RtControl() {
		@Override
		public void rtResult(final String rtUid, int result) {
			// Replies for any other gateway are ignored.
			if (rtUid == null || !rtUid.equals(uid)) {
				return;
			}
			// 255 takes the success path: the stored record is shown in the field and the lock
			// icon, then compared with the pending edit.
			if (result == 255) {
				final Gateway gGateway = gatewayDao.queryGatewayByUid(rtUid);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						String name = gGateway.getName();
						name_et.setText(name);
						name_et.setSelection(name.length());
						setLockStatus(gGateway.getDiscoverMode());
					}
				});
				// 修改设备名称
				if (tmType == 0) {
					// For a rename, the field's text is copied onto the stored record and that
					// record is sent.
					String name = name_et.getText().toString();
					gGateway.setName(name);
					gateway = gGateway;
					modifyGateway(gateway);
				} else if (tmType == 1) {
					// 修改开锁状态
					if (gGateway.getDiscoverMode() == gateway.getDiscoverMode()) {
						gateway = gGateway;
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								setLockStatus(gateway.getDiscoverMode());
							}
						});
						mHandler.sendEmptyMessage(DISMISS_DIALOG);
						ToastUtil.show(context, mHandler, R.string.modifyOutlet_success, Toast.LENGTH_SHORT);
					} else {
						gGateway.setDiscoverMode(gateway.getDiscoverMode());
						gateway = gGateway;
						modifyGateway(gateway);
					}
				}
			} else {
				// Any other result drops the edit by reloading the record, closes the dialog and
				// reports code -2.
				gateway = gatewayDao.queryGatewayByUid(uid);
				mHandler.sendEmptyMessage(DISMISS_DIALOG);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						rtFail(-2);
					}
				});
			}
		}

	};

	private TmControl tmControl = new TmControl() {
		@Override
		public void tmResult(String tmUid, int result) {
			if (tmUid == null || !tmUid.equals(uid)) {
				return;
			}
			// Only replies for this page's uid reach onTmResult.
			onTmResult(tmUid, result);
		}

	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both 2 (DISMISS_DIALOG) and 40 close the progress dialog.
			if (msg.what == DISMISS_DIALOG || msg.what == 40) {
				MyDialog.dismiss(progDialog);
			} else if (msg.what == MODIFY_NAME_WHAT) {
				if (isPause) {
					return;
				}
				String name = name_et.getText().toString();
				Gateway g = gatewayDao.queryGatewayByUid(uid);
				// Submits only when a stored record exists and the field differs from its name; a
				// visible dialog means a send is in progress and blocks another.
				if (g != null && (name == null || !name.equals(g.getName()))) {
					if (progDialog != null && progDialog.isShowing()) {
						return;
					}
					// checkNet -1 or 2, or socket model 2, stops the submit with a toast; other
					// values go on, while lock() needs exactly 1 for both.
					int wifiFlag = NetUtil.checkNet(context);
					if (wifiFlag == -1) {
						ToastUtil.showToast(context, R.string.net_not_connect);
						return;
					}
					if (wifiFlag == 2) {
						ToastUtil.showToast(context, R.string.settingNotWifi);
						return;
					}
					int model = SocketModelCahce.getModel(context, device.getUid());
					if (model == 2) {
						ToastUtil.showToast(context, R.string.settingNotWifi);
						return;
					}
					// 是否符合命名要求
					boolean isNameReady = DeviceTool.checkName(context, name, null);
					if (isNameReady) {
						VibratorUtil.setVirbrator(context);
						MyDialog.show(context, progDialog);
						gateway.setName(name);
						// The send runs on its own thread and the reply comes back through
						// tmControl.
						new Thread() {
							public void run() {
								modifyGateway(gateway);
							}
						}.start();
					}
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gateway_layout);
		context = this;
		// The page needs a serialized Device under "device"; its uid selects the gateway record,
		// which init reads at once, so that record must exist.
		device = (Device) getIntent().getSerializableExtra("device");
		uid = device.getUid();
		gatewayDao = new GatewayDao(this);
		gateway = gatewayDao.queryGatewayByUid(device.getUid());
		init();
	}

	private void init() {
		progDialog = MyDialog.getMyDialog(context);
		lock_iv = (ImageView) findViewById(R.id.gateway_lock);
		name_et = (NameEditText) findViewById(R.id.name_et);
		String name = device.getName();
		// A null or empty stored name shows the newOutlet text instead.
		if (name == null || name.length() == 0) {
			name = "";
		}
		if (name.equals("")) {
			name = getString(R.string.newOutlet);
		}
		name_et.setText(name);
		name_et.setSelection(name.length());
		name_et.setOnFinishComposingListener(new NameEditText.OnFinishComposingListener() {
			@Override
			public void finishComposing() {
				onDismissInput();
			}
		});
		if (gateway.getDiscoverMode() == 1) {
			lock_iv.setImageResource(R.drawable.icon_lock_unlocked);
		} else {
			lock_iv.setImageResource(R.drawable.icon_lock_locked);
		}
		// Only type 255 shows the child list and registers rfReceiver for "refush".
		if (device.getDeviceType() == 255) {
			findViewById(R.id.gateway_list_layout).setVisibility(View.VISIBLE);
			BroadcastUtil.recBroadcast(rfReceiver, context, "refush");
			refushdevice();
		}
	}

	private void refushdevice() {
		List<Device> devices;
		devices = new DeviceDao(context).queryDevices(uid);
		devicelist = (LinearLayout) findViewById(R.id.gateway_devices);
		// The list is cleared and refilled, with one ChildLayout per device stored under this uid.
		devicelist.removeAllViews();
		for (Device device : devices) {
			devicelist.addView(new ChildLayout(context, device));
		}
	}

	/** 收起键盘 */
	protected void onDismissInput() {
		// Returns while a submit or its 3 s block is queued; for example, finishing input at t=0
		// submits at 500 ms and ignores further finishes until 3000 ms.
		if (mHandler.hasMessages(MODIFY_NAME_WHAT) || mHandler.hasMessages(5)) {
			return;
		}
		InputUtil.hideInput(this);
		// 延迟提交名称修改
		mHandler.sendEmptyMessageDelayed(5, 3000);
		mHandler.sendEmptyMessageDelayed(MODIFY_NAME_WHAT, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		super.onDestroy();
	}

	/**
	 * 修改密码
	 */
	public void modifyPassword(View v) {
		Intent intent = new Intent(context, ModifyPasswordActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}

	public void add(View v) {
		Intent intent = new Intent(context, CreateNewDeviceActivity.class);
		intent.putExtra("device", device);
		context.startActivity(intent);
	}

	public void delete(View v) {
		deletePopup.showPopup(context, R.string.delete_device_about, R.string.confirm, R.string.cancle);
	}

	/**
	 * 切换锁
	 * 
	 * @param v
	 */
	public void lock(View v) {
		int wifiFlag = NetUtil.checkNet(context);
		if (wifiFlag == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			return;
		}
		if (wifiFlag != 1) {
			ToastUtil.showToast(context, R.string.settingNotWifi);
			return;
		}
		int model = SocketModelCahce.getModel(context, device.getUid());
		if (model != 1) {
			ToastUtil.showToast(context, R.string.settingNotWifi);
			return;
		}
		// Setting isPause drops any name submit queued before the toggle.
		isPause = true;
		VibratorUtil.setVirbrator(context);
		MyDialog.show(context, progDialog);
		tmType = 1;
		// The mode is flipped locally first: 1 becomes 0 and any other value becomes 1, so 0 turns
		// into 1 and shows the unlocked icon on success.
		gateway.setDiscoverMode(gateway.getDiscoverMode() == 1 ? 0 : 1);
		new Thread() {

			@Override
			public void run() {
				// Models with a version above 0 read table 4 first and let rtResult decide; others
				// send the toggled mode directly.
				if (AppTool.getDeviceVersion(device.getModel()) > 0) {
					int[] tableNos = { 4 };
					rtControl.read(context, tableNos, uid, "gateway");
				} else {
					modifyGateway(gateway);
				}
			}
		}.start();
	}

	/**
	 * 下发信息
	 * 
	 */
	protected void modifyGateway(Gateway gateway) {
		try {
			TableManager tableManager = new TableManager();
			// Builds a modify command for table 4 from the given gateway; tmControl routes the
			// reply to onTmResult.
			byte[] cmd = tableManager.getModifyTableCmd(1, gateway,
					TableUtil.getTableNameByTableNo(4));
			tmControl.modify(context, uid, cmd, true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// An encoding error closes the dialog and reports -2 on the main thread.
			mHandler.sendEmptyMessage(40);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					tmFail(-2);
				}
			});
		}
	}

	/**
	 * tm失败后的处理
	 * 
	 * @param result
	 */
	protected void tmFail(int result) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// The toast is chosen from the status stored for this uid, read off the main
				// thread: 2 is offline, -19, -12 and -13 are timeouts, and anything else shows the
				// code, e.g. status 5 gives the operationFailed text plus "[5]".
				GatewayDao gatewayD = new GatewayDao(context);
				return gatewayD.queryStatusByUid(uid);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == 2) {
					ToastUtil.show(context, R.string.offline, Toast.LENGTH_LONG);
				} else if (result == -19 || result == -12
						|| result == -13) {
					ToastUtil.show(context, R.string.timeout, Toast.LENGTH_LONG);
				} else {
					String info = context.getString(R.string.operationFailed) + "[" + result + "]";
					ToastUtil.show(context, info, Toast.LENGTH_LONG);
				}
			}
		}.execute();
	}

	/**
	 * rt失败处理
	 * 
	 * @param result
	 */
	protected void rtFail(int result) {
		// 11 closes the dialog and reports a timeout only while the dialog is still showing; the
		// callers here pass -2, which shows the operationFailed text plus "[-2]".
		if (result == 11) {
			if (progDialog != null && progDialog.isShowing()) {
				mHandler.sendEmptyMessage(2);
				ToastUtil.show(context, R.string.timeout, Toast.LENGTH_LONG);
			}
		} else {
			String info = context.getString(R.string.operationFailed) + "[" + result + "]";
			ToastUtil.show(context, info, Toast.LENGTH_LONG);
		}
	}

	/**
	 * tm结果处理
	 * 
	 * @param tmUid
	 * @param result
	 */
	protected void onTmResult(String tmUid, final int result) {
		// The dialog is closed for every outcome.
		mHandler.sendEmptyMessage(40);
		// On 0 the record is saved and the page's device takes its name, then "refush" and "rename"
		// are broadcast with the field's current text.
		if (result == 0) {
			gatewayDao.updGateway(gateway);
			device.setName(gateway.getName()); // Add hands this device on with the new name
			ToastUtil.show(context, mHandler, R.string.modifyOutlet_success, Toast.LENGTH_LONG);
			Intent intent = new Intent("refush");
			BroadcastUtil.sendBroadcast(this, intent);
			intent = new Intent("rename");
			intent.putExtra("name", name_et.getText().toString());
			BroadcastUtil.sendBroadcast(this, intent);
			if (tmType == 1) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						setLockStatus(gateway.getDiscoverMode());
					}
				});

			}

		} else {
			// On failure the stored record replaces the edited copy, so a flipped lock mode or a
			// new name is dropped before the error toast.
			gateway = gatewayDao.queryGatewayByUid(uid);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					tmFail(result);
				}
			});
		}
	}

	/**
	 * 设置锁模式
	 * 
	 * @param discoverMode
	 */
	protected void setLockStatus(int discoverMode) {
		// 1 shows unlocked; every other mode shows locked, the same rule init uses.
		if (discoverMode == 1) {
			lock_iv.setImageResource(R.drawable.icon_lock_unlocked);
		} else {
			lock_iv.setImageResource(R.drawable.icon_lock_locked);
		}
	}

	private BroadcastReceiver rfReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the child list each time a "refush" broadcast arrives.
			if (device.getDeviceType() == 255) {
				refushdevice();
			}
		}
	};

}
