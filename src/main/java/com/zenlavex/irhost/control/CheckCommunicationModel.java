/*
 * Works out whether a gateway answers on the local network or only remotely, caches the answer
 * with SocketModelCahce (1 or 2) and reports it to a per-uid listener. checkModel forces the model
 * to 1 and starts a thread that broadcasts a qg query. If no qg reply is seen, that thread
 * switches the model to 2, re-registers the receiver for cl and starts a second thread that sends
 * a getTcpLoginCmd login. ModelReceiver turns the first matching reply into a result, and proQG or
 * proCL then store what the reply carries. The maps keyed by uid hold listener, receiver, thread
 * and previous model, and cancelCheckModel clears all four after each final result.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.StringUtil;

import java.util.HashMap;

/** 判断当前设备在局域网还是在广域网的工具类 */
public class CheckCommunicationModel {

    /**
     * Ten broadcasts 500 ms apart give the qg probe about 5 s; five logins 1000 ms apart give the
     * cl probe about 5 s before it fails.
     */
    private static final int COUNT_QG = 10;

    private static final int COUNT_CL = 5;

    private static final int TIME_INTERVAL_QG = 500;

    private static final int TIME_INTERVAL_CL = 1000;

    private GatewayDao mGatewayDao;

    private static final int STATUS_LOCAL = 0;

    private static final int STATUS_REMOTE = 1;

    private static final int STATUS_NET_NOT_CONNECT = -1;

    private static final int WHAT_ERROR = 0;

    /**
     * Cached model of each uid from before checkModel forced it to 1; getModelByFail reads it to
     * restore model 1 when the cl login also fails.
     */
    private final HashMap<String, Integer> mDeviceOldModels = new HashMap<String, Integer>();

    /**
     * At most one listener per uid; the four-argument callBack removes it after a final result, so
     * it must be set again before the next check.
     */
    private final HashMap<String, OnCheckCommunicationModelListener> mListeners = new HashMap<String, OnCheckCommunicationModelListener>();

    private final HashMap<String, ModelReceiver> mReceivers = new HashMap<String, ModelReceiver>();

    /**
     * The probe thread of each uid; ModelReceiver accepts replies only while the uid is present
     * here, so replies arriving after stopTask or cancelCheckModel are ignored.
     */
    private final HashMap<String, Thread> mTasks = new HashMap<String, Thread>();

    private Handler mHandler;

    private Context mContext;

    public interface OnCheckCommunicationModelListener {

        void onLocalModel(String uid);

        void onRemoteModel(String uid);

        void onNetworkNotConnect();

        void onError(int error);

    }

    public CheckCommunicationModel(Context context) {
        this.mContext = context;
        initHandler();
        if (null == mGatewayDao) {
            mGatewayDao = new GatewayDao(context);
        }
    }

    /** 检测指定uid对应设备的连接模式（局域网/广域网 */
    public void checkModel(final String uid) {
        // Only status 1 starts a probe. Any other status except -1 reports remote at once; these
        // early results neither save a model nor remove the listener.
        int status = NetUtil.checkNet(mContext);
        if (status == STATUS_NET_NOT_CONNECT) {
            callBack(uid, STATUS_NET_NOT_CONNECT, false);
        } else if (status != STATUS_REMOTE) {
            callBack(uid, STATUS_REMOTE, false);
        } else {
            int oldSocketModel = SocketModelCahce.getModel(mContext, uid);
            mDeviceOldModels.put(uid, oldSocketModel);
            SocketModelCahce.saveModel(mContext, uid, 1);
            // The receiver is registered before the thread starts, so a quick qg reply is not
            // missed.
            resetReceive(uid, "qg");
            doCheck(uid, "qg");
        }
    }

    /** 重置广播接收者，准备开始接收广播－－－如：启动线程之前执行 */
    private void resetReceive(final String uid, final String cmd) {
        synchronized (this) {// 防止多线程执行
            removeReceive(uid);
            ModelReceiver receiver = new ModelReceiver();
            BroadcastUtil.recBroadcast(receiver, mContext, cmd + uid);
            mReceivers.put(uid, receiver);
        }
    }

    private void doCheck(final String uid, final String cmd) {
        Thread t = new Thread() {
            @Override
            public void run() {
                if ("qg".equals(cmd)) {
                    byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(uid);
                    sendQGRequest(uid, qgCmd);
                } else if ("cl".equals(cmd)) {
                    Gateway gateway = mGatewayDao.queryGatewayByUid(uid);
                    byte[] clCmd = CmdUtil.getTcpLoginCmd(uid,
                            gateway.getRemotePassword());
                    sendCLRequest(uid, clCmd);
                }
            };
        };
        synchronized (this) {// 防止多线程执行
            mTasks.put(uid, t);
        }
        t.start();
    }

    /**
     * Runs on the probe thread; a reply handled by ModelReceiver interrupts it through
     * cancelCheckModel, which makes sleep throw and ends the loop. After the tenth send without a
     * reply it moves to the cl phase, saving model 2 before the login is sent.
     */
    private void sendQGRequest(String uid, byte[] qgCmd) {
        WifiManager mWifi = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        for (int i = 0; i < COUNT_QG; i++) {
            MinaService.mSendBroadcast(mWifi, qgCmd, null);
            try {
                Thread.sleep(TIME_INTERVAL_QG);
            } catch (InterruptedException e) {
                return;
            }
            if (i == (COUNT_QG - 1)) {
                // stopTask here interrupts the current thread, which is already on its last pass;
                // the new cl thread takes its place in mTasks.
                stopTask(uid);
                removeReceive(uid);
                SocketModelCahce.saveModel(mContext, uid, 2);
                resetReceive(uid, "cl");
                doCheck(uid, "cl");
            }
        }
    }

    private void sendCLRequest(String uid, byte[] clCmd) {
        // Same pattern as the qg loop: after five sends without a cl reply it reports error 10
        // with the fallback model, posting to the handler instead of calling the listener from
        // this thread.
        for (int i = 0; i < COUNT_CL; i++) {
            MinaService.mSend(mContext, clCmd, uid);
            try {
                Thread.sleep(TIME_INTERVAL_CL);
            } catch (InterruptedException e) {
                return;
            }
            if (i == (COUNT_CL - 1)) {
                stopTask(uid);
                removeReceive(uid);
                int model = getModelByFail(uid);
                Message msg = mHandler.obtainMessage(WHAT_ERROR);
                msg.arg1 = 10;
                msg.arg2 = model;
                msg.obj = uid;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Restores model 1 when the cl login failed but the gateway was local before the check: old 1,
     * qg failed so cache 2, cl failed, result 1. In every other case the cached model is returned
     * unchanged.
     */
    private int getModelByFail(String uid) {
        int model = SocketModelCahce.getModel(mContext, uid);
        if (model == 2 && mDeviceOldModels.containsKey(uid)
                && mDeviceOldModels.get(uid) == 1) {
            SocketModelCahce.saveModel(mContext, uid, 1);
            model = 1;
        }
        return model;
    }

    private void initHandler() {
        // Bound to the main looper, so the timeout error reaches the listener on the main thread.
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case WHAT_ERROR:
                    int errorCode = msg.arg1;
                    String uid = (String) msg.obj;
                    int model = msg.arg2;
                    callBack(uid, model, errorCode, true);
                    break;
                }
            }
        };
    }

    /** 停止模式检测－－－当不需要检测时，取消发送指令 */
    public void cancelCheckModel(final String uid) {
        // Each step removes only entries that exist, so calling it for a uid with no check running
        // changes nothing.
        mListeners.remove(uid);
        removeReceive(uid);
        stopTask(uid);
        mDeviceOldModels.remove(uid);
    }

    private void stopTask(String uid) {
        Thread t;
        synchronized (this) {// 防止多线程执行
            t = mTasks.remove(uid);
        }
        if (t != null) {
            try {
                t.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void removeReceive(String uid) {
        if (mReceivers.containsKey(uid)) {
            ModelReceiver receiver = mReceivers.remove(uid);
            BroadcastUtil.unregisterBroadcast(receiver, mContext);
        }
    }

    /**
     * With isError set the value goes straight to onError; otherwise 0, 1 and -1 select the
     * matching method and any other value is dropped.
     */
    private void callBack(String uid, int model, boolean isError) {
        synchronized (this) {// 防止多线程执行
            if (mListeners.containsKey(uid)) {
                OnCheckCommunicationModelListener listener = mListeners
                        .get(uid);
                if (listener != null) {
                    if (isError) {
                        listener.onError(model);
                    } else {
                        switch (model) {
                        case STATUS_LOCAL:
                            listener.onLocalModel(uid);
                            break;
                        case STATUS_REMOTE:
                            listener.onRemoteModel(uid);
                            break;
                        case STATUS_NET_NOT_CONNECT:
                            listener.onNetworkNotConnect();
                            break;
                        }
                    }
                }
            }
        }
    }

    /** 添加连接模式检测结果接口 */
    public void setOnCheckCommunicationModelListener(final String uid, final OnCheckCommunicationModelListener checkCommunicationModelListener) {
        synchronized (this) {// 防止多线程执行
            if (!StringUtil.isEmpty(uid) && checkCommunicationModelListener != null) {
                mListeners.put(uid, checkCommunicationModelListener);
            }
        }
    }

    private void callBack(String uid, int model, int callbackStatus,
            boolean isError) {
        // Saves the model before notifying, so a listener reading SocketModelCahce sees the new
        // value, then clears all state held for the uid.
        SocketModelCahce.saveModel(mContext, uid, model);
        callBack(uid, callbackStatus, isError);
        cancelCheckModel(uid);
    }

    private class ModelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("uid");
            final byte[] buf = intent.getByteArrayExtra("receData");
            if (!StringUtil.isEmpty(uid) && mTasks.containsKey(uid) && buf != null) {
                String cmd = StringUtil.bytesToString(buf, 2, 4);
                if ("qg".equals(cmd)) {
                    // A qg reply ends the check as local with model 1 saved; proQG stores the
                    // reply's contents afterwards on its own thread.
                    callBack(uid, 1, STATUS_LOCAL, false);
                    new Thread() {
                        public void run() {
                            proQG(uid, buf);
                        }
                    }.start();
                } else if ("cl".equals(cmd) && buf.length > 22) {
                    // For cl, byte 22 is the login result: 0 saves model 2 and reports remote, and
                    // any other value goes to onError with the fallback model from getModelByFail.
                    // proCL runs either way.
                    int result = buf[22] & 0xff;
                    if (result == 0) {
                        callBack(uid, 2, STATUS_REMOTE, false);
                    } else {
                        callBack(uid, getModelByFail(uid), result, true);
                        cancelCheckModel(uid);
                    }
                    new Thread() {
                        public void run() {
                            proCL(uid, buf);
                        }
                    }.start();
                }
            }
        }
    }

    private void proQG(String uid, byte[] buf) {
        // At least 41 bytes are needed for the fixed fields; byte 41 is read only for product 0,
        // and if that read or the device update throws, the exception is swallowed and gateway
        // status is written as 0 when the byte was not read.
        if (buf.length < 41) {
            return;
        }
        String password = StringUtil.bytesToHexString(buf, 19, 12);
        String model = StringUtil.bytesToString(buf, 6, 31);
        long dtd = StringUtil.bytes2Long(buf, 37);
        String vision = model;
        mGatewayDao.updGateway(uid, password, vision, dtd);
        int deviceStatus = 0;
        int product = AppTool.obtainProduct(vision);
        if (product == 0) {
            try {
                deviceStatus = buf[41] & 0xff;
                DeviceDao deviceDao = new DeviceDao(mContext);
                deviceDao.updDeviceStatus(uid, deviceStatus);
            } catch (Exception e) {
            }
        }
        mGatewayDao.updStatus(uid, deviceStatus);
    }


    private void proCL(String uid, byte[] buf) {
        int result = buf[22] & 0xff;
        // Only a successful login updates status; byte 23 is used for product 0 when present,
        // otherwise status 0 is stored for the gateway.
        if (result == 0) {
            Gateway gateway = mGatewayDao.queryGatewayByUid(uid);
            if (gateway != null) {
                int deviceStatus = 0;
                int product = AppTool.obtainProduct(gateway.getModel());
                if (product == 0 && buf.length > 23) {
                    deviceStatus = buf[23] & 0xff;
                    DeviceDao deviceDao = new DeviceDao(mContext);
                    deviceDao.updDeviceStatus(uid, deviceStatus);
                }
                mGatewayDao.updStatus(uid, deviceStatus);
            }
        }
    }

}
