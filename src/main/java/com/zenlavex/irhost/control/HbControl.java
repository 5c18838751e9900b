/*
 * Sends a heartbeat for one gateway and reports the outcome through hbResult, an empty hook that
 * subclasses can override. heartbeat registers the receiver for "hb"+uid and, on a worker thread,
 * sends a command built with the current session id. handleMsg resends on code 33 and treats code
 * 34 as the timeout. receive parses the reply, and onReconnectResult ends the exchange after a
 * reconnect.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.StringUtil;

/**
 * 心跳连接控制.
 */
public class HbControl extends BaseControl {
	private final String TAG = "HbControl";

	/**
	 * 心跳连接反馈.
	 * 
	 * @param hbUid 心跳连接uid
	 * @param result 心跳连接结果
	 */
	public void hbResult(String hbUid, int result) {
	}

	/**
	 * 开始连接心跳
	 * 
	 * @param context activity
	 * @param uid 网关id
	 * @return 结果
	 */
	public int heartbeat(final Context context, final String uid, boolean isReconnect) {
		// Returns -1 for an empty uid and 0 once the send has started. Without a network it calls
		// hbResult with -3 right away and also returns -3, leaving context and isReconnect
		// unchanged.
		int result = -3;
		if (uid == null || uid.length() <= 0) {
			result = -1;
		} else if (NetUtil.checkNet(context) == -1) {
			this.uid = uid;
			hbResult(uid, -3);
		} else {
			this.context = context;
			this.uid = uid;
			this.isReconnect = isReconnect;
			BroadcastUtil.unregisterBroadcast(receiver, context);
			BroadcastUtil.recBroadcast(receiver, context, "hb" + uid);
			new Thread() {
				public void run() {
					IrHostApp czkgApp = IrHostApp.getInstance();
					int sessionId = czkgApp.getSessionId(context);
					byte[] hbCmd = CmdUtil.getHeartBeetCmd(uid, sessionId);
					if (hbCmd != null) {
						MinaService.mSend(context, hbCmd, uid);
						sendMsg(hbCmd, "hb", SocketModelCahce.getModel(context, uid));
					}
				}
			}.start();
			result = 0;
		}
		return result;
	}

	@Override
	public void handleMsg(final byte[] cmd, int what) {
		if (what == 33) {
			if (hasWhat("hb")) {
				new Thread() {
					public void run() {
						MinaService.mSend(context, cmd, uid);
					}
				}.start();
			}
		} else if (what == 34) {
			// On timeout, reconnects through mHandler if allowed; otherwise reports -21 and stops
			// listening.
			if (isReconnect) {
				mHandler.sendEmptyMessage(1);
			} else {
				hbResult(uid, -21);
				BroadcastUtil.unregisterBroadcast(receiver, context);
			}
		}
	}

	@Override
	public void receive(byte[] buf, String reUid, int flag, int event) {
		if (reUid != null && reUid.equals(uid)) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			if ("hb".equals(cmd) && hasWhat(cmd)) {
				removeMsg(cmd);
				try {
					// The value read at offset 2 is compared to 22: only a longer reply supplies
					// the result byte at index 22, otherwise the result stays 1.
					int length = StringUtil.byte2Int(buf, 2);
					int result = 1;
					if (length > 22) {
						result = buf[22] & 0xFF;
						// Result 2 asks for a reconnect; the method returns without unregistering,
						// so the receiver stays in place and onReconnectResult reports the outcome
						// later.
						if (result == 2) {
							if (mHandler == null) {
								reconnect(false);
							} else {
								mHandler.sendEmptyMessage(1);
							}
							return;
						}
					}
					hbResult(uid, result);
					BroadcastUtil.unregisterBroadcast(receiver, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onReconnectResult(String reconnectUid, int result) {
		if (reconnectUid != null && reconnectUid.equals(uid)) {
			// The reconnect result is passed on as the heartbeat result. isReconnect is cleared so
			// a later timeout reports -21 instead of reconnecting again.
			isReconnect = false;
			hbResult(reconnectUid, result);
			BroadcastUtil.unregisterBroadcast(receiver, context);
		}
	}

	private BroadcastReceiver receiver = getReceiver();

	@Override
	public void mFinish() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				reconnect(false);
			}
		}
	};
}
