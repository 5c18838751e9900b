/*
 * Sends a caller-supplied "mp" command to a gateway and reports the reply's byte 22 through
 * mpResult. It listens on broadcasts named "mp" plus the uid. In handleMsg, what 27 resends while
 * "mp" is pending. What 28 either reconnects once and calls modify again, when isReconnect was
 * set, or reports -18. A reply with result 2 goes through BaseControl's reconnect, and
 * onReconnectResult resends the command. Every final outcome unregisters the receiver.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.StringUtil;

public abstract class MpControl extends BaseControl {
	private final String TAG = "MpControl";
	private BroadcastReceiver receiver;
	private byte[] mpCmd;
	/**
	 * Taken from getHandler in the constructor and used to start the reconnect for what 28.
	 */
	private Handler mHandler;

	public MpControl() {
		receiver = getReceiver();
		mHandler = getHandler();
	}

	/**
	 * Returns 0 once sending has started, or -1 when the uid is empty or the command is null, in
	 * which case nothing is registered. The send runs on a new thread.
	 */
	public int modify(final Context context, final String uid, final byte[] mpCmd, boolean isReconnect) {
		if (uid != null && uid.length() > 0 && mpCmd != null) {
			this.context = context;
			this.uid = uid;
			this.mpCmd = mpCmd;
			// When true, what 28 may start one reconnect. The retry through modify passes false,
			// so a second what 28 reports -18.
			this.isReconnect = isReconnect;
			BroadcastUtil.unregisterBroadcast(receiver, context);
			BroadcastUtil.recBroadcast(receiver, context, "mp" + uid);
			new Thread() {
				@Override
				public void run() {
					MinaService.mSend(context, mpCmd, uid);
					sendMsg(mpCmd, "mp", SocketModelCahce.getModel(context, uid));
				}
			}.start();
			return 0;
		}
		return -1;
	}

	@Override
	public void handleMsg(final byte[] cmd, int what) {
		if (what == 27) {
			if (hasWhat("mp")) {
				new Thread() {
					@Override
					public void run() {
						MinaService.mSend(context, cmd, uid);
					}
				}.start();
			}
		} else if (what == 28) {
			if (isReconnect && mpCmd != null && mHandler != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						new Reconnect() {
							@Override
							public void reconnectResult(String reconnectUid, int result) {
								// Results for other gateways are ignored, leaving this command
								// still waiting.
								if (reconnectUid != null && reconnectUid.equals(MpControl.this.uid)) {
									if (result == 0) {
										MpControl.this.modify(MpControl.this.context, MpControl.this.uid,
												MpControl.this.mpCmd, false);
									} else {
										MpControl.this.mpResult(reconnectUid, result);
										BroadcastUtil.unregisterBroadcast(MpControl.this.receiver,
												MpControl.this.context);
									}
								}
							}
						}.reconnect(MpControl.this.context, MpControl.this.uid, false);
					}
				});
			} else {
				mpResult(uid, -18);
				BroadcastUtil.unregisterBroadcast(receiver, context);
			}
		}
	}

	@Override
	public void receive(byte[] buf, String reUid, int flag, int event) {
		LogUtil.d(TAG, "receive()-reUid:" + reUid + ",flag:" + flag + ",event:" + event);
		if (reUid != null && reUid.equals(uid)) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			// Only replies that arrive while the "mp" message is pending are handled; the matching
			// tag is removed before the result is read.
			if ("mp".equals(cmd) && hasWhat(cmd)) {
				removeMsg(cmd);
				int result = buf[22] & 0xff;
				LogUtil.d(TAG, "receive()-reUid:" + reUid + ",result:" + result);
				// A result of 2 leads to a reconnect instead of a result; any other value is
				// reported as it is.
				if (result == 2) {
					reconnect(false);
				} else {
					mpResult(uid, result);
					BroadcastUtil.unregisterBroadcast(receiver, context);
				}
			}
		}
	}

	@Override
	protected void onReconnectResult(final String reconnectUid, int result) {
		if (reconnectUid != null && reconnectUid.equals(uid)) {
			if (result == 0 && mpCmd != null) {
				// Cleared so that a later what 28 after this resend reports -18 instead of
				// reconnecting again.
				isReconnect = false;
				new Thread() {
					@Override
					public void run() {
						MinaService.mSend(context, mpCmd, reconnectUid);
						sendMsg(mpCmd, "mp", SocketModelCahce.getModel(context, reconnectUid));
					}
				}.start();
			} else {
				mpResult(reconnectUid, result);
				BroadcastUtil.unregisterBroadcast(receiver, context);
			}
		}
	}

	@Override
	public void mFinish() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}

	public abstract void mpResult(String uid, int result);
}
