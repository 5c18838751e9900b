/*
 * Classifies an app start as fresh install, upgrade or normal by comparing the running package's
 * version code with the one saved in the "zenlavex_wiwo" preferences file. checkAppStartType only
 * reads that value, so it changes only when saveAppVersion runs. Until the first saveAppVersion
 * call, every start reports APP_INSTALL.
 */
package com.zenlavex.irhost.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenlavex.irhost.util.LogUtil;

/**
 * Remembers the installed version code so a start can be classed as fresh install, upgrade or
 * normal. It uses its own "zenlavex_wiwo" file, so clearing wiwo2 leaves it intact.
 */
public class AppCache {
	
	private static final String TAG = AppCache.class.getSimpleName();

	/**
	 * Returned when the stored and current codes match, and also as the fallback when the context
	 * is null or the package lookup fails.
	 */
	public static final int APP_NORMAL = 0;

	public static final int APP_UPDATE = 1;

	public static final int APP_INSTALL = 2;

	private static final String KEY = "zenlavex_wiwo";
	private static final String VERSION_CODE = "versionCode";

	/**
	 * Writes the current version code with a synchronous commit. A null context or a failed
	 * package lookup leaves the stored value unchanged.
	 */
	public static void saveAppVersion(Context context) {
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
				if (packageInfo != null) {
					int curVersionCode = packageInfo.versionCode;
					LogUtil.d(TAG, "saveAppVersion()-curVersionCode:" + curVersionCode);
					SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt(VERSION_CODE, curVersionCode);
					editor.commit();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static int checkAppStartType(Context context) {
		int startType = APP_NORMAL;
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
				if (packageInfo != null) {
					int curVersionCode = packageInfo.versionCode;
					SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
					// A missing key reads as 0. For example, stored 5 with current 6 gives
					// APP_UPDATE, and stored 6 with current 6 stays APP_NORMAL.
					int versionCode = sp.getInt(VERSION_CODE, 0);
					LogUtil.d(TAG, "checkAppStartType()-curVersionCode:" + curVersionCode + ",versionCode:" + versionCode);
					if (versionCode == 0) {// 全新安装
						// 如果过去的版本号versionCode为0，则是全新安装，否则是升级
						startType = APP_INSTALL;
					} else if (versionCode != curVersionCode) {
						startType = APP_UPDATE;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return startType;
	}
}
