/*
 * Records a reconnect state for each uid in the "wiwo2" file, under the key "reconnect" plus the
 * uid, and reads FREE when none is stored.
 */
package com.zenlavex.irhost.data;

import android.content.Context;
import android.content.SharedPreferences;

public class ReconnectCache {

	private static final String TAG = SocketModelCahce.class.getSimpleName();
	private static final String KEY = "reconnect";
	/**
	 * 重连udp
	 * */
	public static final int RECONNECTING_UDP = 0;
	/**
	 * 重连tcp
	 * */
	public static final int RECONNECTING_TCP = 1;
	public static final int FREE = -1;

	/**
	 * Shares the class monitor with getModel and isReconnecting, while clearReconnectStatus runs
	 * without it.
	 */
	public synchronized static void setReconnectStatus(Context context,
			String uid, int status) {
		SharedPreferences sp = context.getSharedPreferences(BaseCache.WIWO2,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(KEY + uid, status);
		edit.commit();
	}

	public synchronized static int getModel(Context context, String uid) {
		SharedPreferences sp = context.getSharedPreferences(BaseCache.WIWO2,
				Context.MODE_PRIVATE);
		int reconnectStatus = sp.getInt(KEY + uid, FREE);
		return reconnectStatus;
	}

	/**
	 * 获取当前重连状态
	 * */
	public synchronized static boolean isReconnecting(Context context,
			String uid) {
		// RECONNECTING_UDP and FREE both yield false; only RECONNECTING_TCP counts as
		// reconnecting.
		return getModel(context, uid) == RECONNECTING_TCP;
	}

	/**
	 * 清空上次记录模式
	 * */
	public static void clearReconnectStatus(final Context context) {
		// The clear empties the whole "wiwo2" file, including the session id, restart code and
		// saved commands, not only the reconnect keys. It runs on a new thread, so it may finish
		// after this method returns.
		if (context != null) {
			new Thread() {
				public void run() {
					SharedPreferences sp = context.getSharedPreferences(BaseCache.WIWO2,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.clear();
					edit.commit();
				};
			}.start();
		}
	}
}
