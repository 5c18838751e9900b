/*
 * Checks a server-hosted XML descriptor for a newer app version and offers the user a download.
 * checkVersionUpdae runs checkVersion on a background AsyncTask. checkVersion fetches and parses
 * the descriptor into the static mHashMap and compares its "version" entry with the installed
 * versionCode, recording both in Global. When the server version is higher, onPostExecute calls
 * showDownloadDialog on the main thread, which reads the message text from that same map. Because
 * of this shared map, showDownloadDialog depends on a successful checkVersion having run first;
 * accepting the dialog starts a ThreadDownLoad.
 */
package com.zenlavex.irhost.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.smartcontrol.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class UpdateApkManager {

    /**
     * Static, so the parsed descriptor outlives any one manager instance. checkVersion writes it
     * and showDownloadDialog reads it; it stays null until a fetch succeeds.
     */
    static HashMap<String, String> mHashMap = null;

    private Context context;

    private final String TAG = "UpdateApkManager";
    private Resources resources;

    public UpdateApkManager(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    public void showDownloadDialog() {
        String msg;
        // Picks the text by language: when the R.string.en resource reads "cn" it uses "message";
        // otherwise it uses "message_en", falling back to "message" when that entry is missing or
        // empty.
        if (context.getString(R.string.en).equals("cn")) {
            msg = mHashMap.get("message");
        } else {
            msg = mHashMap.get("message_en");
            if (msg == null || msg.length() == 0) {
                msg = mHashMap.get("message");
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(resources.getString(R.string.version_update)).setMessage(msg)
                .setPositiveButton(resources.getString(R.string.update_now),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ThreadDownLoad downLoad = new ThreadDownLoad(context);
                                downLoad.start();
                            }
                        })
                .setNegativeButton(resources.getString(R.string.latter_update),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
        // The dialog is shown unless the "setting" preference "downloadFlag" exists and equals 2.
        // A missing key, any other value, or an exception while reading the preference all lead to
        // the dialog being shown.
        final Dialog noticeDialog = builder.create();
        try {
            if (context.getSharedPreferences("setting",
                    Context.MODE_PRIVATE).contains("downloadFlag")) {
                if (context
                        .getSharedPreferences("setting",
                                Context.MODE_PRIVATE).getInt("downloadFlag", -1) == 2) {
                    noticeDialog.cancel();
                } else {
                    noticeDialog.show();
                }
            } else {
                noticeDialog.show();
            }
        } catch (Exception e) {
            noticeDialog.show();
        }

    }

    /**
     * Returns at once. The network check runs off the main thread, and the dialog is raised on the
     * main thread through onPostExecute.
     */
    public void checkVersionUpdae() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... arg0) {
                return checkVersion();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result != null && result) {
                    showDownloadDialog();
                }
            }
        }.execute();

    }


    /**
     * Returns true only when the server version is strictly greater than the installed
     * versionCode, e.g. local 12 with server "13" gives true, while 13 and "13" gives false. Any
     * exception during lookup or fetch returns false, and mHashMap is then not reassigned. This
     * method does network I/O, so it must not run on the main thread.
     */
    public boolean checkVersion() {
        boolean flag = false;
        try {
            Global.localVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
            // The base URL comes from the "irhost.update" system property when that is set,
            // otherwise from the built-in default, and the fixed descriptor path is appended to
            // it.
            String versionxmlUrl = System.getProperty("irhost.update", "http://updates.example") + "/software/android/smartControl.xml";
            URL myurl = new URL(versionxmlUrl);
            HttpURLConnection conn = (HttpURLConnection) myurl
                    .openConnection();
            try {
                conn.setRequestProperty("contentType", "GBK");
                conn.setDoInput(true);
                conn.connect();
                InputStream inStream = conn.getInputStream();
                // The nested finally blocks close the stream and then disconnect, even when
                // parsing throws.
                try {
                    ParseXmlService service = new ParseXmlService();
                    mHashMap = service.parseXml(inStream);
                    LogUtil.i( TAG, "checkVersion()-mHashMap:" + mHashMap );
                } finally {
                    inStream.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Global is updated only when the map holds a non-null "version" entry. Otherwise the
        // method returns false.
        if (mHashMap != null && mHashMap.containsKey("version") && mHashMap.get("version") != null) {
            Global.serverVersion = Integer.valueOf(mHashMap
                    .get("version"));
            if (Global.localVersion < Global.serverVersion)
                flag = true;
        }
        return flag;
    }

}
