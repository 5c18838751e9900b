/*
 * Remembers, for each uid, whether a device is reached over UDP or TCP. The choice lives in a
 * "wiwo" preferences file keyed directly by the uid, and UDP is the default.
 */
package com.zenlavex.irhost.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.util.NetUtil;

import java.util.List;

public class SocketModelCahce {

	private static final String TAG = SocketModelCahce.class.getSimpleName();

	public static final int UDP = 1;

	public static final int TCP = 2;

	public static void saveModel(Context context, String uid, int model) {
		SharedPreferences sp = context.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(uid, model);
		edit.commit();
	}
	
	/**
	 * The batch forms put every uid into one editor and commit once, so the entries land together.
	 * A null array, list or context throws.
	 */
	public static void saveModels(Context context, String[] uids, int model) {
		SharedPreferences sp = context.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		for (String uid : uids) {
			edit.putInt(uid, model);
		}
		edit.commit();
	}
	
	public static void saveModels(Context context, List<Gateway> sockets, int model) {
		SharedPreferences sp = context.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		for (Gateway socket : sockets) {
			edit.putInt(socket.getUid(), model);
		}
		edit.commit();
	}

	public static int getModel(Context context, String uid) {
		// With a null context or uid, the answer is UDP without touching storage.
		int model = UDP;
		if (context != null && uid != null) {
			SharedPreferences sp = context.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
			if (sp == null) {
				// When no preferences object is available, the network type decides: any value
				// other than 1 selects TCP.
				int netType = NetUtil.checkNet(context);
				if (netType != 1) {
					model = TCP;
				}
			} else {
				model = sp.getInt(uid, UDP);
			}
		}
		return model;
	}
}
