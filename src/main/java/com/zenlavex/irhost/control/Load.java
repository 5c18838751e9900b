/*
 * Reads every stored gateway on a background thread, then on the main thread either counts all of
 * them as finished at once when there is no network, or starts a reconnect for each one with a 50
 * ms pause between them. A reconnect that fails counts its gateway as finished straight away. A
 * successful reconnect first posts a read of table 1, and that read's result is what counts.
 * Counting goes through addOne. When finishCount reaches the gateway count, isFinishLoad sets the
 * static isFinish flag, sends a broadcast and calls the onLoadFinish hook.
 */
package com.zenlavex.irhost.control;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.Global;
import com.zenlavex.irhost.data.ReconnectCache;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.smartcontrol.R;

import java.util.List;

public class Load {
	private static final String TAG = "Load";
	/**
	 * Static, so it is shared by every Load instance and can be read without a reference to the
	 * running loader.
	 */
	public static boolean isFinish = false;
	/**
	 * Number of gateways whose load has ended; compared with gateways.size() to detect completion.
	 */
	private int finishCount = 0;
	private List<Gateway> gateways;
	private Context context;
	private Handler mHandler;

	public Load(Context context) {
		this.context = context;
		mHandler = new Handler();
	}

	public void load() {
		// Both values are reset before the task starts, so a second call to load counts from zero
		// again.
		isFinish = false;
		finishCount = 0;
		new StartLoad().execute();
	}

	private boolean isFinishLoad() {
		LogUtil.d(TAG, "isFinishLoad()");
		// gateways stays null until doInBackground returns. With an empty list, size 0 equals
		// finishCount 0, so the load finishes immediately.
		if (gateways != null && gateways.size() == finishCount) {
			isFinish = true;
			BroadcastUtil.sendBroadcast(context, -1, TAG);
			onLoadFinish(true);
			LogUtil.i(TAG, "isFinishLoad()-load finish");
			return true;
		}
		return false;
	}

	private class StartLoad extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			gateways = new GatewayDao(context).queryallGateways();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (gateways.size() > 0) {
				int netStatus = NetUtil.checkNet(context);
				// A status of -1 is treated as no connection: every gateway is counted as finished
				// at once, without any reconnect.
				if (netStatus == -1) {
					ToastUtil.show(context, mHandler, R.string.net_not_connect, 1);
					finishCount = gateways.size();
					isFinishLoad();
				} else {
					for (Gateway gateway : gateways) {
						String uid = gateway.getUid();
						// Reconnect status is reset to -1 before each attempt; finishAction sets
						// it back to -1 when the attempt ends.
						ReconnectCache.setReconnectStatus(context, uid, -1);
						new ReconnectAction().reconnect(context, uid, true);
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					}
				}
			} else {
				isFinishLoad();
			}
		}
	}

	private class ReconnectAction extends Reconnect {

		@Override
		public void reconnectResult(final String reconnectUid, int result) {
			// Any nonzero result ends this gateway's load here. A result of 0 is counted later,
			// once the table read reports back.
			if (result != 0) {
				addOne(reconnectUid);
				finishAction(reconnectUid, result);
			}
			// For results -12, -13 and 8, a gateway whose socket model is 2 gets status 2 in the
			// database and its model saved as 1.
			if (result == -12 || result == -13 || result == 8) {
				int model = SocketModelCahce.getModel(Load.this.context, reconnectUid);
				if (model == 2) {
					GatewayDao gatewayDao = new GatewayDao(Load.this.context);
					gatewayDao.updStatus(reconnectUid, 2);
					SocketModelCahce.saveModel(Load.this.context, reconnectUid, 1);
				}
			} else if (result == 0) {
				if (Global.statusMap != null) {
					Global.statusMap.put(reconnectUid, 3);
				}
				// The handler was created in the constructor, so the table read starts on that
				// thread's looper instead of the callback's thread.
				Load.this.mHandler.post(new Runnable() {
					@Override
					public void run() {
						int[] tableNos = { 1 };
						new ReadTable().read(Load.this.context, tableNos, reconnectUid, "");
					}
				});
			}
		}

	}

	private class ReadTable extends RtControl {

		@Override
		public void rtResult(String uid, int result) {
			// A result with a null or empty uid is ignored and never counted, so it does not move
			// the load toward completion.
			if (uid != null && uid.length() > 0) {
				finishAction(uid, result);
				addOne(uid);
				// Results 0 and 255 move the gateway from status 3, set after the reconnect, to
				// status 4.
				if (result == 0 || result == 255) {
					if (Global.statusMap != null) {
						Global.statusMap.put(uid, 4);
					}
				}
			}
		}
	}

	/**
	 * Clears the gateway's reconnect status. The per-gateway finish broadcast is sent only when
	 * LoadActivity is not the top activity.
	 */
	private void finishAction(String uid, int result) {
		ReconnectCache.setReconnectStatus(context, uid, -1);
		String activityPacket = AppTool.obtainTopActivity(context);
		if (!"com.zenlavex.irhost.LoadActivity".equals(activityPacket)) {
			// 255 is reported to listeners as success
			if (result == 255) {
				result = 0;
			}
			BroadcastUtil.sendFinishBroadcast(context, uid, result);
		}
	}

	/**
	 * Synchronized so that the increment and the completion check happen together under the
	 * instance lock.
	 */
	private synchronized void addOne(String uid) {
		finishCount++;
		isFinishLoad();
	}

	/**
	 * Hook called with true once every gateway has finished; the default does nothing, so callers
	 * override it.
	 */
	public void onLoadFinish(boolean isFinish) {
	}

}
