/*
 * Keeps one integer session id in the "wiwo2" file, so clearing that file through ReconnectCache
 * also drops it.
 */
package com.zenlavex.irhost.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionIdCache {
	
	private static final String TAG = SessionIdCache.class.getSimpleName();

	private static final String SESSIONID = "sessionId";

	public static void saveSessionId(Context context, int sessionId) {// 缓存sessionid
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(BaseCache.WIWO2, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(SESSIONID, sessionId);
			// The commit writes synchronously, so a getSessionId call after this returns sees the
			// new value.
			editor.commit();
		}
	}
	
	public static int getSessionId(Context context) {
		// 0 stands both for an unsaved id and for a null context.
		int sessionId = 0;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(BaseCache.WIWO2, Context.MODE_PRIVATE);
			sessionId = sp.getInt(SESSIONID, 0);
		}
		return sessionId;
	}
}
