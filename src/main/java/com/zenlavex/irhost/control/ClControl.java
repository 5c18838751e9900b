/*
 * Sends a login (cl) command for one gateway and reports its result through clResult, also writing
 * the reply's status byte to the gateway and device tables. login picks getUdpLoginCmd with the
 * local password or getTcpLoginCmd with the remote password from the cached socket model, sends it
 * on a worker thread and starts a "cl" reply timer; registerLoginBroadcastReceiver only listens.
 * receive, handleMsg and mFinish share uid, receiver and realLogin, set by the last of those two
 * calls.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.StringUtil;

/**
 * 设备登录（cl）命令的发送及结果处理
 */
public abstract class ClControl extends BaseControl {

	private final String TAG = ClControl.class.getSimpleName();

	private BroadcastReceiver receiver;

	/**
	 * True while a login sent by this instance is pending; false in listen-only mode, where
	 * receive takes a reply without checking a timer.
	 */
	private boolean realLogin = true;

	/**
	 * @param context
	 *            上下文
	 */
	public ClControl(Context context, String destination) {
		this.context = context;
		receiver = getReceiver();
	}

	/**
	 * 登录后能收到clresult
	 * @param uid
	 */
	public void registerLoginBroadcastReceiver(String uid) {
		if (null != uid && uid.length() > 0) {
			this.uid = uid;
			realLogin = false;
			BroadcastUtil.recBroadcast(receiver, context, "cl" + uid);
		}
	}

	public abstract void clResult(String uid, int result);

	/**
	 * 
	 * @param uid
	 * @return -1 :uid 为空 0 :正常
	 */
	public int login(final String uid) {
		int result = -1;
		if (null != uid && uid.length() > 0) {
			this.uid = uid;
			realLogin = true;
			BroadcastUtil.unregisterBroadcast(receiver, context);
			BroadcastUtil.recBroadcast(receiver, context, "cl" + uid);
			new Thread() {
				@Override
				public void run() {
					byte[] clCmd = null;
					// 取出服务器或本地的模式
					int model = SocketModelCahce.getModel(context, uid);
					GatewayDao gatewayDao = new GatewayDao(context);
					Gateway gateway = gatewayDao.queryGatewayByUid(uid);
					if (gateway == null) {
						clResult(uid, -2);
						BroadcastUtil.unregisterBroadcast(receiver, context);
					} else {
						// Any model other than 1 or 2, like a missing gateway row, ends with -2
						// and nothing is sent.
						if (model == 1) {
							clCmd = CmdUtil.getUdpLoginCmd(uid, gateway.getLocalPassword());
						} else if (model == 2) {
							clCmd = CmdUtil.getTcpLoginCmd(uid,
									gateway.getRemotePassword());
						}
						if (null == clCmd) {
							clResult(uid, -2);
							BroadcastUtil.unregisterBroadcast(receiver, context);
						} else {
							MinaService.mSend(context, clCmd, uid);
							// 此uid正在登录，设最大登录时间，如果超时，重新登录
							sendMsg(clCmd, "cl", SocketModelCahce.getModel(context, uid));
						}
					}
				}
			}.start();
			result = 0;
		}
		return result;
	}

	@Override
	public void handleMsg(final byte[] cmd, int what) {
		if (what == 5) {// 发送失败
			if (hasWhat("cl")) {// 仍在等待登录回复
				new Thread() {
					@Override
					public void run() {
						MinaService.mSend(context, cmd, uid);
						// 重新发送不调用sendMsg方法，不用再次计时
					}
				}.start();
			}
		} else if (what == 6) {// 接收超时
			// A timeout reports -13 and stops listening; no retry happens here.
			clResult(uid, -13);
			BroadcastUtil.unregisterBroadcast(receiver, context);
		}
	}

	@Override
	public void receive(byte[] buf, String reUid, int flag, int event) {
		if (null != reUid && reUid.equals(uid) && buf != null && buf.length > 22) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			// 正在登录时只处理等待中的登录返回；仅注册监听时直接处理
			if ("cl".equals(cmd) && realLogin && hasWhat(cmd) || !realLogin) {
				removeMsg(cmd);// 移除当前计时
				BroadcastUtil.unregisterBroadcast(receiver, context);
				// The status write happens only when the gateway row exists; byte 23 is used for
				// product 0 when present, otherwise status 0 is stored.
				int result = buf[22] & 0xff;
				GatewayDao gatewayDao = new GatewayDao(context);
				Gateway gateway = gatewayDao.queryGatewayByUid(reUid);
				if (gateway != null) {
					int deviceStatus = 0;
					int product = AppTool.obtainProduct(gateway.getModel());
					if (product == 0 && buf.length > 23) {
						deviceStatus = buf[23] & 0xff;
						DeviceDao deviceDao = new DeviceDao(context);
						deviceDao.updDeviceStatus(reUid, deviceStatus);
					}
					gatewayDao.updStatus(reUid, deviceStatus);
				}
				clResult(uid, result);
			}
		}
	}

	@Override
	public void mFinish() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
}
