package com.zenlavex.irhost.util;

import android.util.Log;

import com.zenlavex.irhost.constants.Constant;

/**
 * android.util.Log behind the Constant.isDebug switch: nothing is logged while it is false.
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		if (Constant.isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Constant.isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (Constant.isDebug) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (Constant.isDebug) {
			Log.e(tag, msg);
		}
	}
}
