/*
 * Drives the phone onto the hotspot and reports progress through abstract callbacks. startScan
 * first checks the current network; if it is already the hotspot, onConnectedAP runs at once on
 * the caller's thread. Otherwise a background thread loops every 3 seconds, scanning for a name
 * starting with the marker and asking ApWifiHelper to join it. Three volatile flags (canceled,
 * connected, timed out) end that loop and are shared with the main-looper handler and with
 * onNetChanged, which reports the connection once the system switches. A 6-second timeout lets the
 * subclass decide through onScanTimeout whether to keep scanning.
 */
package com.zenlavex.irhost.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.irhost.ap.util.ApUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.StringUtil;

import java.util.List;

/**
 * 探测&连接AP，用于连接WiWo的热点
 */
public abstract class ScanAndConnectAP implements
        NetChangeReceiver.NetChangedListener {
    private static final String TAG = ScanAndConnectAP.class.getSimpleName();
    /**
     * Length of each scan window: 6,000 ms, restarted whenever onScanTimeout asks to continue.
     */
    private static final int TIME_SCAN = 1000 * 6;
    private static final int WHAT_START_SCAN = 0;
    private static final int WHAT_START_CONNECT_AP = 1;
    private static final int WHAT_CONNECTED_AP = 2;
    private static final int WHAT_NOT_FOUND_AP = 3;

    private Context mContext;
    private volatile boolean mIsScanCanceled = false;// 取消探测？
    private volatile boolean mIsConnectedAP = false;// 已连接热点
    /**
     * Set only by the timeout handler when onScanTimeout returns false.
     */
    private volatile boolean mIsScanTimeout = false;
    private WifiManager mWifiManager;
    private Thread mScanThread;
    private NetChangeReceiver mNetChangeReceiver;

    public ScanAndConnectAP(Context context) {
        mContext = context;
    }

    /**
     * 开始探测Ap
     */
    public void startScan() {
        // Flags are reset before anything starts so a restart after cancelScan or a timeout is not
        // stopped by stale values.
        mIsScanCanceled = false;
        mIsConnectedAP = false;
        mIsScanTimeout = false;
        synchronized (this) {
            if (mWifiManager == null) {
                mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            }
        }

        // Removing and then adding keeps a single registration even when startScan is called
        // repeatedly.
        if (mNetChangeReceiver != null) {
            mNetChangeReceiver.removeCallBack(this);
        }
        mNetChangeReceiver = NetChangeReceiver.getInstance(mContext);
        mNetChangeReceiver.registerNetChangedReceiver(this);

        String curSSID = new NetUtil(mContext).getCurrentSSID();
        // Here the marker may appear anywhere in the name, as in isConnectedAP, while scanWifi and
        // onNetChanged require it at the start.
        if (!StringUtil.isEmpty(curSSID) && curSSID.contains("WiWo")) {
            mIsConnectedAP = true;
            onConnectedAP(curSSID);
        } else {
            doScan();
        }
    }

    private void doScan() {
        // Only one scan thread runs per instance: the previous one is interrupted, which ends its
        // loop through the sleep's InterruptedException, at once if it is sleeping or at its next
        // sleep otherwise.
        if (mScanThread != null) {
            mScanThread.interrupt();
            mScanThread = null;
        }
        // 扫描Ap线程
        mScanThread = new Thread() {
            @Override
            public void run() {
                ScanResult scanResult;
                String ssid;
                String curSSID;
                boolean isConnectAp;
                // The timeout is armed from the scan thread as it starts, so each window is
                // measured from the loop's start.
                sendScanTimeoutMessage();
                final ApWifiHelper apWifiHelper = ApWifiHelper
                        .getInstance(mContext);
                while (!mIsScanCanceled && !mIsConnectedAP && !mIsScanTimeout) {
                    LogUtil.d(TAG, "doScan()-Scan wifi after 3 sec.");
                    // Checked before every scan so a connection made by the system or by an
                    // earlier attempt ends the loop without scanning again.
                    curSSID = isConnectedAP();
                    if (curSSID != null) {
                        // 已连接
                        LogUtil.i(TAG, "doScan()-Has been connected wiwo ap.");
                        mIsConnectedAP = true;
                        // Cancels the pending timeout so onScanTimeout is not asked after success.
                        mHandler.removeMessages(WHAT_NOT_FOUND_AP);
                        sendMessage(WHAT_CONNECTED_AP, curSSID);
                        break;
                    }
                    // 开始扫描
                    sendMessage(WHAT_START_SCAN, null);
                    scanResult = scanWifi();
                    if (scanResult != null) {
                        LogUtil.d(TAG, "doScan()-scanResult:" + scanResult);
                        ssid = scanResult.SSID;
                        ssid = ApUtil.removeDoubleQuotes(ssid);
                        // 连接Ap
                        apWifiHelper.disConnectWifi();
                        sendMessage(WHAT_START_CONNECT_AP, ssid);
                        isConnectAp = apWifiHelper.connectWiwoAp();
                        // True means a join was requested, not completed; the loop ends without
                        // setting mIsConnectedAP, and after this only onNetChanged reports the
                        // connection.
                        if (isConnectAp) {
                            // With the timeout removed, no onScanTimeout follows this attempt.
                            mHandler.removeMessages(WHAT_NOT_FOUND_AP);
                            break;
                        } else {
                            LogUtil.w(TAG,
                                    "doScan()-Fail to connect wiwo ap.");
                        }
                    }
                    try {
                        // A 3 s pause between rounds, so a 6 s window allows about two rounds; an
                        // interrupt from cancelScan, the timeout handler or a new doScan ends the
                        // loop here.
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                LogUtil.e(TAG, "doScan()-end.mIsScanCanceled:"
                        + mIsScanCanceled
                        + ",mIsConnectedAP:"
                        + mIsConnectedAP
                        + ",mIsScanTimeout:"
                        + mIsScanTimeout);
            }
        };
        mScanThread.start();
    }

    /**
     * 是否已经连接Ap
     * 
     * @return
     */
    private String isConnectedAP() {
        String curSSID = ApWifiHelper.getInstance(mContext).getCurrentSSID();
        // Returns the quote-stripped current SSID when it contains the marker, otherwise null.
        if (StringUtil.isEmpty(curSSID) || curSSID.indexOf("WiWo") < 0) {
            curSSID = null;
        }
        return curSSID;
    }

    /**
     * 扫描Wifi
     * <p/>
     * 返回扫描到的第一个WiWo的AP
     */
    private ScanResult scanWifi() {
        // Uses the WifiManager obtained in startScan, so doScan must only run after startScan.
        boolean isScanSuccess = mWifiManager.startScan();
        if (isScanSuccess) {
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            String ssid;
            for (ScanResult scanResult : scanResults) {
                ssid = scanResult.SSID;
                // ScanResult names are compared without quote stripping and must start with the
                // marker; the first in result order is returned.
                if (ssid.indexOf("WiWo") == 0) {
                    return scanResult;
                }
            }
        } else {
            LogUtil.e(TAG, "scanWifi()-scan fail");
        }
        return null;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_START_SCAN:
                    onScanAP();
                    break;
                case WHAT_START_CONNECT_AP:
                    onStartConnectAP((String) msg.obj);
                    break;
                case WHAT_CONNECTED_AP:
                    onConnectedAP((String) msg.obj);
                    break;
                case WHAT_NOT_FOUND_AP:
                    // 探测失败，是否继续扫描
                    if (mIsScanCanceled || mIsConnectedAP) {
                        break;
                    }
                    // onScanTimeout runs on the main thread; true opens another 6 s window while
                    // the same thread keeps looping.
                    boolean isContinueScan = onScanTimeout();
                    if (isContinueScan) {
                        sendScanTimeoutMessage();
                    } else {
                        // Setting the flag and interrupting together end the loop whether the
                        // thread is sleeping or mid-scan.
                        mIsScanTimeout = true;
                        try {
                            mScanThread.interrupt();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 发送探测超时消息
     */
    private void sendScanTimeoutMessage() {
        mHandler.removeMessages(WHAT_NOT_FOUND_AP);
        mHandler.sendEmptyMessageDelayed(WHAT_NOT_FOUND_AP, TIME_SCAN);
    }

    /**
     * 取消探测
     */
    public void cancelScan() {
        // The flag stops the loop at its next check, the interrupt cuts the current 3 s sleep
        // short, and removing the listener stops onNetChanged reports.
        mIsScanCanceled = true;
        mHandler.removeMessages(WHAT_NOT_FOUND_AP);
        if (mScanThread != null) {
            mScanThread.interrupt();
        }
        if (mNetChangeReceiver != null) {
            mNetChangeReceiver.removeCallBack(this);
        }
    }

    @Override
    public void onNetChanged() {
        String curSSID;
        // Runs on the main looper after NetChangeReceiver's delay; the SSID is read only when
        // NetUtil.checkNet returns 1.
        boolean isConnectedWifi = NetUtil.checkNet(mContext) == 1;
        if (isConnectedWifi) {
            curSSID = new NetUtil(mContext).getCurrentSSID();
            LogUtil.d(TAG, "onNetChanged()-curSSID:" + curSSID);
            // Here the name must start with the marker. The listener stays registered after
            // success until cancelScan, so a later change onto such a network reports
            // onConnectedAP again.
            if (curSSID != null && curSSID.indexOf("WiWo") == 0) {
                mIsConnectedAP = true;
                mHandler.removeMessages(WHAT_NOT_FOUND_AP);
                sendMessage(WHAT_CONNECTED_AP, curSSID);
            }
        } else {
            LogUtil.w(TAG, "onNetChanged()-Please connect wifi.");
        }
    }

    /**
     * 发送简单消息
     *
     * @param what
     * @param object
     */
    private void sendMessage(int what, Object object) {
        // obtainMessage reuses a pooled Message bound to mHandler; obj is left unset for a null
        // payload.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        if (object != null) {
            msg.obj = object;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * 开始扫描回调
     */
    public abstract void onScanAP();

    /**
     * 探测AP超时
     *
     * @return 是否继续扫描
     */
    public abstract boolean onScanTimeout();

    /**
     * 开始连接热点回调
     *
     * @param ssid
     */
    public abstract void onStartConnectAP(String ssid);

    /**
     * 连接Ap成功后回调
     */
    public abstract void onConnectedAP(String ssid);

}
