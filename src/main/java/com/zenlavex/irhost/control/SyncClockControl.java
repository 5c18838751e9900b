/*
 * Sends one clock-sync ("cs") command carrying the phone's current time to a socket and reports
 * the device's answer through csResult. syncClock registers the receiver for "cs" plus the uid,
 * then builds and sends the command on a new thread. receive matches the reply by uid and command
 * name and reads its result byte. handleMsg resends on 17. On 18 it either reconnects through
 * mHandler, whose callback reissues syncClock with isReconnect false, or reports -24. Each path
 * that reports a result also unregisters the receiver.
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
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.smartcontrol.R;

/**
 * 同步时钟控制类
 */
public abstract class SyncClockControl extends BaseControl {
	private static final String TAG = "SyncClockControl";
	
	private byte[] csCmd;
	
	private BroadcastReceiver receiver = getReceiver();
	
	/**
	 * Message 1 runs the reconnect attempt for the stored uid on this handler's thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				reconnect.reconnect(context, uid, false);
				break;
			default:
				break;
			}
		}
	};
	
	private Reconnect reconnect = new Reconnect() {
		@Override
		public void reconnectResult(String reconnectUid, int result) {
			if (reconnectUid != null && reconnectUid.equals(uid)) {
				if (result == 0) {
					// Retrying with false means a second disconnect reports -24 instead of
					// reconnecting again.
					syncClock(context, reconnectUid, false);
				} else {
					csResult(uid, result);
					BroadcastUtil.unregisterBroadcast(receiver, context);
				}
			}
		}
	};
		
	/***
	 * 开始向插座发送同步时钟命令
	 * 
	 * @param uid
	 *        插座UID
	 */
	public void syncClock(Context context, final String uid, 
			boolean isReconnect) {
		// An unavailable network only shows a toast; nothing is registered or sent, and no result
		// callback is made.
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_not_connect, 1);
		} else {
			if (uid != null && uid.length() != 0) {
				this.context = context;
				this.uid = uid;
				this.isReconnect = isReconnect;
				// Unregistering first keeps repeated calls from registering the same receiver
				// twice.
				BroadcastUtil.unregisterBroadcast(receiver, context);
				BroadcastUtil.recBroadcast(receiver, context, 
						"cs" + uid);
				new Thread() {
					@Override
					public void run() {
						long phoneTime = System.currentTimeMillis() / 1000L;
						// Adds the offset that turns Unix seconds into the device's 1900-based
						// seconds count.
						phoneTime += 2208988800L;
						csCmd = CmdUtil.getClockSynchronizationCmd(uid,
								IrHostApp.getInstance().getSessionId(context), phoneTime);
						MinaService.mSend(context, csCmd, uid);
						sendMsg(csCmd, "cs", SocketModelCahce.getModel(context, uid));
					}
				}.start();
			}
		}
	}
	
	/***
	 * 当收到广播时,就检查消息结果<br>
	 * 并执行相应的操作<br>
	 */
	@Override
	public void handleMsg(final byte[] cmd, int result) {
		switch (result) {
		case 17:
			if (hasWhat("cs")) {
				new Thread() {
					@Override
					public void run() {
						MinaService.mSend(context, cmd, uid);
					}
				}.start();
			}
			break;
		case 18:
			if (isReconnect) {
				mHandler.sendEmptyMessage(1);
			} else {
				csResult(uid, -24);
				BroadcastUtil.unregisterBroadcast(receiver, context);
			}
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
			if ("cs".equals(cmd) && hasWhat(cmd)) {
				// The device's result code is the unsigned byte at offset 22 of the reply.
				int result = buf[22] & 0xFF;
				removeMsg(cmd);
				csResult(uid, result);
				BroadcastUtil.unregisterBroadcast(receiver, context);
			}
		}
	}
	
	
	/**
	 * 同步时钟结果
	 * 
	 * @param uid
	 * @param result
	 */
	public abstract void csResult(String uid, int result);

	@Override
	public void mFinish() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
}
