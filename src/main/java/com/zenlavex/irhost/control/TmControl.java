/*
 * Sends a prepared table-modify ("tm") command to one socket and reports the outcome through
 * tmResult. modify stores the context, uid, reconnect flag and command, registers the receiver for
 * "tm" plus the uid, and sends the command on a new thread. receive checks the reply: result 2
 * starts a reconnect, and any other value is reported. handleMsg resends on 21. On 22 it
 * reconnects through handler, calling modify again with isReconnect false, or reports -19.
 * onReconnectResult resends the stored command when called for this uid with result 0.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.StringUtil;

public abstract class TmControl extends BaseControl {
	
	private BroadcastReceiver receiver = getReceiver();
	/**
	 * The command is kept so that both reconnect paths can resend it without the caller providing
	 * it again.
	 */
	private byte[] tmCmd;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				new Reconnect() {
					@Override
					public void reconnectResult(String reconnectUid, int result) {
						if (reconnectUid != null && reconnectUid.equals(uid)) {
							if (result == 0) {
								// Passing false means a second disconnect reports -19 instead of
								// looping.
								modify(context, uid, tmCmd, false);
							} else {
								tmResult(reconnectUid, result);
								BroadcastUtil.unregisterBroadcast(
										receiver, context);
							}
						}
					}
				}.reconnect(context, uid, false);
				break;
			}
		};
	};
	
	/**
	 * 连接网关，发送修改表指令
	 * 
	 * @param context
	 *            上下文
	 * @param uid
	 *            插座的UID
	 * @param tmCmd
	 *            修改表的指令
	 * @return 成功(0),-1表示参数错误
	 */
	public int modify(Context context, final String uid, final byte[] tmCmd,
			boolean isReconnect) {
		// The method returns -1 without registering or sending anything when uid is empty or tmCmd
		// is null, and returns 0 once sending has been started.
		int result = -1;
		if (uid != null && uid.length() > 0 && tmCmd != null) {
			this.context = context;
			this.uid = uid;
			this.isReconnect = isReconnect;
			this.tmCmd = tmCmd;
			// Unregistering first keeps repeated calls from registering the same receiver twice.
			BroadcastUtil.unregisterBroadcast(receiver, context);
			BroadcastUtil.recBroadcast(receiver, context, 
					"tm" + uid);
			new Thread() {
				@Override
				public void run() {
					MinaService.mSend(context, tmCmd, uid);
					sendMsg(tmCmd, "tm", SocketModelCahce.getModel(context, uid));
				}
			}.start();
			result = 0;
		}
		return result;
	}

	/***
	 * 当收到广播时,就检查消息结果<br>
	 * 并执行相应的操作<br>
	 */
	@Override
	public void handleMsg(byte[] cmd, int result) {
		switch (result) {
		case 21:
			if (hasWhat("tm")) {
				MinaService.mSend(context, cmd, uid);
			}
			break;
		case 22:
			if (isReconnect && handler != null) {
				handler.sendEmptyMessage(1);
			} else {
				tmResult(uid, -19);
				BroadcastUtil.unregisterBroadcast(receiver, context);
			}
			break;
		}
	}

	/**
	 * 网络返回结果调用
	 * 
	 * @param buf
	 *        网络返回的数据
	 * @param reUid
	 *        返回数据的插座uid
	 */
	@Override
	public void receive(byte[] buf, String reUid, int flag, int event) {
		if (reUid != null && reUid.equals(uid)) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			if ("tm".equals(cmd) && hasWhat(cmd)) {
				// The device's result code is the unsigned byte at offset 22 of the reply.
				int result = buf[22] & 0xFF;
				removeMsg(cmd);
				// A result of 2 is not reported to the subclass; it starts a reconnect, and the
				// outcome comes back through onReconnectResult.
				if (result == 2) {
					reconnect(false);
				} else {
					tmResult(uid, result);
					BroadcastUtil.unregisterBroadcast(receiver, context);
				}
			}
		}
	}
	
	@Override
	protected void onReconnectResult(String reconnectUid, int result) {
		if (reconnectUid != null && reconnectUid.equals(uid)) {
			if (result == 0 && tmCmd != null) {
				// Clearing the flag stops a later disconnect broadcast from starting another
				// reconnect.
				isReconnect = false;
				new Thread() {
					@Override
					public void run() {
						MinaService.mSend(context, tmCmd, reconnectUid);
						// Unlike the resend in handleMsg, this resend also calls sendMsg, the same
						// way modify does.
						sendMsg(tmCmd, "tm", SocketModelCahce.getModel(context, uid));
					}
				}.start();
			} else {
				tmResult(reconnectUid, result);
				BroadcastUtil.unregisterBroadcast(receiver, context);
			}
		}
	}

	/**
	 * 修改表的结果
	 * 
	 * @param uid
	 *        插座的UID
	 * @param result
	 *        网络返回的结果,也是修改表的操作结果code
	 */
	public abstract void tmResult(String uid, int result);
	
	@Override
	public void mFinish() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
}
