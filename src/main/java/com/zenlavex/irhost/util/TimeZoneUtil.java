/*
 * Stores time-zone settings in the private SharedPreferences file "TimeZone": a zone id string and
 * integers under DST, timeZonedecimal, timeZoneInt and position. Each save opens the file, writes
 * one key and commits. Each getter reads the same key with its own fixed default. A save and its
 * getter must use the same key string, or the getter falls back to its default.
 */
package com.zenlavex.irhost.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TimeZoneUtil {

	private static final String TAG = TimeZoneUtil.class.getSimpleName();

	public TimeZoneUtil() {
	}

	public static void saveTzId(Context context, String tzId) {
        SharedPreferences sp = context.getSharedPreferences("TimeZone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("tzId", tzId);
        // commit writes to disk on the calling thread before returning; its boolean result is not
        // checked.
        editor.commit();
	}

    public static void saveDST(Context context, int DST) {
        SharedPreferences sp = context.getSharedPreferences("TimeZone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("DST", DST);
        editor.commit();
    }

	public static void saveTimeZoneDecimal(Context context, int timeZonedecimal) {
        SharedPreferences sp = context.getSharedPreferences("TimeZone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("timeZonedecimal", timeZonedecimal);
        editor.commit();
	}

	public static void saveTimeZoneInt(Context context, int timeZoneInt) {
        SharedPreferences sp = context.getSharedPreferences("TimeZone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("timeZoneInt", timeZoneInt);
        editor.commit();
	}

	public static void savePosition(Context context, int position) {
        SharedPreferences sp = context.getSharedPreferences("TimeZone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("position", position);
        editor.commit();
	}

	public static String getTzId(Context context) {
        // Gives "" when no id has been saved.
        return context.getSharedPreferences("TimeZone", Context.MODE_PRIVATE).getString("tzId", "");
	}

    public static int getDST(Context context) {
        // Gives 1 when DST was never saved.
        return context.getSharedPreferences("TimeZone", Context.MODE_PRIVATE).getInt("DST", 1);
    }

	public static int getTimeZonedecimal(Context context) {
        // Gives -1 when nothing has been saved.
        return context.getSharedPreferences("TimeZone", Context.MODE_PRIVATE).getInt("timeZonedecimal", -1);
	}

	public static int getTimeZoneInt(Context context) {
        // Gives -13 when nothing has been saved.
        return context.getSharedPreferences("TimeZone", Context.MODE_PRIVATE).getInt("timeZoneInt", -13);
	}

	public static int getPosition(Context context) {
        // Gives 0 when nothing has been saved.
        return context.getSharedPreferences("TimeZone", Context.MODE_PRIVATE).getInt("position", 0);
	}
}
