/*
 * Sends one DC command to a gateway and turns the reply, retries, timeouts, login and reconnect
 * into a single dcResult call for the subclass. control saves the command and options, registers
 * the receiver for the "dc"+uid broadcast and sends. handleMsg reacts to codes 23, 24, 43 and 44,
 * receive parses the gateway reply, and onReconnectResult resends after a reconnect. Reply results
 * pass through the inner handler, so dcResult runs on the thread that created this object.
 * unReceive and dialogIsShowing are shared by all these paths and must match the receiver's
 * registration.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.StringUtil;

/**
 * DC控制.
 */
public abstract class DcControl extends BaseControl {
    private final String TAG = "DcControl";

    private static final int LOGIN_WHAT = 3;
    /**
     * 控制次数
     */
    private int ctrlCount = 0;
    private int randomId;
    /**
     * dc控制指令
     */
    private byte[] dcCmd;
    /**
     * 设备类型.
     */
    private int deviceType;

    /**
     * True while the receiver is known to be unregistered; onReconnectResult uses it to decide
     * whether to register again before resending.
     */
    private boolean unReceive = false;
    /**
     * 等待窗口是否正在显示,true:显示；false：不显示.
     */
    private boolean dialogIsShowing = true;

    /**
     * DC控制结果.
     *
     * @param dcUid  dc uid
     * @param result dc控制结果
     */
    public abstract void dcResult(String dcUid, int result);

    /**
     * 开始DC
     *
     * @param context     activity
     * @param uid         网关id
     * @param dcCmd       dc控制指令
     * @param isReconnect 超时后是否重连
     * @param deviceType  设备类型
     * @return 执行情况（0：成功；-1：UID或指令为空；）
     */
    public int control(Context context, String uid, byte[] dcCmd, boolean isReconnect, int deviceType) {
        int result = 0;
        if (uid == null || uid.length() <= 0) {
            result = -1;
        } else if (dcCmd == null) {
            result = -1;
        } else {
            this.context = context;
            this.uid = uid;
            this.dcCmd = dcCmd;
            this.isReconnect = isReconnect;
            this.deviceType = deviceType;
            // Resetting the count and removing old messages keeps retries left from a previous
            // command from firing for this one. Unregistering before registering keeps the
            // receiver from being registered twice.
            ctrlCount = 0;
            removeAllMsg();
            BroadcastUtil.unregisterBroadcast(receiver, context);
            BroadcastUtil.recBroadcast(receiver, context, "dc" + uid);
            unReceive = false;
            dialogIsShowing = true;
            dcControl();
        }
        return result;
    }

    /**
     * Stops waiting: pending messages are dropped, the receiver is removed, and later retries and
     * reconnect results are ignored.
     */
    public void dismissDialog() {
        removeAllMsg();
        BroadcastUtil.unregisterBroadcast(receiver, context);
        unReceive = true;
        dialogIsShowing = false;
    }

    @Override
    public void handleMsg(byte[] cmd, int what) {
        if (what == 23) {
            if (hasWhat("dc")) {
                // Code 23 resends the same bytes only while the plain "dc" send is still pending.
                MinaService.mSend(context, cmd, uid);
            }
        } else if (what == 24) {
            timeout();
        } else if (what == 43) {
            if (hasWhat("dc-rf") && dialogIsShowing) {
                // Socket model 1 allows 5 sends and any other model 2. The first send already set
                // ctrlCount to 1 in sendDelayMessage, so model 1 resends at counts 1 to 4 and
                // times out on the code 43 that arrives at count 5.
                if (ctrlCount < (SocketModelCahce.getModel(context, uid) == 1 ? 5 : 2)) {
                    sendMsg(cmd, "dc-rf", SocketModelCahce.getModel(context, uid));
                    MinaService.mSend(context, cmd, uid);
                    ctrlCount++;
                } else {
                    timeout();
                }
            }
        } else if (what == 44) {
            if (dialogIsShowing) {
                timeout();
            }
        }
    }

    @Override
    public void receive(byte[] buf, String reUid, int flag, int event) {
        if (reUid != null && reUid.equals(uid)) {
            String cmd = StringUtil.bytesToString(buf, 2, 4);
            // Only a "dc" reply is accepted, and only while a plain or RF send is still pending,
            // so a reply after a timeout is dropped.
            if ("dc".equals(cmd) && (hasWhat(cmd) || hasWhat("dc-rf"))) {
                removeAllMsg();
                BroadcastUtil.unregisterBroadcast(receiver, context);
                unReceive = true;
                if (isRfDevice(deviceType)) {
                    try {
                        StringUtil.byte2Int2(buf, 23);
                    } catch (Exception e) {
                    }
                }
                // The result code is the unsigned byte at index 22, so a raw byte of -1 reads as
                // 255.
                int result = buf[22] & 0xFF;
                // Result 1 under socket model 2 starts a login through ClControl instead of
                // reporting; result 2 starts a reconnect.
                if (result == 1 && SocketModelCahce.getModel(context, reUid) == 2) {
                    handler.sendEmptyMessage(LOGIN_WHAT);
                } else if (result == 2) {
                    reconnect(false);
                } else {
                    if (result == 8) {
                        // Marks the gateway with status 2, which the error toasts in ControlTools
                        // read to show the offline message.
                        GatewayDao gatewayDao = new GatewayDao(context);
                        gatewayDao.updStatus(reUid, 2);
                    } else if (result == 3) {
                        // Code 3 is reported as success.
                        result = 0;
                    }
                    if (handler == null) {
                        dcResult(uid, result);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = result;
                        // Delivered 50 ms later as message 2 on the handler's thread rather than
                        // called directly from the receiver path.
                        handler.sendMessageDelayed(msg, 50);
                    }
                }
            }
        }
    }

    @Override
    public void mFinish() {
        BroadcastUtil.unregisterBroadcast(receiver, context);
        unReceive = true;
    }

    @Override
    public void onReconnectResult(final String reconnectUid, int result) {
        if (reconnectUid != null && reconnectUid.equals(uid) && dialogIsShowing) {
            // A successful reconnect resets the retry count and reuses the saved command. Under
            // socket model 2, bytes 18–21 are first overwritten with the current session id.
            if (result == 0 && dcCmd != null) {
                isReconnect = false;
                ctrlCount = 0;
                if (unReceive) {
                    BroadcastUtil.unregisterBroadcast(receiver, context);
                    BroadcastUtil.recBroadcast(receiver, context, "dc" + uid);
                }
                if (SocketModelCahce.getModel(context, reconnectUid) == 2) {
                    dcCmd = ControlTools.updateSessionId(context, dcCmd);
                }
                // The send runs on its own thread while the timeout messages are queued at once
                // from the caller's thread.
                new Thread() {
                    public void run() {
                        MinaService.mSend(context, dcCmd, reconnectUid);
                    }
                }.start();
                sendDelayMessage();
            } else {
                // Any non-zero reconnect result is passed straight to dcResult and listening
                // stops.
                dcResult(reconnectUid, result);
                BroadcastUtil.unregisterBroadcast(receiver, context);
                unReceive = true;
            }
        }
    }

    private BroadcastReceiver receiver = getReceiver();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    reconnect(false);
                    break;
                case 2:
                    int result = msg.arg1;
                    dcResult(uid, result);
                    break;
                case LOGIN_WHAT:
                    // The login result is filtered by uid; success resends the saved command
                    // through dcControl, and any failure is reported after cleanup.
                    ClControl clControl = new ClControl(context, "") {
                        @Override
                        public void clResult(String clUid, int result) {
                            if (clUid != null && clUid.equals(uid)) {
                                if (result == 0) {
                                    dcControl();
                                } else {
                                    removeAllMsg();
                                    BroadcastUtil.unregisterBroadcast(receiver, context);
                                    unReceive = true;
                                    dcResult(clUid, result);
                                }
                            }
                        }
                    };
                    clControl.login(uid);
                    break;
            }

        }
    };

    /**
     * 开始DC
     */
    private void dcControl() {
        new Thread() {
            public void run() {
                MinaService.mSend(context, dcCmd, uid);
                sendDelayMessage();
            }
        }.start();
    }

    /**
     * Device types 0, 1 and 4 take the RF path, with the "dc-rf" tag and counted retries.
     */
    private boolean isRfDevice(int deviceType) {
        return deviceType == 0 ||
                deviceType == 1 ||
                deviceType == 4;
    }

    private void timeout() {
        removeMsg("dc");
        removeMsg("dc-rf");
        // With reconnect enabled, the timeout becomes a reconnect through handler message 1.
        // Otherwise -14 is reported, a code that dcErrorToastUtil resolves to offline or timeout
        // from the stored gateway status.
        if (isReconnect) {
            handler.sendEmptyMessage(1);
        } else {
            dcResult(uid, -14);
            BroadcastUtil.unregisterBroadcast(receiver, context);
            unReceive = true;
        }
    }

    private int parseRandomId(byte[] data) {
        return StringUtil.byte2Int2(data, 22);
    }

    private void sendDelayMessage() {
        if (isRfDevice(deviceType)) {
            // RF sends count the first attempt here, which is why the retry limit in handleMsg
            // includes it.
            randomId = parseRandomId(dcCmd);
            ctrlCount++;
            sendMsg(dcCmd, "dc-rf", SocketModelCahce.getModel(context, uid));
        } else {
            sendMsg(dcCmd, "dc", SocketModelCahce.getModel(context, uid));
        }
    }
}
