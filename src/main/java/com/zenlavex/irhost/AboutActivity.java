/*
 * Shows the app name and version, and checks on request whether a newer build exists. A tap on the
 * check button shows a full-screen progress popup, arms a 10-second timeout message on the
 * main-thread handler and starts UpdateThread, which runs UpdateApkManager.checkVersion off the
 * main thread. The thread clears the pending timeout and posts a result code. The handler acts on
 * whichever code arrives first and closes the popup. The popup's dismiss listener then removes
 * every pending code, so a late result or timeout does nothing.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.irhost.update.UpdateApkManager;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.smartcontrol.R;

public class AboutActivity extends Activity {

    private static final String TAG = "AboutActivity";

    private PopupWindow progress_popup;
    /**
     * The three codes are the what values UpdateThread and the timeout post to handler. They only
     * need to differ from one another.
     */
    private final int needUpdatemsg = 1;
    private final int notNeedUpdatemsg = 2;
    private final int checkUpdateTimeOutMsg = 3;

    private UpdateApkManager apkManager;

    /**
     * Delay in milliseconds for the timeout message: 10000 ms is 10 seconds after the tap.
     */
    private final int checkUpdateTimeOut = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        TextView app_name_tv = (TextView) findViewById(R.id.app_name_tv);
        // The label and the name are joined with no separator, so any spacing has to come from the
        // string resources.
        String name = getString(R.string.soft_name) + getString(R.string.app_name);
        app_name_tv.setText(name);

        TextView version_tv = (TextView) findViewById(R.id.version_tv);
        String version = getString(R.string.soft_version) + AppTool.getAppVersionName(this);
        version_tv.setText(version);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change restarts the whole app through AppTool instead of rebuilding
        // this screen.
        AppTool.reStartApp(this);
    }

    public void wiwoService(View v) {
        System.out.println("wiwoService()");
    }

    public void checkUpdate(View v) {
        System.out.println("checkUpdate()");
        // With no network (checkNet gives -1) only a toast is shown: no popup, timeout or thread
        // is started.
        if (NetUtil.checkNet(this) == -1) {// 没有网络
            ToastUtil.showToast(this, R.string.net_not_connect);
        } else {
            VibratorUtil.setVirbrator(this);
            View progress_view = LayoutInflater.from(this).inflate(
                    R.layout.progress_popup, null);
            progress_popup = null;
            // A new popup is built on each tap; -1 for width and height is
            // ViewGroup.LayoutParams.MATCH_PARENT, so it covers the screen.
            progress_popup = new PopupWindow(progress_view, -1, -1);
            PopupWindowUtil.initPopup(progress_popup, this);
            progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);

            progress_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing all three codes here means a result or timeout that arrives after
                    // the popup is closed does nothing.
                    handler.removeMessages(needUpdatemsg);
                    handler.removeMessages(notNeedUpdatemsg);
                    handler.removeMessages(checkUpdateTimeOutMsg);
                }
            });


            // The manager is built on the first tap and reused by later taps and by every
            // UpdateThread.
            if (apkManager == null) {
                apkManager = new UpdateApkManager(this);
            }
            // Removing the old timeout first leaves one pending timeout, counted from the latest
            // tap.
            handler.removeMessages(checkUpdateTimeOutMsg);
            handler.sendEmptyMessageDelayed(checkUpdateTimeOutMsg, checkUpdateTimeOut);

            // Each tap starts its own thread; handler is bound to the main looper, so results come
            // back on the UI thread.
            new UpdateThread().start();
        }
    }

    /**
     * 检查更新的线程
     */
    private final class UpdateThread extends Thread {

        @Override
        public void run() {
            try {
                LogUtil.d("DEBUG", "检查更新的线程");
                // If checkVersion throws, no result is posted and the catch only prints the trace;
                // the armed timeout then closes the popup after 10 s.
                if (apkManager.checkVersion()) {// 可以更新
                    handler.removeMessages(needUpdatemsg);
                    handler.removeMessages(checkUpdateTimeOutMsg);
                    handler.sendEmptyMessage(needUpdatemsg);
                } else {// 不可以更新
                    handler.removeMessages(checkUpdateTimeOutMsg);
                    handler.removeMessages(notNeedUpdatemsg);
                    handler.sendEmptyMessage(notNeedUpdatemsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查更新的handler
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == needUpdatemsg) {// 有新版本，需要升级
                LogUtil.i(TAG, "有新版本，需要升级");
                handler.removeMessages(checkUpdateTimeOutMsg);
                handler.removeMessages(needUpdatemsg);
                // The update flow runs on the main thread before the progress popup is closed.
                apkManager.checkVersionUpdae();
                PopupWindowUtil.disPopup(progress_popup);
            } else if (msg.what == notNeedUpdatemsg) {
                handler.removeMessages(notNeedUpdatemsg);
                handler.removeMessages(checkUpdateTimeOutMsg);
                // 取消更新对话框
                PopupWindowUtil.disPopup(progress_popup);
                LogUtil.w(TAG, "不需要升级，消失对话框");
                ToastUtil.showToast(AboutActivity.this, R.string.notNeedUpdate);
            } else if (msg.what == checkUpdateTimeOutMsg) {
                handler.removeMessages(checkUpdateTimeOutMsg);
                // 取消更新对话框
                PopupWindowUtil.disPopup(progress_popup);
                LogUtil.w(TAG, "检查版本超时，消失对话框");
                // A timeout shows the same "no update needed" toast as a finished check that found
                // nothing newer.
                ToastUtil.showToast(AboutActivity.this, R.string.notNeedUpdate);
            }
        }
    };

    public void mDebug(View v) {
    }

    public void back(View v) {
        onDestroy();
        finish();
    }

}
