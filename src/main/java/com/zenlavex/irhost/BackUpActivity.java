/*
 * Lists the user's saved backups and lets the user create, restore or delete one. The list is
 * loaded in onCreate through GetBackUpList using the cached user's name and MD5 password. Each
 * request's result callback posts a message to mHandler. The handler closes progress dialogs and
 * popups, shows toasts and refreshes the list. Broadcast receivers registered while the activity
 * is resumed start the same refresh, backup, recovery and delete flows. The field id carries the
 * backup chosen for deletion from removeBackup or deReceiver to deletePopup's confirm.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlavex.irhost.adapter.RecoveryAdapter;
import com.zenlavex.irhost.bo.UserInfo;
import com.zenlavex.irhost.control.BackUpList;
import com.zenlavex.irhost.control.Backup;
import com.zenlavex.irhost.control.BackupDelete;
import com.zenlavex.irhost.control.Load;
import com.zenlavex.irhost.control.RecoveryData;
import com.zenlavex.irhost.data.RecoveryInfo;
import com.zenlavex.irhost.data.UserInfoCache;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.ui.BackupPopup;
import com.zenlavex.irhost.ui.CommonDialog;
import com.zenlavex.irhost.ui.DeletePopup;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.util.ArrayList;
import java.util.Iterator;

public class BackUpActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView backup_lv;
	private Context context;
	private Dialog progDialog;
	public static final int DELETE_SUCCESS = 104;
	public static final int DELETE_FAIL = 105;
	/**
	 * Broadcast action names that the receivers registered in onResume listen for, together with
	 * DE below.
	 */
	public static final String RF = "refush";
	public static final String BU = "backup";
	public static final String RY = "recovery";
	/**
	 * Message codes handled by mHandler, together with the public DELETE_SUCCESS and DELETE_FAIL
	 * above.
	 */
	private static final int UPDATA = 100;
	private static final int LOADFAIL = 101;
	private static final int BACKUP_SUCCESS = 102;
	private static final int BACKUP_FAIL = 103;
	public static final String DE = "delete";
	/**
	 * Backup id awaiting delete confirmation; written by removeBackup or deReceiver and read by
	 * deletePopup and its result callback.
	 */
	private int id;
	private static final int RECOVERY_SUCCESS = 106;
	private static final int RECOVERY_FAIL = 107;
	private static final int LOAD_FINISH = 108;
	/**
	 * Time limit in milliseconds for the post-recovery device sync; after it passes, LOAD_FINISH
	 * fires even if Load has not reported back.
	 */
	private static final int MAX_LOAD_TIME = 20000;
	/**
	 * With 5 here, backup refuses to open the naming popup once the adapter holds 6 or more rows.
	 */
	private static final int BACKUP_MAX_COUNT = 5;
	/**
	 * Last list received from the server; DELETE_SUCCESS removes entries from it and hands it back
	 * to the adapter.
	 */
	private ArrayList<RecoveryInfo> recoveryInfos;

	private RecoveryAdapter recoveryAdapter;
	/**
	 * Confirmation dialog for restoring a backup; its object holds the backup id, set through
	 * setObject right after show.
	 */
	private CommonDialog recoveryDialog = new CommonDialog() {
		@Override
		public void onConfirm() {
			if (NetUtil.checkNet(context) == -1) {
				ToastUtil.show(context, R.string.net_not_connect,
						1);
			} else {
				VibratorUtil.setVirbrator(context);
				MyDialog.dismiss(progDialog);
				MyDialog.show(context, progDialog);
				UserInfo user = UserInfoCache.getUser(context);
				// Arguments are the backup id, a 0 flag, and the cached credentials; the outcome
				// arrives in Recovery.onRecoveryResult.
				new Recovery().startRecovery(context, (Integer) getObject(), 0,
						user.getName(), user.getMd5Password());
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup);
		init();
		// The progress dialog stays up until the list request answers with UPDATA or LOADFAIL.
		MyDialog.show(this, progDialog);
		UserInfo user = UserInfoCache.getUser(context);
		String name = user.getName();
		if (user != null && name != null) {
			new GetBackUpList().getBackUpList(this, 1, MinaService.Version, 0,
					name, user.getMd5Password());
		}
	}

	private void init() {
		context = this;
		progDialog = MyDialog.getMyDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receivers are registered here and unregistered in onPause, so these broadcasts are
		// handled only while the activity is in the foreground.
		BroadcastUtil.recBroadcast(rfReceiver, context, RF);
		BroadcastUtil.recBroadcast(buReceiver, context, BU);
		BroadcastUtil.recBroadcast(ryReceiver, context, RY);
		BroadcastUtil.recBroadcast(deReceiver, context, DE);
	}

	@Override
	public void onPause() {
		super.onPause();
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		BroadcastUtil.unregisterBroadcast(buReceiver, context);
		BroadcastUtil.unregisterBroadcast(ryReceiver, context);
		BroadcastUtil.unregisterBroadcast(deReceiver, context);
	}

	/**
	 * Creates the adapter and wires the ListView on the first call; later calls only pass the new
	 * data to the existing adapter.
	 */
	private void refreshDeviceList(ArrayList<RecoveryInfo> datas) {
		/****** 刷新设备列表 ******/
		if (recoveryAdapter == null) {
			recoveryAdapter = new RecoveryAdapter(this, datas,
					0);
			backup_lv = (ListView) findViewById(R.id.recoveryList_lv);
			backup_lv.setOnItemClickListener(this);
			backup_lv.setAdapter(recoveryAdapter);
		} else {
			recoveryAdapter.refresh(datas);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change restarts the whole app instead of rebuilding this activity.
		AppTool.reStartApp(this);
	}

	private class GetBackUpList extends BackUpList {

		@Override
		public void onRecoveryResult(int recoveryResult,
				ArrayList<RecoveryInfo> datas) {

			// A result of 0 with a non-null list counts as success; any other combination is
			// reported as LOADFAIL.
			if (recoveryResult == 0 && datas != null) {
				recoveryInfos = datas;
				Message msg = mHandler.obtainMessage();
				msg.what = UPDATA;
				msg.obj = datas;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(LOADFAIL);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long itemId) {
		if (NetUtil.checkNet(this) == -1) {
			ToastUtil.show(context, R.string.net_not_connect,
					1);
		} else {
			// Appending "" turns a missing description into the text "null", so the equals check
			// below cannot throw.
			String con = view.getContentDescription() + "";
			// A row whose content description is "-2" starts a new backup; every other row asks to
			// restore the backup at that position.
			if ("-2".equals(con)) {
				backup(null);
			} else {
				int id = recoveryAdapter.getid(position);
				recoveryDialog.show(context, R.drawable.icon_allone,
						R.string.br_recovery_toast, R.string.yes, R.string.no,
						true);
				recoveryDialog.setObject(id);
			}
		}
	}

	public void backup(View v) {
		if (NetUtil.checkNet(this) == -1) {
			ToastUtil.show(context, R.string.net_not_connect,
					1);
		} else {
			// Example: with BACKUP_MAX_COUNT at 5, a count of 6 shows the limit toast and no
			// popup.
			if (recoveryAdapter!=null && recoveryAdapter.getCount() >=(BACKUP_MAX_COUNT+1)) {
				ToastUtil.show(context, getString(R.string.backup_max_error,BACKUP_MAX_COUNT), 1);
			} else {
				backupPopup.show(context, R.drawable.icon_allone,
						R.string.backup_toast, R.string.yes, R.string.no, null);
			}

		}

	}

	public void removeBackup(View v) {
		String temp = v.getContentDescription() + "";
		// The tapped view's content description carries the backup id; only positive ids open the
		// delete popup.
		id = Integer.valueOf(temp);
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_not_connect,
					1);
		} else {
			if (id > 0) {
				// Dismissing first keeps a single delete popup on screen when this is triggered
				// again.
				if (deletePopup.isShowing()) {
					deletePopup.dismiss();
				}
				deletePopup.showPopup((Activity) context,
						R.string.br_delete_toast, R.string.confirm,
						R.string.cancle);
			}

		}
	}

	/**
	 * Reloads the backup list with the same request used in onCreate.
	 */
	private BroadcastReceiver rfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UserInfo user = UserInfoCache.getUser(BackUpActivity.this.context);
			String name = user.getName();
			if (user != null && name != null) {
				new GetBackUpList().getBackUpList(BackUpActivity.this.context, 1,
						MinaService.Version, 0, name, user.getMd5Password());
			}
		}
	};

	private BroadcastReceiver buReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			backup(null);
		}
	};

	private BroadcastReceiver ryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetUtil.checkNet(BackUpActivity.this) == -1) {
				ToastUtil.show(BackUpActivity.this, R.string.net_not_connect,
						1);
			} else {
				// A missing "id" extra gives -1, and in that case no dialog is shown.
				int id = intent.getIntExtra("id", -1);
				if (id != -1) {
					recoveryDialog.show(BackUpActivity.this.context, R.drawable.icon_allone,
							R.string.br_recovery_toast, R.string.yes,
							R.string.no, true);
					recoveryDialog.setObject(id);
				}
			}
		}
	};
	private BroadcastReceiver deReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetUtil.checkNet(BackUpActivity.this.context) == -1) {
				ToastUtil.show(BackUpActivity.this.context, R.string.net_not_connect,
						1);
			} else {
				// Stores the id in the shared field so deletePopup's confirm deletes this backup.
				id = intent.getIntExtra("id", -1);
				if (id > 0) {
					if (deletePopup.isShowing()) {
						deletePopup.dismiss();
					}
					deletePopup.showPopup((Activity) BackUpActivity.this.context,
							R.string.br_delete_toast, R.string.confirm,
							R.string.cancle);
				}

			}
		}
	};

	/**
	 * Every request result comes back through this handler, so all dialog, toast and list updates
	 * happen on the handler's looper thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler != null) {
				if (msg.what == UPDATA) {

					MyDialog.dismiss(progDialog);
					if (deletePopup != null) {
						deletePopup.dismiss();
					}
					if (backupPopup != null) {
						backupPopup.close();
					}
					refreshDeviceList((ArrayList<RecoveryInfo>) msg.obj);
				} else if (msg.what == LOADFAIL) {
					MyDialog.dismiss(progDialog);
					if (deletePopup != null) {
						deletePopup.dismiss();
					}
					if (backupPopup != null) {
						backupPopup.close();
					}
					ToastUtil.show(BackUpActivity.this, R.string.load_fail,
							1);
				} else if (msg.what == RECOVERY_FAIL) {
					MyDialog.dismiss(progDialog);
					if (recoveryDialog != null) {
						recoveryDialog.close();
					}
					ToastUtil.show(BackUpActivity.this, R.string.recovery_fail,
							1);
				} else if (msg.what == RECOVERY_SUCCESS) {
					// Queues a fallback LOAD_FINISH in case Load never finishes; a successful load
					// cancels it and sends LOAD_FINISH immediately, so the success path runs once.
					mHandler.sendEmptyMessageDelayed(LOAD_FINISH,
							MAX_LOAD_TIME);
					// Clears MinaService's cached maps before Load syncs device data again after
					// the restore.
					MinaService.ipsMap.clear();
					MinaService.timeMap.clear();

					// 同步设备数据
					new Load(context) {
						@Override
						public void onLoadFinish(boolean isFinish) {
							if (isFinish) {
								if (mHandler != null) {
									// Broadcasts to "MinaService" once the sync finishes, before
									// the activity closes.
									BroadcastUtil.sendBroadcast(BackUpActivity.this.context,
											1,
											"MinaService");
									mHandler.removeMessages(LOAD_FINISH);
									mHandler.sendEmptyMessage(LOAD_FINISH);
								}
							}
						}
					}.load();

				} else if (msg.what == LOAD_FINISH) {
					MyDialog.dismiss(progDialog);
					if (recoveryDialog != null) {
						recoveryDialog.close();
					}
					// Drops any LOAD_FINISH still queued, so the fallback timer does not run this
					// branch a second time.
					mHandler.removeMessages(LOAD_FINISH);
					ToastUtil.show(BackUpActivity.this,
							R.string.recovery_success,
							1);
					// A completed recovery always closes this activity.
					back(null);
				} else if (msg.what == DELETE_SUCCESS) {
					MyDialog.dismiss(progDialog);
					if (deletePopup != null) {
						deletePopup.dismiss();
					}
					// arg1 holds the deleted backup's id, copied from retId in deletePopup's
					// callback.
					int backupId = msg.arg1;
					if (recoveryInfos != null && recoveryInfos.size() > 0
							&& backupId > 0) {
						// Linear search for the entry whose Id matches; pos ends up at that
						// entry's index. Example: ids [7, 9, 12] and backupId 9 give pos 1.
						int pos = 0;
						Iterator iter = recoveryInfos.iterator();
						while (iter.hasNext()) {

							RecoveryInfo recoveryInfo = (RecoveryInfo) iter
									.next();
							if (backupId == recoveryInfo.Id) {
								break;
							}
							pos++;
						}
						recoveryInfos.remove(pos);

						recoveryAdapter.refresh(recoveryInfos);
					}
					ToastUtil.show(BackUpActivity.this,
							R.string.backup_delete_success,
							1);
				} else if (msg.what == BACKUP_SUCCESS) {
					// A successful backup triggers a list reload; its UPDATA message then
					// dismisses the progress dialog and the backup popup.
					UserInfo user = UserInfoCache.getUser(context);
					new GetBackUpList().getBackUpList(BackUpActivity.this, 1,
							MinaService.Version, 0, user.getName(),
							user.getMd5Password());
				} else if (msg.what == BACKUP_FAIL) {
					if (backupPopup != null) {
						backupPopup.close();
					}
					MyDialog.dismiss(progDialog);
					// arg1 is the result code from StarBackup: 14 shows the limit message with
					// BACKUP_MAX_COUNT, 4 and 3 have their own messages, and any other code shows
					// the generic failure.
					if (msg.arg1==14) {//备份条数错误
						ToastUtil.show(context, getString(R.string.backup_max_error,BACKUP_MAX_COUNT), 1);
					}else if (msg.arg1==4) {
						ToastUtil.show(context, R.string.backup_word_error, 1);
					}else if (msg.arg1==3) {
						ToastUtil.show(context, R.string.backup_empty, 1);
					} else {
						ToastUtil.show(BackUpActivity.this, R.string.backup_fail,
								1);
					}
				
				} else if (msg.what == DELETE_FAIL) {
					MyDialog.dismiss(progDialog);
					if (deletePopup != null) {
						deletePopup.dismiss();
					}
					ToastUtil.show(BackUpActivity.this,
							R.string.backup_delete_fail,
							1);
				}
			}
		}
	};

	private class Recovery extends RecoveryData {
		@Override
		public void onRecoveryResult(int id, int recoveryResult) {
			// Only 0 means success; the failure code goes into arg1, although the RECOVERY_FAIL
			// branch does not read it.
			if (recoveryResult == 0) {
				mHandler.sendEmptyMessage(RECOVERY_SUCCESS);
			} else {

				Message msg = mHandler.obtainMessage();
				msg.what = RECOVERY_FAIL;
				msg.arg1 = recoveryResult;
				mHandler.sendMessage(msg);
			}
		}
	}

	private class StarBackup extends Backup {
		@Override
		public void onBackupResult(int id, int backupResult) {
			LogUtil.i("youga", "backup-code = " + backupResult);
			if (backupResult == 0) {
				mHandler.sendEmptyMessage(BACKUP_SUCCESS);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = backupResult;
				msg.what = BACKUP_FAIL;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Delete confirmation popup; confirm sends a delete request for the current value of id.
	 */
	private DeletePopup deletePopup = new DeletePopup() {
		@Override
		public void confirm() {
			if (NetUtil.checkNet(context) == -1) {
				ToastUtil.show(context, R.string.net_not_connect,
						1);
			} else {
				VibratorUtil.setVirbrator(context);
				MyDialog.show(context, progDialog);
				UserInfo user = UserInfoCache.getUser(context);

				new BackupDelete() {

					@Override
					public void onDeleteResult(int retId, int deleteResult) {
						if (mHandler != null) {
							// Only a result whose retId matches the id currently pending is acted
							// on; results for other ids are ignored.
							if (id == retId) {
								if (deleteResult == 0) { // 删除成功
									Message msg = mHandler.obtainMessage();
									msg.what = DELETE_SUCCESS;
									msg.arg1 = retId;
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(DELETE_FAIL);
								}
							}
						}
					}
				}.delete(context, id, user.getName(), user.getMd5Password(), 0);
			}

		}
	};

	/**
	 * Backup naming popup; the typed name must pass checkName before the request is sent.
	 */
	private BackupPopup backupPopup = new BackupPopup() {
		@Override
		public void onConfirm(String name) {
			if (NetUtil.checkNet(context) == -1) {
				ToastUtil.show(context, R.string.net_not_connect,
						1);
			} else {
				if (checkName(name)) {
					MyDialog.show(context, progDialog);
					Time t = new Time();
					t.setToNow();
					UserInfo user = UserInfoCache.getUser(context);
					// If startBackup throws, the progress dialog is dismissed here, so it does not
					// stay on screen.
					try {
						new StarBackup().startBackup(context,  
								user.getName(), user.getMd5Password(), 0, name);
					} catch (Exception e) {
						e.printStackTrace();
						MyDialog.dismiss(progDialog);
					}
				}
			}

		}
	};

	public void back(View v) {
		this.finish();
	}

	/**
	 * Every check runs and each failing one shows its toast, so several messages can appear for
	 * one name; the result is true only when all checks pass.
	 */
	private boolean checkName(String name) {
		boolean temp = true;
		int len = 0;
		if (name == null) {
			ToastUtil.showToast(this, getString(R.string.add_name_null));
			temp = false;
		} else {
			name = name.trim();
			try {
				// Length is counted in GBK bytes, so an ASCII character counts 1 and a Chinese
				// character 2. Example: "abc" is 3, and 9 Chinese characters give 18, which is
				// over the limit of 16.
				len = name.getBytes("GBK").length;
			} catch (Exception e) {
				// If GBK encoding throws, the byte count falls back to the platform default
				// charset.
				len = name.getBytes().length;
			}
			if (name.equals("")) {
				ToastUtil.showToast(this, getString(R.string.add_name_null));
				temp = false;
			}
			if (len > 16) {
				ToastUtil.showToast(this, getString(R.string.add_name_toolong));
				temp = false;
			}
			if (StringUtil.checkInvalidChars(name) != 0
					|| !StringUtil.isConSpeCharacters(name)) {
				ToastUtil
						.showToast(this, getString(R.string.add_name_illegal));
				temp = false;
			}
		}
		return temp;
	}
}
