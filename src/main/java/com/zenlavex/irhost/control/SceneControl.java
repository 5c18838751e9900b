/*
 * Runs a scene by loading its bound actions on a background thread and scheduling each one as a
 * delayed message on mHandler. When a message comes due, the handler sends the action either
 * through IcControl, for commands longer than one character, or as a socket or RF command through
 * DcControl. Each outcome is stored in resultMap under its bind index, where -1 means the action
 * is still pending. When no pending entries remain, checkResult passes the map to sceneResult,
 * which can show a summary toast. start must run first, because it sets the context and toast flag
 * and clears any earlier run.
 */
package com.zenlavex.irhost.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.bo.SceneBind;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.dao.SceneBindDao;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.smartcontrol.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SceneControl {
	private static final String TAG = "SceneControl";
	private Context context;
	private static final int SCENE_CTRL_WHAT = 1;
	private static final int IR_DELAY_TIME = 500;
	private Map<Integer, Integer> resultMap = new HashMap<Integer, Integer>();
	private int sceneIndex;
	private boolean toast;

	/**
	 * Each message carries its SceneBind in obj, and the handler runs on the Looper of the thread
	 * that created this object.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCENE_CTRL_WHAT:
				final SceneBind sceneBind = (SceneBind) msg.obj;
				final int sceneBindDex = sceneBind.getScenebindIndex();
				// start never schedules or records binds with a non-positive index, so this guard
				// only filters, and such binds never hold completion back.
				if (sceneBindDex > 0) {
					final String uid = sceneBind.getUid();
					final String command = sceneBind.getCommand();
					// Commands of one character or less are parsed as an integer key for a socket
					// or RF command.
					if (command.length() > 1) {
						IcControl icControl = new IcControl() {
							@Override
							public void icResult(String uid, int result) {
								// Results are recorded only when the callback uid matches the
								// control's own uid field, so replies meant for other gateways are
								// ignored.
								if (uid != null && uid.equals(this.uid)) {
									resultMap.put(sceneBindDex, result);
									checkResult();
								}
							}
						};
						icControl.control(context, uid, sceneBind.getDeviceIndex(), command, true);
					} else {
						GatewayDao gatewayDao = new GatewayDao(context);
						Gateway gateway = gatewayDao.queryGatewayByUid(uid);
						if (gateway != null) {
							int productId = AppTool.obtainProduct(gateway.getModel());
							// type stays -1 for sockets and when the device row is not found, and
							// cmd stays null in that second case.
							int type = -1;
							byte[] cmd = null;
							int sessionId = IrHostApp.getInstance().getSessionId(context);
							int key = Integer.valueOf(command);
							// product 0 is a socket, anything else is controlled over RF
							if (productId == 0) {
								cmd = CmdUtil.getSocketCtrlCmd(uid, key, sessionId);
							} else {
								DeviceDao deviceDao = new DeviceDao(context);
								Device device = deviceDao.queryDeviceByDeviceIndex(sceneBind.getDeviceIndex());
								if (device != null) {
									type = device.getDeviceType();
									cmd = CmdUtil.getRfCtrlCmd(uid, sessionId, key, device.getRfKey(), sceneBind.getRfid());
								}
							}
							DcControl dcControl = new DcControl() {
								@Override
								public void dcResult(String uid, int result) {
									if (uid != null && uid.equals(this.uid)) {
										resultMap.put(sceneBindDex, result);
										checkResult();
									}
								}
							};
							// A nonzero return from control is recorded at once as failure value
							// 1, so the scene does not wait for a callback that may never arrive.
							if (dcControl.control(context, uid, cmd, true, type) != 0) {
								resultMap.put(sceneBindDex, 1);
								checkResult();
							}
						} else {
							// An unknown gateway is marked as failed with 1 so that the remaining
							// actions can still complete the scene.
							resultMap.put(sceneBindDex, 1);
							checkResult();
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Cancels queued actions from any earlier run and empties the results before the binds are
	 * reloaded for this scene.
	 */
	public void start(Context context, int sceneIndex, boolean toast) {
		this.context = context;
		this.sceneIndex = sceneIndex;
		this.toast = toast;
		mRemoveAllMsg();
		resultMap.clear();
		new Thread() {
			@Override
			public void run() {
				SceneBindDao bindDao = new SceneBindDao(context);
				List<SceneBind> binds = bindDao.selSceneBinds(sceneIndex, true);
				Map<String, Integer> allones = new HashMap<String, Integer>();
				for (SceneBind sceneBind : binds) {
					if (sceneBind.getScenebindIndex() > 0) {
						String uid = sceneBind.getUid();
						// count is the number of earlier actions in this scene on the same uid,
						// which staggers commands to one gateway by 500 ms each.
						int count = 0;
						if (allones.containsKey(uid)) {
							count = allones.get(uid);
							allones.put(uid, count + 1);
						} else {
							allones.put(uid, 1);
						}
						// The action is marked pending before its message is queued, so
						// checkResult cannot report the scene early.
						resultMap.put(sceneBind.getScenebindIndex(), -1);
						int delay = sceneBind.getDelay();
						Message msg = mHandler.obtainMessage();
						msg.obj = sceneBind;
						msg.what = SCENE_CTRL_WHAT;
						// For example, a 2 s delay on the third action for one gateway gives count
						// 2, so the delay is 2*1000 + 2*500 = 3000 ms.
						delay = delay * 1000 + count * IR_DELAY_TIME;
						mHandler.sendMessageDelayed(msg, delay);
					}
				}
			}
		}.start();
	}

	/**
	 * Returns as soon as any entry is still -1, and an empty map never produces a report.
	 */
	private void checkResult() {
		if (resultMap != null && resultMap.size() > 0) {
			Set<Entry<Integer, Integer>> results = resultMap.entrySet();
			for (Entry<Integer, Integer> entry : results) {
				if (entry.getValue() == -1) {
					return;
				}
			}
			sceneResult(sceneIndex, resultMap);
		}
	}

	/**
	 * True only while a scheduled action message is still queued, and not while the scene is
	 * waiting for result callbacks.
	 */
	public boolean sceneIsRunning() {
		boolean isRunning = false;
		if (mHandler != null) {
			isRunning = mHandler.hasMessages(SCENE_CTRL_WHAT);
		}
		return isRunning;
	}

	/**
	 * A value of 0 counts as success and any other settled value as failure. For example, with 3
	 * actions and 2 zeros the scene shows the "fail some" toast.
	 */
	public void sceneResult(int sceneIndex, Map<Integer, Integer> resultMap) {
		if (!this.toast) {
			return;
		}
		int scenenum = 0;
		Set<Entry<Integer, Integer>> results = resultMap.entrySet();
		for (Entry<Integer, Integer> entry : results) {
			int value = entry.getValue();
			if (value == -1) {
				return;
			} else if (value == 0) {
				scenenum++;
			}
		}
		if (mHandler != null) {
			if (scenenum == 0) {
				ToastUtil.show(context, mHandler, R.string.scene_ctrl_fail_all, Toast.LENGTH_LONG);
			} else if (scenenum < resultMap.size()) {
				ToastUtil.show(context, mHandler, R.string.scene_ctrl_fail_some, Toast.LENGTH_LONG);
			} else if (scenenum == resultMap.size()) {
				ToastUtil.show(context, mHandler, R.string.scene_ctrl_success_all, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Drops every queued scene action and any other pending callback on mHandler.
	 */
	public void mRemoveAllMsg() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
