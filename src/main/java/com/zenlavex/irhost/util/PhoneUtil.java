package com.zenlavex.irhost.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class PhoneUtil {

	/**
	 * dp to pixels on this screen, rounded.
	 */
	public static int dip2px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * {width, height} of the screen in pixels.
	 */
	public static int[] getScreenPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	public static String getVersionName(Context context) {
		return AppTool.getVersionName(context);
	}
}
