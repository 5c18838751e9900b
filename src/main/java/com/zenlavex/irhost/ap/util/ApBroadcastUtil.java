package com.zenlavex.irhost.ap.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.irhost.util.BroadcastUtil;

/**
 * Local broadcasts of the AP setup. Each command has its own action, so a reply reaches only the
 * receiver of the step that sent it.
 */
public class ApBroadcastUtil {

    public static void recBroadcast(BroadcastReceiver receiver, Context context, String action) {
        BroadcastUtil.recBroadcast(receiver, context, action);
    }

    public static void unregisterBroadcast(BroadcastReceiver receiver, Context context) {
        BroadcastUtil.unregisterBroadcast(receiver, context);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        BroadcastUtil.sendBroadcast(context, intent);
    }

    /**
     * The action is named by the command up to its '=', so a template ("AT+WSSSID=%s\r\n") and the
     * command made from it ("AT+WSSSID=Home\r\n") share one action: "ap_AT+WSSSID".
     */
    public static String getAction(String command) {
        int end = command.indexOf('=');
        return "ap_" + (end < 0 ? command.trim() : command.substring(0, end));
    }
}
