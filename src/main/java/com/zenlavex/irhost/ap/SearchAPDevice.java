/*
 * Looks for a device on the local network that answers a fixed discovery string, and reports
 * either its IP and UID or a timeout to a SearchListener. search() registers mReceiver for the
 * action ApBroadcastUtil derives from that string, then a background thread sends the discovery
 * bytes through APSocket up to six times, 500 ms apart. Whichever comes first, a reply or the
 * timeout, goes through callback(), which sets mIsApReturn, stops the thread and unregisters the
 * receiver; the flag keeps a queued timeout from producing a second report.
 */
package com.zenlavex.irhost.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.irhost.ap.net.APSocket;
import com.zenlavex.irhost.ap.util.ApBroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;

/**
 * 搜索未配置过WiFi参数的机子
 */
public class SearchAPDevice {
    private static final String TAG = SearchAPDevice.class.getSimpleName();
    /**
     * With search_time, six sends 500 ms apart give about 3 s before the timeout is posted.
     */
    private static final int search_count = 6;// 搜索消息次数
    private static final int search_time = 500;// 搜索消息间隔

    private Context mContext;
    private Thread mSearchThread;

    private SearchListener mSearchListener;
    /**
     * Set once a reply or the timeout is handled; volatile because the send thread and the
     * main-looper handler both read it to stop further sends and reports.
     */
    private volatile boolean mIsApReturn = false;

    public SearchAPDevice(Context context) {
        mContext = context;
    }

    /**
     * 搜索
     */
    public void search(SearchListener searchListener) {
        this.mSearchListener = searchListener;
        // A new search interrupts the previous thread and clears its pending timeout, so only the
        // latest search reports.
        if (mSearchThread != null) {
            mSearchThread.interrupt();
        }
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        // Unregistering before registering leaves a single registration of mReceiver across
        // repeated searches.
        ApBroadcastUtil.unregisterBroadcast(mReceiver, mContext);
        ApBroadcastUtil.recBroadcast(mReceiver, mContext,
                ApBroadcastUtil.getAction("HF-A11ASSISTHREAD"));
        // Reset before the thread starts so the loop sends at least once.
        mIsApReturn = false;
        mSearchThread = new Thread() {
            @Override
            public void run() {
                WifiManager wifiManager = (WifiManager) mContext
                        .getSystemService(Context.WIFI_SERVICE);
                byte[] buf = "HF-A11ASSISTHREAD".getBytes();
                // Each round sends, sleeps 500 ms, then stops if a reply came; only after the
                // sixth round without a reply is the timeout posted. An interrupt from callback or
                // a new search ends the loop without posting it.
                for (int i = 0; i < search_count; i++) {
                    if (!mIsApReturn) {
                        APSocket.mSendBroadcast(wifiManager, buf);
                        try {
                            Thread.sleep(search_time);
                            if (!mIsApReturn) {
                                if (i == search_count - 1) {
                                    mHandler.sendEmptyMessage(WHAT_SEARCH_TIMEOUT);
                                }
                            } else {
                                break;
                            }
                        } catch (InterruptedException e) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        };
        mSearchThread.start();
    }

    /**
     * 发送命令进入配置模式
     * 
     * @param ip
     */
    public void enterCmd(final String ip) {
        // Sends the fixed bytes to the given IP on a new thread so the caller is not blocked; each
        // call starts its own thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                LogUtil.d(TAG, "enterCmd()-ip:" + ip);
                APSocket.mSend(ip, "+ok".getBytes());
            }
        };
        thread.start();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("uid");
            String ip = intent.getStringExtra("ip");
            LogUtil.i(TAG, "mReceiver()-uid:" + uid + ",ip:" + ip);
            // Intents lacking either extra are ignored, and the search keeps running.
            if (uid != null && ip != null) {
                callback(ip, uid, 0);
            }
        }
    };

    /**
     * Also passed as the error code to onSearchFailure, so a timeout reports 3.
     */
    private static final int WHAT_SEARCH_TIMEOUT = 3;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The flag check drops a timeout that was queued before a reply set mIsApReturn.
            if (msg.what == WHAT_SEARCH_TIMEOUT && !mIsApReturn) {
                callback(null, null, WHAT_SEARCH_TIMEOUT);
            }
        }
    };

    private void callback(String ip, String uid, int errorCode) {
        mIsApReturn = true;
        // Removing the timeout and interrupting the thread stop further sends; unregistering ends
        // further replies, so each search reports once.
        mHandler.removeMessages(WHAT_SEARCH_TIMEOUT);
        mSearchThread.interrupt();
        ApBroadcastUtil.unregisterBroadcast(mReceiver, mContext);
        if (mSearchListener != null) {
            // errorCode 0 means success with ip and uid; any other value is passed on as the
            // failure code.
            if (errorCode == 0) {
                mSearchListener.onSearchSuccess(ip, uid);
            } else {
                mSearchListener.onSearchFailure(errorCode);
            }
        }
    }

    public interface SearchListener {
        /**
         * 搜索成功
         * 
         * @param ip
         * @param uid
         */
        void onSearchSuccess(String ip, String uid);

        /**
         * 搜索失败
         * 
         * @param errorCode
         */
        void onSearchFailure(int errorCode);
    }
}
