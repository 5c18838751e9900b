/*
 * Runs a stored custom infrared command as a timed series of handler messages. start records the
 * context and toast flag, clears earlier messages, and then works on a worker thread. There it
 * looks up the device and the actions saved for the command. With no device or no actions it calls
 * onControlResult at once; otherwise each valid action is entered in resultMap as -1 and posted to
 * mHandler as message 1. Each message carries the action index, device index, rfid, uid and
 * command.
 */
package com.zenlavex.irhost.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.zenlavex.irhost.bo.CustomInfraredAction;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.CustomInfraredActionDao;
import com.zenlavex.irhost.dao.DeviceDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>自定义红外线控制。</p>
 */
public class CustomInfraredControl extends BaseSceneControl {
	private static final String TAG = "CustomInfraredControl";

	public void start(final Context context, final String uid, final int deviceIndex,
			final String cmd, final boolean toast) {
		this.context = context;
		this.toast = toast;
		mRemoveAllMsg();
		this.cmd = cmd;
		new Thread() {
			public void run() {
				DeviceDao dao = new DeviceDao(context);
				Device device = dao.queryDevice(uid, deviceIndex);
				if (device == null) {
					onControlResult(cmd, resultMap);
				} else {
					int rfid = device.getRfid();
					CustomInfraredActionDao customInfraredActionDao = new CustomInfraredActionDao(context);
					List<CustomInfraredAction> customInfraredActions = customInfraredActionDao.selCustomInfrareds(uid, deviceIndex, cmd);
					if (customInfraredActions != null && customInfraredActions.size() > 0) {
						Map<String, Integer> allones = new HashMap<String, Integer>();
						for (CustomInfraredAction customInfraredAction : customInfraredActions) {
							int customInfraredActionIndex = customInfraredAction.getCustomInfraredActionIndex();
							// Actions with a non-positive index are skipped, so they get neither a
							// resultMap entry nor a message.
							if (customInfraredActionIndex <= 0) {
								continue;
							}
							//同一uid下，第一个自定义红外线动作额外延迟0，第二个为500毫秒，以此类推。
							int count = 0;
							if (allones.containsKey(uid)) {//主机存在
								count = allones.get(uid);
								allones.put(uid, count + 1);
							} else {//主机不存在
								allones.put(uid, 1);
							}
							resultMap.put(customInfraredActionIndex, -1);
							int delay = customInfraredAction.getRelay();
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putInt("index", customInfraredActionIndex);
							bundle.putInt("deviceIndex", deviceIndex);
							bundle.putInt("rfid", rfid);
							bundle.putString("uid", uid);
							bundle.putString("command", customInfraredAction.getCommand());
							msg.setData(bundle);
							// The relay value is multiplied by 1000 and count staggers the
							// actions: the third action with relay 2 waits 2 * 1000 + 2 * 500 =
							// 3000 ms. Because uid is fixed for the whole loop, count is simply
							// the number of actions already queued.
							int delayTime = delay * 1000 + count * 500;
							mHandler.sendMessageDelayed(msg, delayTime);
						}
					} else {
						onControlResult(cmd, resultMap);
					}
				}
			}
		}.start();
	}
}
