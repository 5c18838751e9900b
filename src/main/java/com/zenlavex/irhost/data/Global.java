/*
 * Persists one restart code in the "wiwo2" file and holds an in-memory map of device status shared
 * across the process.
 */
package com.zenlavex.irhost.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class Global {
    private static final String RESTART = "restart";

    public static void saveRestart(Context context, int restartCode) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(BaseCache.WIWO2, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(RESTART, restartCode);
            editor.commit();
        }
    }
    
    public static int getRestart(Context context) {
        // Returns 0 both when no code was saved and when the context is null.
        int restart = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(BaseCache.WIWO2, Context.MODE_PRIVATE);
            restart = sp.getInt(RESTART, 0);
        }
        return restart;
    }

    /**
     * 记录设备状态
     */
    public static Map<String, Integer> statusMap = new HashMap<>();
}
