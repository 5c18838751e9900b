/*
 * Queries one gateway by uid, resending a targeted command every 1800 ms until it answers or the
 * tries run out. query registers a receiver for "qg" plus the uid and sends the first command from
 * a worker thread, with handler message 3 acting as the retry timer. handleMsg either resends or
 * gives up with -12. receive takes the first matching reply, stops the timer, stores the gateway's
 * fields and status, and reports the reply's result byte through qgResult.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.StringUtil;

public abstract class QgControl extends BaseControl {
	private int mCount;
	private int tryCount;
	private Handler mHandler;
	private BroadcastReceiver receiver;

	public QgControl(Context context) {
		this.context = context;
		mHandler = getHandler();
		receiver = getReceiver();
	}

	public int query(String uid, int tryCount) {
		int result = -1;
		// A null or empty uid or fewer than one try reports -2 through qgResult and returns -1; a
		// started query returns 0.
		if (uid != null && uid.length() > 0 && tryCount >= 1){
			if (uid != null && uid.length() >= 1) {
				this.uid = uid;
				this.tryCount = tryCount;
				BroadcastUtil.unregisterBroadcast(receiver, context);
				BroadcastUtil.recBroadcast(receiver, context, "qg" + uid);
				new Thread() {
					@Override
					public void run() {
						byte[] cmd = CmdUtil.getQueryAssignOutletCmd(uid);
						sendBroadcast(cmd);
						mCount = 1;
						mHandler.removeMessages(3);
						Message msg = mHandler.obtainMessage();
						msg.what = 3;
						msg.obj = cmd;
						mHandler.sendMessageDelayed(msg, 3 * 600);
					}
				}.start();
				result = 0;
			}
		}else{
			qgResult(uid, -2);
			BroadcastUtil.unregisterBroadcast(receiver, context);
		}
		return result;
	}

	/**
	 * 查询结果回调
	 *
	 */
	public abstract void qgResult(String uid, int ret);

	@Override
	public void handleMsg(byte[] cmd, int what) {
		switch (what) {
		case 3:
			// With tryCount 2 the command goes out at 0 and 1800 ms, and -12 is reported at 3600
			// ms.
			if (tryCount <= mCount) {
				mHandler.removeMessages(3);
				qgResult(uid, -12);
				BroadcastUtil.unregisterBroadcast(receiver, context);
			} else {
				sendBroadcast(cmd);
				mCount++;
				mHandler.removeMessages(3);
				Message msg = mHandler.obtainMessage();
				msg.what = 3;
				msg.obj = cmd;
				mHandler.sendMessageDelayed(msg, 3 * 600);
			}
			break;
		}
	}

	@Override
	public void receive(byte[] buf, String reUid, int destination, int direction) {
		if (reUid != null && reUid.equals(uid)) {
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			// A pending message 3 means the query is still open, so only the first reply is used
			// and replies after a timeout are ignored.
			if ("qg".equals(cmd) && mHandler != null && mHandler.hasMessages(3)) {
				removeMsg(cmd);
				// Removing the timer before reporting keeps a -12 from following a real answer.
				mHandler.removeMessages(3);
				BroadcastUtil.unregisterBroadcast(receiver, context);
				String localPassword = StringUtil.bytesToHexString(buf, 19, 12);
				String model = StringUtil.bytesToString(buf, 6, 31);
				long time = StringUtil.bytes2Long(buf, 37);
				GatewayDao gatewayDao = new GatewayDao(context);
				gatewayDao.updGateway(reUid, localPassword, model, time);
				int status = 0;
				// Only product type 0 carries a status byte; the device row is updated as well,
				// and a short reply leaves status at 0.
				if(AppTool.obtainProduct(model) == 0){
					try{
						status = buf[41] & 0xFF;
						DeviceDao deviceDao = new DeviceDao(context);
						deviceDao.updDeviceStatus(reUid, status);
					}catch(Exception e){
					}
				}
				gatewayDao.updStatus(reUid, status);
				// The result passed to qgResult comes from the reply itself, so a reply does not
				// always mean 0.
				int result = buf[6] & 0xFF;
				qgResult(uid, result);
			}
		}
	}

	private void sendBroadcast(byte[] cmd) {
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		MinaService.mSendBroadcast(wifimanager, cmd, null);
	}

	@Override
	public void mFinish() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
}
