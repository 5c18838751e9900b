/*
 * Reacts to connectivity broadcasts by notifying screens and reconnecting every stored gateway.
 * Each onReceive that sees a network posts message 252 at once and RECONNECT_WHAT after 2.5 s,
 * unless one is already pending. The handler skips the very first message it gets. For later ones
 * it notifies the config screen (activity flag 7) or ApActivity (flag 14, Wi-Fi state 1). Message
 * 252 also refreshes the SSID when the state is 1 and starts a Reconnect with switchTcp true for
 * each gateway uid.
 */
package com.zenlavex.irhost.mina;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.zenlavex.irhost.ApActivity;
import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.constants.Constant;
import com.zenlavex.irhost.control.Reconnect;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.NetUtil;

import java.util.List;

public class NetReceiver extends BroadcastReceiver {

	private Context context;
	public static final String TAG = "NetReceiver";
	/**
	 * Set in the constructor so that exactly one handled message after construction is ignored.
	 */
	private boolean isFirstReceive;
	private static final int RECONNECT_WHAT = 2;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFirstReceive) {
				isFirstReceive = false;
			} else {
				if (context != null) {
					int state = NetUtil.checkNet(context);
					if (state != -1) {
						if(IrHostApp.getInstance().getActivityFlag() == 7){
							Intent inte = new Intent(Constant.config_action);
							inte.putExtra("flag",254);
							LocalBroadcastManager.getInstance(context).sendBroadcast(inte);
						}else if(IrHostApp.getInstance().getActivityFlag() == 14){
							if(NetUtil.checkNet(context)==1){
								BroadcastUtil.sendBroadcast(context, 14 , ApActivity.TAG);
							}
						}
						// RECONNECT_WHAT only runs the screen notifications above; reconnecting
						// happens on 252.
						if (msg.what == 252) {
							state = NetUtil.checkNet(context);
							if (state == 1) {
								new NetUtil(context).getCurrentSSID();
							}
							reconnect(true);
						}
					}
				}
			}

		}
	};

	public NetReceiver(Context con) {
		this.context = con;
		isFirstReceive = true;
	}

	@Override
	public void onReceive(Context con, Intent intent) {
		context = con;
		int state = NetUtil.checkNet(con);
		// Only the delayed message is checked, so a burst of broadcasts within 2.5 s yields one
		// 252 and one RECONNECT_WHAT; state -1 means no network.
		if (mHandler != null && state != -1 && !mHandler.hasMessages(2)) {
			mHandler.sendEmptyMessage(252);
			mHandler.sendEmptyMessageDelayed(RECONNECT_WHAT, 2500);
		}

	}

	private void reconnect(final boolean switchTcp) {
		new AsyncTask<Void, Void, List<Gateway>>() {

			@Override
			protected List<Gateway> doInBackground(Void... params) {
				GatewayDao dao = new GatewayDao(NetReceiver.this.context);
				List<Gateway> gtList = dao.queryallGateways();
				return gtList;
			}

			// Runs on the main thread; reconnectResult is empty, so outcomes are not acted on
			// here.
			protected void onPostExecute(List<Gateway> result) {
				if (result.size() > 0) {
					for (Gateway gt : result) {
						if (gt != null) {
							new Reconnect() {
								@Override
								public void reconnectResult(String uid, int result) {
								}
							}.reconnect(context, gt.getUid(), switchTcp);
						}
					}
				}
			}
		}.execute();
	}

}
