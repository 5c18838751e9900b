/*
 * Discovers gateways on the local network by broadcasting a query-all command over Wi-Fi a set
 * number of times and gathering the replies. query resets the collections, registers the "qa"
 * receiver, and on a worker thread loads the known uids, sends the first broadcast and schedules
 * handler message 1. Each message 1 either resends and reschedules or, after the last round,
 * reports the gateways through qaResult. Replies that arrive through receive while a message 1 is
 * pending update known gateways in the database and add unknown ones, once each, to the reported
 * list. mFinish and cancel stop the rounds without reporting.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class QaControl extends BaseControl {
	private final String TAG = QaControl.class.getSimpleName();
	private GatewayDao gatewayDao;
	private List<Gateway> gateways;
	/**
	 * Uids already stored in the database, replaced by queryAllUids on the worker thread.
	 */
	private Map<String, String> uidsMap;
	/**
	 * Uids of new gateways already added to gateways, so replies from later rounds add no
	 * duplicates.
	 */
	private Map<String, String> foundUidsMap;
	private int mCount;
	private int tryCount;
	/**
	 * Delay in milliseconds between broadcast rounds.
	 */
	private int reQaTime = 3300;
	private Handler mHandler = getHandler();
	private BroadcastReceiver receiver = getReceiver();

	public int query(Context context, final String destination, int tryCount) {
		int result = 0;
		// Needs at least one try and NetUtil.checkNet returning 1; otherwise qaResult gets null
		// and -1 is returned.
		if (tryCount >= 1 && NetUtil.checkNet(context) == 1) {
			this.context = context;
			this.tryCount = tryCount;

			// Unregistering first keeps a repeated query from registering the same receiver twice.
			BroadcastUtil.unregisterBroadcast(receiver, context);
			BroadcastUtil.recBroadcast(receiver, context, "qa");

			if (gateways != null) {
				gateways.clear();
				gateways = null;
			}
			if (uidsMap != null) {
				uidsMap.clear();
				uidsMap = null;
			}
			if (foundUidsMap != null) {
				foundUidsMap.clear();
				foundUidsMap = null;
			}
			gatewayDao = new GatewayDao(context);
			gateways = new ArrayList<Gateway>();
			uidsMap = new HashMap<String, String>();
			foundUidsMap = new HashMap<String, String>();
			reQaTime = 3300;
			new Thread() {
				@Override
				public void run() {
					gatewayDao.updAllNewFlags();
					uidsMap = gatewayDao.queryAllUids();
					byte[] cmd = CmdUtil.getQueryAllOutletBrodcastCmd();
					sendBroadcast(cmd);
					mCount = 1;
					mHandler.removeMessages(1);
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = cmd;
					mHandler.sendMessageDelayed(msg, reQaTime);
				}
			}.start();
		} else {
			qaResult(null);
			BroadcastUtil.unregisterBroadcast(receiver, context);
			result = -1;
		}
		return result;
	}

	/**
	 * 查询结果回调
	 *
	 */
	public abstract void qaResult(List<Gateway> gateways);

	@Override
	public void handleMsg(byte[] cmd, int what) {
		switch (what) {
		case 1:
			// With tryCount 3 the broadcasts go out at 0, 3300 and 6600 ms, and the result is
			// reported at 9900 ms, when mCount has reached 3.
			if (tryCount == mCount) {
				qaResult(gateways);
				BroadcastUtil.unregisterBroadcast(receiver, context);
			} else {
				sendBroadcast(cmd);
				mHandler.removeMessages(1);
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = cmd;
				mHandler.sendMessageDelayed(msg, reQaTime);
			}
			mCount++;
			break;
		}
	}

	@Override
	public void receive(byte[] buf, String reUid, int destination, int direction) {
		// The uid in the reply must match the uid supplied with the packet, or the packet is
		// ignored.
		String uid = StringUtil.bytesToHexString(buf, 7, 12).trim();
		LogUtil.d(TAG, "receive()-uid:" + uid);
		if (reUid != null && reUid.equals(uid)) {
			SocketModelCahce.saveModel(context, uid, 1);
			String cmd = StringUtil.bytesToString(buf, 2, 4);
			// Replies count only while a round is pending; once the result is reported no message
			// 1 remains, so late replies are dropped.
			if ("qa".equals(cmd) && mHandler != null && mHandler.hasMessages(1)) {
				String localPassword = StringUtil.bytesToHexString(buf, 19, 12).trim();
				String model = StringUtil.bytesToString(buf, 6, 31).trim();
				long time = StringUtil.bytes2Long(buf, 37);
				int status = 0;
				int productType = AppTool.obtainProduct(model);
				// Only product type 0 carries a status byte; a reply too short for it leaves
				// status at 0.
				if (productType == 0) {
					try {
						status = buf[41] & 0xFF;
					} catch (Exception e) {
					}
				}
				LogUtil.i(TAG, "receive()-uid:" + uid + ",model:" + model + ",time:"
						+ time + ",status:" + status + ",productType:" + productType);
				// Guards the map lookups and the list addition as one step.
				synchronized (this) {
					if (uidsMap.containsKey(uid)) {
						// Known gateways are updated in place with the address MinaService
						// recorded for this uid and are not added to the reported list.
						gatewayDao.updGateway(uid, localPassword, model, time, status,
								MinaService.ipsMap.get(uid), MinaService.udpPort);
					} else {
						if (!foundUidsMap.containsKey(uid)) {
							Gateway gateway = new Gateway();
							gateway.setUid(uid);
							gateway.setLocalPassword(localPassword);
							gateway.setModel(model);
							gateway.setTime(time);
							gateway.setStatus(status);
							gateway.setUdpIp(MinaService.ipsMap.get(uid));
							gateways.add(gateway);

							foundUidsMap.put(uid, model);
						}
					}
				}
			}
		}
	}

	@Override
	public void mFinish() {
		// Removing all messages ends the rounds, so qaResult is not called after this.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	public void cancel(){
		BroadcastUtil.unregisterBroadcast(receiver, context);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	private void sendBroadcast(byte[] cmd) {
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		MinaService.mSendBroadcast(wifimanager, cmd, null);
	}
}
