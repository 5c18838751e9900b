/*
 * Hands the shared "wiwo2" preferences file and its editor to subclasses, returning null for a
 * null context. Both lookups lock on the "cache" string literal, which, being interned, is the
 * same monitor for any code synchronizing on that literal.
 */
package com.zenlavex.irhost.data;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseCache {
	protected static final String CACHE_LOCK = "cache";
	protected static final String WIWO2 = "wiwo2";

	protected static SharedPreferences getSharedPreferences(Context context) {
		SharedPreferences sp = null;
		if (context == null) {
			return sp;
		}
		synchronized (CACHE_LOCK) {
			sp = context.getSharedPreferences(WIWO2, Context.MODE_PRIVATE);
			return sp;
		}
	}

	protected static SharedPreferences.Editor getEditor(Context context) {
		SharedPreferences.Editor edit = null;
		if (context == null) {
			return edit;
		}
		synchronized (CACHE_LOCK) {
			SharedPreferences sp = context.getSharedPreferences(WIWO2, Context.MODE_PRIVATE);
			edit = sp.edit();
			return edit;
		}
	}
}
