/*
 * Reconnects to one gateway, either through a local query followed by a login or through a direct
 * login on socket model 2, and reports the outcome through reconnectResult. Whether a reconnect is
 * running is kept per uid in ReconnectCache, so a second caller waits for the first one's "finish"
 * broadcast instead of starting its own. Results from QgAction are passed through mHandler:
 * message 1 logs in on the current socket model, and message 2 switches to model 2 first. A
 * missing network only shows a toast.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.ReconnectCache;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.smartcontrol.R;

public abstract class Reconnect {
	private static final String TAG = "Reconnect";
	private Context context;
	private String uid;
	private String ME;
	/**
	 * When true, a timed-out local query falls back to a login on socket model 2.
	 */
	private boolean switchTcp;
	/**
	 * Created on the thread that constructs the instance, so logins started from query callbacks
	 * run on that thread's looper.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1){
                new ClAction(context,ME).login(uid);
            }else if (what == 2){
            	// 切换到TCP后登录
            	SocketModelCahce.saveModel(context, uid, 2);
            	new ClAction(context,ME).login(uid);
            }
        }
    };

	public void reconnect(Context context, String uid, boolean switchTcp) {
		this.ME = "reconnect" + uid;
		this.context = context;
		this.uid = uid;
		// Another reconnect for this uid is running, so this instance only listens for its finish
		// broadcast and reports that result.
		if (ReconnectCache.isReconnecting(context, uid)){
			BroadcastUtil.recBroadcast(finishReceiver, context, "finish" + uid);
		}else{
			this.switchTcp = switchTcp;
			// Status 1 or 0 marks the uid as reconnecting and records whether TCP fallback was
			// requested.
			ReconnectCache.setReconnectStatus(context, uid, switchTcp ? 1 : 0);
			int netStatus = NetUtil.checkNet(context) ;
			if (netStatus == -1){
				ToastUtil.show(context, mHandler, R.string.net_not_connect, 1);
			}else if (netStatus == 1){
				// A gateway last reached on model 2 gets the TCP fallback even if the caller did
				// not ask for it, while the local query itself runs on model 1 with two tries.
				if (SocketModelCahce.getModel(context, uid) == 2){
					this.switchTcp = true;
				}
				SocketModelCahce.saveModel(context, uid, 1);
				new QgAction(context).query(uid, 2);
			}else{
				// Any other network state skips the local query and logs in on model 2 directly.
				SocketModelCahce.saveModel(context, uid, 2);
				new ClAction(context,ME).login(uid);
			}
		}
	}

	/**
	 * Skips both the in-progress check and the local query and logs in on model 2.
	 */
	public void connectTcp(Context context, String uid) {
		this.ME = "reconnect" + uid;
		this.context = context;
		this.uid = uid;
		switchTcp = true;
		ReconnectCache.setReconnectStatus(context, uid, switchTcp ? 1 : 0);
		int netStatus = NetUtil.checkNet(context) ;
		if (netStatus == -1){
			ToastUtil.show(context, mHandler, R.string.net_not_connect, 1);
		}else{
			SocketModelCahce.saveModel(context, uid, 2);
			new ClAction(context,ME).login(uid);
		}
	}

	private class QgAction extends QgControl {
		public QgAction(Context context) {
			super(context);
		}

		@Override
		public void qgResult(String qgUid, int result) {
			if (qgUid != null && qgUid.equals(uid)){
				if (result == 0){
					mHandler.sendEmptyMessage(1);
				}else if (result == -12 && switchTcp){
					mHandler.sendEmptyMessage(2);
				}else{
					ReconnectCache.setReconnectStatus(context, qgUid, -1);
					reconnectResult(qgUid, result);
				}
			}
		}
	}

	private class ClAction extends ClControl {
		public ClAction(Context context, String ME) {
			super(context,ME);
		}

		@Override
		public void clResult(String clUid, int result) {
			if (clUid != null && clUid.equals(uid)){
				ReconnectCache.setReconnectStatus(context, clUid, -1);
				// A failed model 2 login with result -13 or 8 stores status 2 for the gateway.
				if (SocketModelCahce.getModel(context, uid) == 2 && (result == -13 || result == 8)){
					GatewayDao gatewayDao = new GatewayDao(context);
					gatewayDao.updStatus(uid, 2);
				}
				reconnectResult(uid, result);
				// Waiting Reconnect instances for the same uid get this broadcast through
				// finishReceiver.
				Intent intent = new Intent("finish" + uid);
				intent.putExtra("uid", uid);
				intent.putExtra("result", result);
				BroadcastUtil.sendBroadcast(context, intent);
			}
		}
	}
	
	 private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context arg0, Intent arg1) {
	            // Unregisters itself on the first broadcast, so each waiting instance reports only
	            // once.
	            BroadcastUtil.unregisterBroadcast(finishReceiver, arg0);
	            String finishUid = arg1.getStringExtra("uid");
	            int result = arg1.getIntExtra("result",-1);
	            if (finishUid != null && finishUid.equals(uid)){
	            	reconnectResult(finishUid, result);
	                ReconnectCache.setReconnectStatus(context, finishUid, -1);
	            }
	        }
	    };
	
    public abstract void reconnectResult(String uid, int result);
}
