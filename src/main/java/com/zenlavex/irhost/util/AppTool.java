/*
 * Static helpers for the app's lifecycle: own-package metadata lookups, parsing of device version
 * strings, membership checks against a set of TCP server addresses, restarting and full shutdown.
 * reStart brings the background MinaService back, resets the restart marker, starts the heartbeat
 * and then reconnects every stored gateway asynchronously. exitApp does the reverse: it logs out
 * of each gateway over UDP or TCP, marks the app as exiting, broadcasts shutdown actions, stops
 * the service and ends the process. The only shared state is the lazily filled sTcpIps set.
 */
package com.zenlavex.irhost.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.control.Reconnect;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.Global;
import com.zenlavex.irhost.data.ReconnectCache;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.data.UserInfoCache;
import com.zenlavex.irhost.mina.HeartbeetTask;
import com.zenlavex.irhost.mina.MinaService;

import java.util.HashSet;
import java.util.List;

public class AppTool {

    // Known server addresses reached over TCP
    private static HashSet<String> sTcpIps = new HashSet<String>();
    public static int phoneWidth;
    public static int phoneHeight;

    /**
     * Returns false for an empty host without touching the set. On first use with a non-empty host
     * it fills the set, then checks exact string membership.
     */
    public static boolean isTcpHost(String hostIp) {
        boolean tcpHost = false;
        if (!StringUtil.isEmpty(hostIp)) {
            // This unsynchronized emptiness test is rechecked inside the synchronized initTcpIp,
            // so concurrent first callers fill the set only once.
            if (sTcpIps.isEmpty()) {
                initTcpIp();
            }
            tcpHost = sTcpIps.contains(hostIp);
        }
        return tcpHost;
    }

    private static synchronized void initTcpIp() {
        if (sTcpIps.isEmpty()) {
            sTcpIps.add("203.0.113.1");
            sTcpIps.add("203.0.113.2");
            sTcpIps.add("203.0.113.3");
            sTcpIps.add("203.0.113.4");
            sTcpIps.add("203.0.113.5");
            // MinaService.tcpHost is read once, when the set is first filled. Later changes to
            // that field do not reach the set.
            sTcpIps.add(MinaService.tcpHost);
        }
    }

    /**
     * Looks up this app's own PackageInfo and returns its versionName.
     */
    public static String getVersionName(Context context) {
        String codeOrName = null;
        PackageManager pkManager = null;
        PackageInfo pkInfo = null;
        if (pkManager == null) {
            pkManager = context.getPackageManager();
        }
        if (pkInfo == null) {
            try {
                pkInfo = pkManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        codeOrName = pkInfo.versionName;
        return codeOrName;
    }


    /**
     * Returns the integer versionCode as a decimal string, e.g. 12 becomes "12".
     */
    public static String getAppVersionCode(Context context) {
        String codeOrName = null;
        PackageManager pkManager = null;
        PackageInfo pkInfo = null;
        if (pkManager == null) {
            pkManager = context.getPackageManager();
        }
        if (pkInfo == null) {
            try {
                pkInfo = pkManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        codeOrName = pkInfo.versionCode + "";
        return codeOrName;
    }

    /**
     * Same lookup as getVersionName, but returns "0" when the package lookup failed and pkInfo
     * stayed null.
     */
    public static String getAppVersionName(Context context) {
        String codeOrName = null;
        PackageManager pkManager = null;
        PackageInfo pkInfo = null;
        if (pkManager == null) {
            pkManager = context.getPackageManager();
        }
        if (pkInfo == null) {
            try {
                pkInfo = pkManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        codeOrName = pkInfo != null ? pkInfo.versionName : "0";
        return codeOrName;
    }


    /**
     * Returns the app's display label, loaded through the PackageManager and cast to String.
     */
    public static String getAppName(Context context) {
        String codeOrName = null;
        PackageManager pkManager = null;
        ApplicationInfo appInfo = null;
        if (pkManager == null) {
            pkManager = context.getPackageManager();
        }
        if (appInfo == null) {
            try {
                appInfo = pkManager.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        codeOrName = (String) appInfo.loadLabel(pkManager);
        return codeOrName;
    }

    /**
     * Returns the class name of the top activity in the most recent running task, taken from a
     * one-element getRunningTasks result.
     */
    public static String obtainTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
        String topActivity = runningTaskInfo.topActivity.getClassName();
        return topActivity;
    }

    // 返回中控类型
    public static int obtainProduct(String deviceVersion) {
        // Maps the first three letters, ignoring case, to a product code: "soc" gives 0, "ird"
        // gives 1, "rfg" gives 2, and anything else gives -1. A null, empty, or trimmed string of
        // three characters or fewer also gives -1. For example, " IRD105 " is trimmed, lowered and
        // cut to "ird", giving 1.
        int product = -1;
        if (deviceVersion != null && deviceVersion.length() > 0) {
            deviceVersion = deviceVersion.trim();
            if (deviceVersion.length() > 3) {
                deviceVersion = deviceVersion.toLowerCase();
                deviceVersion = deviceVersion.substring(0, 3);
                if ("soc".equals(deviceVersion)) {
                    product = 0;
                } else if ("ird".equals(deviceVersion)) {
                    product = 1;
                } else if ("rfg".equals(deviceVersion)) {
                    product = 2;
                }
            }
        } else {
            product = -1;
        }
        return product;
    }

    /**
     * Parses everything after the first three characters as an int, once the trimmed string has at
     * least six characters, e.g. "IRD105" gives 105. Shorter strings and null give 0.
     */
    public static int getDeviceVersion(String deviceVersion) {
        int version = 0;
        if (deviceVersion != null) {
            deviceVersion = deviceVersion.trim();
            if (deviceVersion.length() >= 6) {
                deviceVersion = deviceVersion.substring(3);
                version = Integer.valueOf(deviceVersion).intValue();
            }
        }
        return version;
    }


    /**
     * Relaunches the app through its own launch intent with FLAG_ACTIVITY_CLEAR_TOP, then finishes
     * the calling activity.
     */
    public static void reStartApp(Activity activity) {
        Intent i = activity
                .getBaseContext()
                .getPackageManager()
                .getLaunchIntentForPackage(
                        activity.getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        activity.finish();
    }

    /**
     * Does nothing for a null context. The steps run in this order: start MinaService, save
     * restart value 0, start the heartbeat with argument 1, then queue reconnects with switchTcp
     * set to true.
     */
    public static void reStart(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, MinaService.class);
            context.startService(intent);
            Global.saveRestart(context, 0);
            new HeartbeetTask().startHb(context, 1);
            reconnect(context, true);

        }
    }

    /**
     * Reads all stored gateways on a background thread. Back on the main thread, it sets each
     * gateway's reconnect status to -1 before starting that gateway's reconnect with a callback
     * that ignores the result.
     */
    private static void reconnect(final Context context, final boolean switchTcp) {
        new AsyncTask<Void, Void, List<Gateway>>() {

            @Override
            protected List<Gateway> doInBackground(Void... params) {
                return new GatewayDao(context).queryallGateways();
            }

            @Override
            protected void onPostExecute(List<Gateway> result) {
                // An empty gateway list does nothing; null entries in the list are skipped.
                if (result.size() > 0) {
                    for (Gateway gateway : result) {
                        if (gateway != null) {
                            ReconnectCache.setReconnectStatus(context, gateway.getUid(), -1);
                            Reconnect reconnect = new Reconnect() {
                                @Override
                                public void reconnectResult(String reconnectUid, int result) {

                                }
                            };
                            reconnect.reconnect(context, gateway.getUid(), switchTcp);
                        }
                    }
                    return;
                }
            }
        }.execute();

    }

    public static boolean isMinaServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MinaService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing for a null context. Logout commands are sent only when NetUtil.checkNet does
     * not return -1. The UDP logout is used when checkNet returns 1 and the gateway's socket model
     * is not 2; every other case sends a TCP logout carrying the current session id.
     */
    public static void exitApp(Context context) {
        if (context != null) {
            UserInfoCache.exit(context);
            int model = NetUtil.checkNet(context);
            if (model != -1) {
                byte[] cmd = null;
                int sessionId = IrHostApp.getInstance().getSessionId(context);
                List<Gateway> gateways = new GatewayDao(context).queryallGateways();
                for (Gateway gateway : gateways) {
                    String uid = gateway.getUid();
                    if (model == 1 && SocketModelCahce.getModel(context, uid) != 2) {
                        cmd = CmdUtil.getUdpLogoutCmd(uid);
                    } else {
                        cmd = CmdUtil.getTcpLogoutCmd(sessionId);
                    }
                    MinaService.mSend(context, cmd, uid);
                }
            }
            // The exit flag and broadcasts go out before the service is stopped. System.exit(0)
            // then ends the process, so nothing after this method runs.
            IrHostApp.getInstance().setExitApp(true);
            BroadcastUtil.sendBroadcast(context, 0, "exit");
            BroadcastUtil.sendBroadcast(context, 258, "Load");
            BroadcastUtil.sendBroadcast(context, 258, "ReceiveThread");
            Intent intent = new Intent(context, MinaService.class);
            context.stopService(intent);
            System.exit(0);
        }
    }


}
