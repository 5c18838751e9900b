/*
 * Sends a password-change command and reports its outcome through the abstract upResult callback.
 * changepwd listens for Cmd.UP broadcasts and sends from a worker thread. receive handles the
 * reply, and handleMsg either resends or times out. Both the reply path and the timeout path
 * unregister the receiver, and mFinish does the same when the owner is torn down.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.zenlavex.irhost.core.Cmd;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.StringUtil;

public abstract class UPControl extends BaseControl {
	private final String TAG = "UPControl";
	private BroadcastReceiver receiver;

	public UPControl(Context context,String uid) {
		this.context = context;
		receiver = getReceiver();
	}

	public void registerLoginBroadcastReceiver() {
		BroadcastUtil.recBroadcast(receiver, context, Cmd.UP);
	}

	public int changepwd(final String name, final String oldpwd, final String newpwd) {
		// Unregistering first means a repeated call starts from a fresh registration. The method
		// always returns 0, so the real outcome only arrives through upResult.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		BroadcastUtil.recBroadcast(receiver, context, Cmd.UP);
		Thread thread = new Thread() {		
			public void run() {
				byte[] upCmd = CmdUtil.getUdpUserPWDCmd(name, oldpwd,newpwd);
				MinaService.mSend(context, upCmd);
				sendMsg(upCmd, Cmd.UP, SocketModelCahce.getModel(context, uid));
			}
		};
		thread.start();
		return 0;
	}

	@Override
	public void handleMsg(final byte[] cmd, int what) {
		// 54: resend the pending command, 53: timed out
		if (what == 54) {
			if (hasWhat(Cmd.UP)) {
				Thread thread = new Thread() {				
					public void run() {
						MinaService.mSend(context, cmd);
					}
				};
				thread.start();
			}
		} else if (what == 53) {
			upResult(-30);
			BroadcastUtil.unregisterBroadcast(receiver, context);
		}
	}

	@Override
	public void receive(byte[] re, String reUid,int reSession,int revent){
		// Only 7-byte replies are considered, and the result code sits in the last byte, index 6.
		if(re.length!=7){
			return;
		}
		String cmd = StringUtil.bytesToString(re, 2, 4);
		if(Cmd.UP.equals(cmd)){
			removeMsg(cmd);
			BroadcastUtil.unregisterBroadcast(receiver, context);
			// Masking with 0xff reads the byte as unsigned, so a byte of 0xFF gives 255 rather
			// than -1.
			int i = ((int) re[6] & 0xff);
			upResult(i);
		}
	}
	
	@Override
	public void mFinish() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
	public abstract void upResult(int res);
}
