/*
 * Confirms within 15 seconds whether the device with a given UID has been added, reporting through
 * the two abstract callbacks. check() arms a delayed timeout message on a main-looper handler,
 * builds a fresh QgControl and sends one query. While that timeout message is pending it acts as
 * the in-progress flag: a zero result reports success, any other result fails at once, and a
 * result arriving after the timeout or after cancelCheck is ignored.
 */
package com.zenlavex.irhost.ap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.irhost.ap.util.ApUtil;
import com.zenlavex.irhost.control.QgControl;
import com.zenlavex.irhost.util.LogUtil;

/**
 * 检测AP设置是否成功
 */
public abstract class CheckAPConfig {
    private static final String TAG = CheckAPConfig.class.getSimpleName();
    /**
     * Window for a positive answer: 15,000 ms.
     */
    private static final int TIME_CHECK_TIMEOUT = 1000 * 15;
    private static final int WHAT_QG = 0;
    private static final int WHAT_CHECK_TIMEOUT = 1;
    private QgControl mQgControl;
    private Context mContext;
    private String mUid;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mHandler != null) {
                switch (msg.what) {
                    case WHAT_QG:
                        // Re-queries only while the timeout is still pending, so nothing is sent
                        // after an outcome.
                        if (mHandler.hasMessages(WHAT_CHECK_TIMEOUT)) {
                            qg();
                        }
                        break;
                    case WHAT_CHECK_TIMEOUT:
                        // Reached either when the 15 s window expires or when qgResult posts this
                        // message at once for a nonzero result, so every failure goes through this
                        // path.
                        onAPConfigFailure();
                        break;
                }
            }
        }
    };

    /**
     * 检测AP是否绑定
     * 
     * @param context
     * @param uid
     *            IR UID
     */
    public void check(Context context, String uid) {
        LogUtil.d(TAG, "check()-uid:" + uid);
        if (uid == null)
            throw new NullPointerException("Uid is null.");
        mContext = context;
        // The UID is normalized by ApUtil.justUid before it is queried.
        mUid = ApUtil.justUid(uid);
        // Clears any earlier check so its timeout cannot fire into this one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_TIMEOUT, TIME_CHECK_TIMEOUT);
        // A new QgControl is built for each check, replacing the previous one.
        initQG();
        qg();
    }

    /** 查询是否已添加此设备 */
    private void qg() {
        mQgControl.query(mUid, 3);
    }

    /** 初始化QG */
    synchronized private void initQG() {
        mQgControl = new QgControl(mContext) {
            @Override
            public void qgResult(String uid, int result) {
                LogUtil.d(TAG, "qgResult()-uid:" + uid + ",result:"
                        + result);
                // A result counts only while the timeout is pending; after the window passes or
                // cancelCheck runs, late answers are dropped.
                if (mHandler.hasMessages(WHAT_CHECK_TIMEOUT)) {
                    if (result == 0) {// 已添加，重置成功
                        mHandler.removeMessages(WHAT_CHECK_TIMEOUT);
                        mHandler.removeMessages(WHAT_QG);
                        onAPConfigSuccess();
                    } else {// 未添加，重置失败
                        mHandler.removeMessages(WHAT_CHECK_TIMEOUT);
                        mHandler.removeMessages(WHAT_QG);
                        // Posting the timeout message with no delay reports the failure through
                        // the same handler path as an expired window.
                        mHandler.sendEmptyMessage(WHAT_CHECK_TIMEOUT);
                    }
                }
            }
        };
    }

    /**
     * With the timeout removed, neither callback is made afterwards and any late qgResult is
     * ignored.
     */
    public void cancelCheck() {
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 对机子重置成功的回调
     */
    public abstract void onAPConfigSuccess();

    /**
     * 对机子重置失败的回调
     */
    public abstract void onAPConfigFailure();
}
