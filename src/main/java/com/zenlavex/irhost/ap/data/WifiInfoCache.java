/*
 * Keeps one SSID and network id pair in a private SharedPreferences file; each save overwrites the
 * previous pair.
 */
package com.zenlavex.irhost.ap.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 涉及到的ap手机的wifi缓存
 */
public class WifiInfoCache {

	private static final String KEY = "ap_wifi";
	private static final String KEY_SSID = "ssid";
	private static final String KEY_NETWORKID = "networkId";

	public static void save(Context context,String ssid,int networkId){
		// A null context or ssid saves nothing.
		if(context!=null&&ssid!=null){
			SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			if(editor!=null){
				editor.putString(KEY_SSID, ssid);
				editor.putInt(KEY_NETWORKID, networkId);
				// commit() writes synchronously on the calling thread.
				editor.commit();
			}
		}
	}

	public static String getSSID(Context context){
		String ret = null;
		SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		if(sp!=null){
			// Returns null when nothing has been saved.
			ret = sp.getString(KEY_SSID, null);
		}

		return ret;
	}

	public static int getNetworkId(Context context){
		int ret = -1;
		SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		if(sp!=null){
			// Returns -1 when nothing has been saved.
			ret = sp.getInt(KEY_NETWORKID, -1);
		}

		return ret;
	}
}
