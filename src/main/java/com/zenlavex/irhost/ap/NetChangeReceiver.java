/*
 * Turns the system connectivity-change broadcast into a debounced callback for a set of listeners.
 * One process-wide instance registers its receiver at construction. The first broadcast after
 * registering is skipped, and each later one restarts a 3-second delay on a main-looper handler,
 * so a burst of changes yields one onNetChanged call per listener on the main thread. Listeners
 * stay registered until removeCallBack is called.
 */
package com.zenlavex.irhost.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.irhost.util.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 网络状态改变监听器
 */
public class NetChangeReceiver {
    private static final String TAG = NetChangeReceiver.class.getSimpleName();
    private static final String NET_CHANGED_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final int WHAT_NET_CHANGED = 0;
    /**
     * Quiet period: listeners fire 3,000 ms after the last broadcast of a burst.
     */
    private static final int TIME_NET_CHANGED = 1000 * 3;

    /**
     * Static and volatile, read by the receiver and reset by registerBroadcast; the sticky
     * connectivity broadcast is delivered at once on registering, and that first delivery is not
     * treated as a change.
     */
    private static volatile boolean mIsFirstNetChanged = true;
    private static NetChangeReceiver sNetChangeReceiver;

    private NetChangedBroadcastReceiver mNetChangedBroadcastReceiver;
    /**
     * A HashSet, so adding the same listener twice keeps one entry and one callback per change.
     */
    private Set<NetChangedListener> mNetChangedListeners;
    private Context mContext;

    private NetChangeReceiver(Context context) {
        mContext = context;
        mNetChangedBroadcastReceiver = new NetChangedBroadcastReceiver();
        // registerBroadcast runs before mNetChangedListeners is assigned; field initializers,
        // mHandler among them, have already run by this point.
        registerBroadcast();
        mNetChangedListeners = new HashSet<>();
    }

    synchronized private static NetChangeReceiver initReceiver(Context context) {
        if (sNetChangeReceiver == null) {
            sNetChangeReceiver = new NetChangeReceiver(context);
        }
        return sNetChangeReceiver;
    }

    public static NetChangeReceiver getInstance(Context context) {
        // initReceiver repeats the null check under the class lock, so racing first callers share
        // one instance.
        if (sNetChangeReceiver == null) {
            initReceiver(context);
        }
        return sNetChangeReceiver;
    }

    /**
     * 注册网络改变监听器
     *
     * @param netChangedListener
     */
    public void registerNetChangedReceiver(NetChangedListener netChangedListener) {
        LogUtil.d(TAG, "registerNetChangedReceiver()-netChangedListener:" + netChangedListener);
        mNetChangedListeners.add(netChangedListener);
    }

    /**
     * 注册广播监听网络状态改变
     */
    private void registerBroadcast() {
        // Unregistering first keeps the receiver from being registered twice; the failure when it
        // was never registered is swallowed in unRegister.
        unRegister();
        mIsFirstNetChanged = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NET_CHANGED_ACTION);

        intentFilter.setPriority(1000);
        mContext.registerReceiver(mNetChangedBroadcastReceiver, intentFilter);
    }

    /**
     * 注销广播
     */
    public void unRegister() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // ignoring it lets this be called in any state, and listeners stay in the set afterwards.
        try {
            mContext.unregisterReceiver(mNetChangedBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * 移除CallBack
     *
     * @param netChangedListener
     */
    public void removeCallBack(NetChangedListener netChangedListener) {
        // Removing a listener that is not in the set does nothing.
        mNetChangedListeners.remove(netChangedListener);
    }

    /**
     * 网络变化广播接收器
     */
    private class NetChangedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mHandler != null) {
                if (mIsFirstNetChanged) {
                    mIsFirstNetChanged = false;
                    LogUtil.e(TAG, "onReceive()-net changed first");
                } else {
                    // Removing the pending message before posting again restarts the delay:
                    // broadcasts at 0 s and 2 s give one callback at 5 s.
                    mHandler.removeMessages(WHAT_NET_CHANGED);
                    mHandler.sendEmptyMessageDelayed(WHAT_NET_CHANGED, TIME_NET_CHANGED); // 3秒后回调
                }
            }
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_NET_CHANGED:
                    LogUtil.d(TAG, "handleMessage()-net changed.mNetChangedListeners:" + mNetChangedListeners);
                    callBack();
                    break;
            }
        }
    };

    /**
     * 网络改变回调
     */
    private void callBack() {
        // Listeners are called in HashSet iteration order, which is unspecified; null entries,
        // which HashSet permits, are skipped.
        Iterator<NetChangedListener> iterator = mNetChangedListeners.iterator();
        while (iterator.hasNext()) {
            NetChangedListener netChangedListener = iterator.next();
            if (netChangedListener != null) {
                netChangedListener.onNetChanged();
            }
        }
    }

    /**
     * 网络改变监听器
     */
    public interface NetChangedListener {
        /**
         * 网络改变回调
         */
        void onNetChanged();
    }

}
