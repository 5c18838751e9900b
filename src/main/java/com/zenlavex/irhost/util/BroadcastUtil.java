/*
 * Thin wrappers around LocalBroadcastManager, so every broadcast stays inside the app process.
 * Senders build an Intent whose action is the routing key and attach extras under fixed keys:
 * "flag", "event", "uid", "receData" and "result". Receivers subscribe per action with
 * recBroadcast and must read those same keys. A receiver has to be unregistered through
 * unregisterBroadcast with the same context's manager to stop receiving.
 */
package com.zenlavex.irhost.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastUtil {

    /**
     * Registers the receiver for exactly one action; calling it again with another action adds a
     * separate registration.
     */
    public static void recBroadcast(BroadcastReceiver receiver, Context context, String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Any exception is swallowed, so unregistering a receiver that was never registered, or was
     * already removed, is silent.
     */
    public static void unregisterBroadcast(BroadcastReceiver receiver, Context context) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    public static void sendBroadcast(Context context, int flag, String action) {
        Intent toService_intent = new Intent(action);
        toService_intent.putExtra("flag", flag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(toService_intent);
    }

    /**
     * Received bytes travel under the extra key "receData", and receivers must use that exact
     * spelling.
     */
    public static void sendBroadcast(Context context, int flag, String action, byte[] recData) {
        Intent toService_intent = new Intent(action);
        toService_intent.putExtra("flag", flag);
        toService_intent.putExtra("receData", recData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(toService_intent);
    }

    public static void sendBroadcast(Context context, int flag, String action, String reUid, byte[] recData) {
        Intent toService_intent = new Intent(action);
        toService_intent.putExtra("uid", reUid);
        toService_intent.putExtra("flag", flag);
        toService_intent.putExtra("receData", recData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(toService_intent);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, int event, int flag, String action) {
        Intent toService_intent = new Intent(action);
        toService_intent.putExtra("event", event);
        toService_intent.putExtra("flag", flag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(toService_intent);
    }

    /**
     * The action is "finish" with the uid appended, so each receiver listens for one gateway only,
     * e.g. uid "A1" gives action "finishA1".
     */
    public static void sendFinishBroadcast(Context context, String uid, int result) {
        Intent toService_intent = new Intent("finish" + uid);
        toService_intent.putExtra("uid", uid);
        toService_intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(toService_intent);
    }

    public static void mBroadcast(Context context, int event, String action) {
        Intent toService_intent = new Intent(action);
        toService_intent.putExtra("event", event);
        LocalBroadcastManager.getInstance(context).sendBroadcast(toService_intent);
    }
}
