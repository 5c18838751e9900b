/*
 * Sends a user login command and reports the outcome through the abstract ulResult callback, with
 * the same request and reply flow keyed on Cmd.UL. login listens for UL broadcasts and sends from
 * a worker thread. receive reports the reply's result byte. handleMsg either resends while UL is
 * still pending or reports -26 once the exchange times out.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.zenlavex.irhost.core.Cmd;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.StringUtil;

public abstract class UlControl extends BaseControl {
	private final String TAG = "UlControl";
	private BroadcastReceiver receiver;

	public UlControl(Context context,String uid) {
		this.context = context;
		receiver = getReceiver();
	}

	public void registerLoginBroadcastReceiver() {
		BroadcastUtil.recBroadcast(receiver, context, Cmd.UL);
	}

	public int login(final String name, final String pwd) {
		BroadcastUtil.unregisterBroadcast(receiver, context);
		BroadcastUtil.recBroadcast(receiver, context, Cmd.UL);
		Thread thread = new Thread() {
			public void run() {
				byte[] ulCmd = CmdUtil.getUdpUserLoginCmd(name, pwd);
				// The send code from MinaService is only logged. The caller never sees it, since
				// login returns 0 without waiting for the thread.
				int code = MinaService.mSend(context, ulCmd);
				sendMsg(ulCmd, Cmd.UL,SocketModelCahce.getModel(context, uid));
				LogUtil.i("devlog", "sendcode = "+code);
			}
		};
		thread.start();
		return 0;
	}

	@Override
	public void handleMsg(final byte[] cmd, int what) {
		// 49: resend the pending command, 48: timed out
		if (what == 49) {
			if (hasWhat(Cmd.UL)) {
				Thread thread = new Thread() {
					public void run() {
						MinaService.mSend(context, cmd);
					}
				};
				thread.start();
			}
		} else if (what == 48) {
			ulResult(-26);
			BroadcastUtil.unregisterBroadcast(receiver, context);
		}
	}

	@Override
	public void receive(byte[] re, String reUid,int reSession,int revent){
		if(re.length!=7){
			return;
		}
		String cmd = StringUtil.bytesToString(re, 2, 4);
		// A 7-byte reply carrying another command is ignored, and nothing is reported to ulResult
		// for it.
		if(Cmd.UL.equals(cmd)){
			removeMsg(cmd);
			BroadcastUtil.unregisterBroadcast(receiver, context);
			int i = ((int) re[6] & 0xff);
			ulResult(i);
		}
	}
	
	@Override
	public void mFinish() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
	public abstract void ulResult(int res);
}
