/*
 * On screen-on, when NetUtil.checkNet returns anything but -1, it loads every stored gateway in an
 * AsyncTask and starts a fresh Reconnect for each gateway uid, ignoring the reported result.
 * Screen-off is accepted but does nothing.
 */
package com.zenlavex.irhost.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.control.Reconnect;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.util.NetUtil;

import java.util.List;

public class ScreenBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "ScreenBroadcastReceiver";

	public ScreenBroadcastReceiver() {

	}

	/**
	 * Android delivers screen on and off broadcasts only to receivers registered in code, not to
	 * ones declared in the manifest.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (NetUtil.checkNet(context) != -1) {
				reconnect(context);
			}

		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
		}

	}

	private void reconnect(final Context context) {
		// The gateway query runs on a worker thread in doInBackground, while onPostExecute, and so
		// every reconnect call, runs back on the main thread.
		new AsyncTask<Void, Void, List<Gateway>>() {
			@Override
			protected List<Gateway> doInBackground(Void... arg0) {
				return new GatewayDao(context).queryallGateways();
			}

			@Override
			protected void onPostExecute(final List<Gateway> result) {
				for (Gateway gateway : result) {
					new Reconnect() {

						@Override
						public void reconnectResult(String reconnectUid,
								final int result) {

						}

					}.reconnect(context, gateway.getUid(), true);
				}
			}
		}.execute();
	}
}
