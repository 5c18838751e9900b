/*
 * Sends a user registration command built from name, password, email and phone, and reports the
 * outcome through the abstract urResult callback. register listens for Cmd.UR broadcasts and sends
 * from a worker thread. A matching 7-byte reply is reported with its last byte as an unsigned
 * value from 0 to 255. A timeout seen in handleMsg is reported as -27.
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

public abstract class UrControl extends BaseControl {
	private final String TAG = "UrControl";
	private BroadcastReceiver receiver;

	public UrControl(Context context,String uid) {
		this.context = context;
		receiver = getReceiver();
	}
	
	public void registerLoginBroadcastReceiver() {
		BroadcastUtil.recBroadcast(receiver, context, Cmd.UR);
	}

	public int register(final String name, final String pwd,final String email,
			final String phone) {
		// Dropping and re-adding the receiver means a repeated call to register starts from a
		// fresh registration of the same receiver.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		BroadcastUtil.recBroadcast(receiver, context, Cmd.UR);
		Thread thread = new Thread() {
			public void run() {
				byte[] urCmd = CmdUtil.getUdpUserRegisterCmd(name, pwd, email,
						phone);
				int code = MinaService.mSend(context, urCmd);
				sendMsg(urCmd, Cmd.UR, SocketModelCahce.getModel(context, uid));
				LogUtil.i("devlog", "sendcode = "+code);
			}
		};
		thread.start();
		return 0;
	}

	@Override
	public void handleMsg(final byte[] cmd, int what) {
		// 51: resend the pending command, 50: timed out
		if (what == 51) {
			if (hasWhat(Cmd.UR)) {
				// The resend runs on its own thread, as the first send does, so network I/O stays
				// off the thread that calls handleMsg.
				Thread thread = new Thread() {
					public void run() {
						MinaService.mSend(context, cmd);
					}
				};
				thread.start();
			}
		} else if (what == 50) {
			urResult(-27);
			BroadcastUtil.unregisterBroadcast(receiver, context);
		}
	}

	@Override
	public void receive(byte[] re,String reUid,int reSession,int revent){
		if(re.length!=7){
			return;
		}
		String cmd = StringUtil.bytesToString(re, 2, 4);
		if(Cmd.UR.equals(cmd)){
			removeMsg(cmd);
			BroadcastUtil.unregisterBroadcast(receiver, context);
			int i = ((int) re[6] & 0xff);
			urResult(i);
		}
	}
	
	@Override
	public void mFinish() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
	public abstract void urResult(int res);
}
