/*
 * Runs IR learning on a gateway. learn sends the learn command and listens on broadcasts named
 * "ls" plus the uid. The reply carries a result at byte 22 and a type at byte 23. Result 2
 * triggers a reconnect, after which onReconnectResult resends the command. Result 0 with type 0
 * starts the countdown stage under the "ls-cd" tag and reports onLearnStatus. Result 0 with type 2
 * carries the learned code, which is checked, stored through InfraredDao and returned through
 * onLearnResult. Other results, timeouts and reconnect failures end learning and unregister the
 * receiver.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.StringUtil;

public abstract class LsControl extends BaseControl {

	private final String TAG = "LsControl";
	private BroadcastReceiver receiver;
	private byte[] lsCmd;
	private String command;
	private int deviceIndex;
	private int rfid;

	public LsControl() {
		// The receiver is fetched once, so every register and unregister call uses the same
		// object.
		receiver = getReceiver();
	}

	/**
	 * A null or empty uid does nothing and produces no callback. The receiver is unregistered
	 * before it is registered again, so repeated calls leave a single registration.
	 */
	public void learn(final Context context, final String uid, int rfid, int deviceIndex, String command, final int type) {
		if (uid != null && uid.length() > 0) {
			this.context = context;
			this.uid = uid;
			this.rfid = rfid;
			this.deviceIndex = deviceIndex;
			this.command = command;
			BroadcastUtil.unregisterBroadcast(receiver, context);
			BroadcastUtil.recBroadcast(receiver, context, "ls" + uid);
			new Thread() {
				@Override
				public void run() {
					lsCmd = CmdUtil.getIrLearnCmd(context, uid, type);
					MinaService.mSend(context, lsCmd, uid);
					// Tags the pending message "ls", which receive and handleMsg check with
					// hasWhat.
					sendMsg(lsCmd, "ls", SocketModelCahce.getModel(context, uid));
				}
			}.start();
		}
	}

	@Override
	public void handleMsg(byte[] cmd, int what) {
		// what 35 and 42 end learning with -22; what 41 resends the command only while an "ls"
		// message is still pending.
		if (what == 35) {
			removeMsg("ls");
			onLearnResult(uid, -22, null);
			BroadcastUtil.unregisterBroadcast(receiver, context);
		} else if (what == 41) {
			if (hasWhat("ls")) {
				MinaService.mSend(context, cmd, uid);
			}
		} else if (what == 42) {
			removeAllMsg();
			onLearnResult(uid, -22, null);
			BroadcastUtil.unregisterBroadcast(receiver, context);
		}
	}

	@Override
	public void receive(byte[] buf, String reUid, int flag, int event) {
		if (reUid != null && reUid.equals(uid)) {
			// Bytes 2 to 4 of the reply hold the command name. A reply is handled only while "ls"
			// or the countdown tag "ls-cd" is pending.
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			if ("ls".equals(cmd) && (hasWhat(cmd) || hasWhat("ls-cd"))) {
				removeAllMsg();
				int result = buf[22] & 0xff;
				if (result == 2) {
					// Resending happens in onReconnectResult once the reconnect reports back.
					reconnect(false);
				} else {
					switch (result) {
					case 0:
						int type = buf[23] & 0xff;
						if (type == 0) {
							removeMsg(cmd);
							// Swaps the "ls" tag for "ls-cd" and tells the caller that the device
							// is waiting for a code.
							startCountdown(result);
						} else if (type == 2) {
							BroadcastUtil.unregisterBroadcast(receiver, context);
							// IR code length at offset 24, code bytes start at offset 26
							int irLen = StringUtil.byte2Int2(buf, 24);
							// With a 126-byte reply, the code can be at most 100 bytes long; a
							// longer claimed length, or a negative one, ends learning with result
							// 1.
							if (irLen < 0 || irLen > buf.length - 26) {
								onLearnResult(uid, 1, null);
								return;
							}
							byte[] ir = new byte[irLen];
							for (int i = 0; i < irLen; i++) {
								try {
									// Reads buf[26 + i], the byte right after the 2-byte length
									// field.
									ir[i] = (byte) (buf[25 + i + 1] & 0xff);
								} catch (Exception e) {
									e.printStackTrace();
									onLearnResult(uid, 1, null);
									return;
								}
							}
							String irStr = StringUtil.bytesToHexString(ir);
							LogUtil.d(TAG, "receive()-红外码：irStr:" + irStr);
							InfraredDao infraredDao = new InfraredDao(context);
							// An existing code for the same device index and command is deleted
							// first, so the new one replaces it. Without a command, the code is
							// returned but not stored.
							if (command != null && command.length() > 0) {
								infraredDao.delInfrared(reUid, deviceIndex, command);
							}
							Infrared infrared = new Infrared();
							infrared.setIr(ir);
							int irIndex = infraredDao.obtainIndex();
							infrared.setIrIndex(irIndex);
							infrared.setUid(reUid);
							infrared.setLength(irLen);
							infrared.setDeviceIndex(deviceIndex);
							infrared.setRfid(rfid);
							infrared.setCommand(command);
							if (command != null && command.length() > 0) {
								infraredDao.insInfrared(infrared);
							}
							onLearnResult(uid, result, infrared);
						}
						break;
					// Any other result is passed to the caller as it is and ends learning.
					default:
						onLearnResult(reUid, result, null);
						BroadcastUtil.unregisterBroadcast(receiver, context);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onReconnectResult(final String reconnectUid, int result) {
		if (reconnectUid != null && reconnectUid.equals(uid)) {
			if (result == 0 && lsCmd != null) {
				isReconnect = false;
				new Thread() {
					@Override
					public void run() {
						MinaService.mSend(context, lsCmd, reconnectUid);
						sendMsg(lsCmd, "ls-cd", SocketModelCahce.getModel(context, reconnectUid));
					}
				}.start();
			} else {
				onLearnResult(reconnectUid, result, null);
				BroadcastUtil.unregisterBroadcast(receiver, context);
			}
		}
	}

	@Override
	public void mFinish() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}

	public abstract void onLearnStatus(String uid, int status);

	public abstract void onLearnResult(String uid, int result, Infrared infrared);

	/**
	 * Drops every pending message, including timeouts. The receiver is unregistered only when a
	 * handler exists.
	 */
	public void cancleLearn() {
		Handler handler = getHandler();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			BroadcastUtil.unregisterBroadcast(receiver, context);
		}

	}

	/**
	 * Called after the device accepts the learn command and before any code arrives.
	 */
	private void startCountdown(int result) {
		sendMsg(lsCmd, "ls-cd", SocketModelCahce.getModel(context, uid));
		onLearnStatus(uid, result);
	}
}
