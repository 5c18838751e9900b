/*
 * Sets, cancels or queries a gateway's countdown command and reports the outcome once through
 * cdResult. configCd copies the request into fields that every callback reads. On a worker thread
 * it then either sends the cd command at once or, when version is above 0, first writes or reads
 * the gateway's table 4 through tmControl or rtControl, whose callbacks decide whether the device
 * must still be contacted. Replies come back through receive, while handleMsg resends after a send
 * failure and, after a receive timeout, may reconnect through the handler and resend. mFinish sets
 * isCancel so later callbacks stay silent.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.core.TableManager;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.TableUtil;

import java.io.UnsupportedEncodingException;

/** 延时命令发送及/查询 */
public abstract class CdControl extends BaseControl {

    private static final String LOG = CdControl.class.getSimpleName();

    /**
     * Reconnects left for receive timeouts; it only counts down and configCd does not reset it, so
     * at most two reconnects happen over the life of one instance.
     */
    private int REMOTE_QUERY_COUNTDOWN_TIMES = 2;

    /** 延时的操作 */
    private int operation;

    /** 要操作的数据 */
    private int countdownType, command, second;

    /**
     * Set by mFinish and cleared by configCd; every callback, handler message and reply checks it
     * so work still in flight stops reporting.
     */
    private boolean isCancel = false;

    /**
     * Last cd command built; the reconnect path resends this buffer as it stands, refreshing only
     * its session id when the cached model is 2.
     */
    private byte[] cdCmd;

    /**
     * Final outcome of a request: 0 is success; other values come from the table write, the
     * reconnect, the device reply or the timeout path (49 after reconnects are used up, -20 when
     * reconnect is off). command and second are 0 on failure.
     */
    public abstract void cdResult(String uid, int result, int command,
            int second);

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (!isCancel) {
                switch (msg.what) {
                case 1:
                    reconnect.reconnect(context, uid, false);
                    break;
                }
            }
        };
    };

    private Reconnect reconnect = new Reconnect() {

        // Only the current uid counts. A successful reconnect resends cdCmd through send, which
        // starts a fresh reply timer; any failure ends the request with the reconnect result.
        public void reconnectResult(String reconnectUid, int result) {
            if (null != reconnectUid && reconnectUid.equals(uid)
                    && !isCancel) {// 需要有重连成功回调
                if (result == 0 && null != cdCmd) {
                    // 判断是局域网还是广域网
                    if (SocketModelCahce.getModel(context, reconnectUid) == 2) {// 如果在广域网，重新刷新sessionid
                        cdCmd = ControlTools.updateSessionId(context, cdCmd);
                    }
                    send(cdCmd);
                } else {// 重连失败
                    cdResult(reconnectUid, result, 0, 0);
                    BroadcastUtil.unregisterBroadcast(receiver, context);
                }
            }
        }
    };

    private TmControl tmControl = new TmControl() {

        public void tmResult(String tmUid, int result) {
            if (!isCancel && null != tmUid && tmUid.length() > 0
                    && tmUid.equals(uid)) {
                // Operation 0: for types 1 and 2 a successful table write is the whole job and is
                // reported with the requested command and second; for other types the device is
                // also sent a cd command built with the current session id, and its reply is
                // reported through receive.
                if (operation == 0) {// 设置命令
                    if (result == 0) {// 设置命令成功
                        if (countdownType == 1 || countdownType == 2) {
                            cdResult(tmUid, result, command, second);
                            BroadcastUtil.unregisterBroadcast(receiver, context);
                        } else {
                            cdCmd = CmdUtil.getCoutdownCmd(uid, operation,
                                    command, second, IrHostApp.getInstance()
                                            .getSessionId(context));
                            send(cdCmd);
                        }
                    } else {// 设置命令失败
                        cdResult(tmUid, result, 0, 0);
                        BroadcastUtil.unregisterBroadcast(receiver, context);
                    }
                } else if (operation == 2) {
                    //关闭延时设置
                    cdCmd = CmdUtil.getCoutdownCmd(
                            uid,
                            0,
                            -1,
                            0,
                            IrHostApp.getInstance().getSessionId(context));
                    // Cancel: after the row was cleared the device gets an operation 0 command
                    // with command -1 and second 0, sent whatever result the table write returned.
                    send(cdCmd);
                }
            }
        };
    };

    private RtControl rtControl = new RtControl() {

        public void rtResult(String rtUid, int result) {
            if (!isCancel && null != rtUid && rtUid.length() > 0
                    && rtUid.equals(uid)) {
                // For read result 255, a stored row with a nonzero countdown type is reported as
                // success with its command and second, and nothing is sent. Every other case,
                // including a missing row, falls through to a direct cd query.
                if (result == 255) {
                    GatewayDao gatewayDao = new GatewayDao(context);
                    Gateway gateway = gatewayDao.queryGatewayByUid(rtUid);
                    if (gateway != null && gateway.getCountdownType() != 0) {
                        cdResult(rtUid, 0, gateway.getCommand(),
                                gateway.getSecond());
                        BroadcastUtil.unregisterBroadcast(receiver, context);
                        return;
                    }
                }
                cdCmd = CmdUtil.getCoutdownCmd(uid, operation, command, second,
                        IrHostApp.getInstance().getSessionId(context));
                send(cdCmd);
            }
        };
    };

    private BroadcastReceiver receiver = getReceiver();

    public void configCd(final Context context, final String uid,
            final int version, final int operation, final int countdownType,
            final int command, final int second, final boolean isReconnect, final  boolean rt) {
        this.context = context;
        this.uid = uid;
        this.operation = operation;
        this.countdownType = countdownType;
        this.command = command;
        this.second = second;
        this.isReconnect = isReconnect;
        isCancel = false;

        // Dropping any earlier registration first keeps the receiver from being registered twice
        // when configCd is called again.
        BroadcastUtil.unregisterBroadcast(receiver, context);
        BroadcastUtil.recBroadcast(receiver, context, "cd" + uid);
        new Thread() {

            public void run() {
                if (version > 0) {
                    Gateway gateway = null;
                    // Operations 0 and 2 rewrite the stored gateway row; if it is missing the
                    // thread returns without calling cdResult.
                    if (1 != operation) {
                        GatewayDao gatewayDao = new GatewayDao(context);
                        gateway = gatewayDao.queryGatewayByUid(uid);
                        if (gateway == null) {
                            return;
                        }
                    }

                    if (0 == operation) {
                        // Type 0 stores command -1 and second 0, types 1 and 2 store the requested
                        // values, and any other type writes the row back unchanged.
                        if (0 == countdownType) {
                            gateway.setCountdownType(countdownType);
                            gateway.setCommand(-1);
                            gateway.setSecond(0);
                        } else if (1 == countdownType
                                || 2 == countdownType) {
                            gateway.setCountdownType(countdownType);
                            gateway.setCommand(command);
                            gateway.setSecond(second);
                        }
                        try {
                            TableManager tableManager = new TableManager();
                            // Builds the modify command for table 4 from the edited row; tmControl
                            // sends it and answers through tmResult. A null command ends the
                            // thread with no result.
                            byte[] tmCmd = tableManager.getModifyTableCmd(1,
                                    gateway,
                                    TableUtil
                                            .getTableNameByTableNo(4));
                            if (tmCmd != null) {
                                tmControl.modify(context, uid, tmCmd, true);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (1 == operation) {
                        // With rt set, table 4 is read first so rtResult can answer from the
                        // stored row; otherwise the query goes straight to the device.
                        if (rt) {
                            int[] tableNo = { 4 };
                            rtControl.read(context, tableNo, uid, "cd" + uid);
                        } else {
                            cdCmd = CmdUtil.getCoutdownCmd(uid, operation,
                                    command, second, IrHostApp.getInstance()
                                            .getSessionId(context));
                            send(cdCmd);
                        }
                    } else if (2 == operation) {
                        gateway.setCountdownType(0);
                        gateway.setCommand(-1);
                        gateway.setSecond(0);
                        try {
                            TableManager tableManager = new TableManager();
                            byte[] tmCmd = tableManager
                                    .getModifyTableCmd(1, gateway,
                                            TableUtil
                                                    .getTableNameByTableNo(4));
                            if (tmCmd != null) {
                                tmControl.modify(context, uid, tmCmd, true);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With version 0 or below no table is touched; every operation is sent
                    // directly as a cd command.
                    cdCmd = CmdUtil.getCoutdownCmd(uid, operation, command,
                            second, IrHostApp.getInstance().getSessionId(
                                    context));
                    send(cdCmd);
                }
            };
        }.start();
    }

    public void handleMsg(byte[] cmd, int what) {
        if (!isCancel) {
            if (what == 15) {// 发送失败
                if (hasWhat("cd")) {// 仍在等待此命令的回复
                    new Thread() {

                        public void run() {
                            MinaService.mSend(context, cmd, uid);
                            // 重新发送不调用sendMsg方法，不用再次计时
                        };
                    }.start();
                }
            } else if (what == 16) {// 接收超时
                // Trace with isReconnect true: the first timeout reconnects (count 2 to 1), the
                // second reconnects (1 to 0), the third reports 49. With isReconnect false and the
                // count still 2, the first timeout reports -20.
                if (isReconnect && REMOTE_QUERY_COUNTDOWN_TIMES > 0) {// 如果需要在超时后尝试一次强制重连，调用重连接口
                    isCancel = false;
                    handler.sendEmptyMessage(1);
                    REMOTE_QUERY_COUNTDOWN_TIMES--;
                } else if (REMOTE_QUERY_COUNTDOWN_TIMES == 0) {// 如果之前已经重连，则抛出超时
                    cdResult(uid, 49, 0, 0);
                    BroadcastUtil.unregisterBroadcast(receiver, context);
                } else {
                    cdResult(uid, -20, 0, 0);

                    BroadcastUtil.unregisterBroadcast(receiver, context);
                }
            }
        }
    }

    public void receive(byte[] buf, String reUid, int flag, int event) {
        if (null != reUid && reUid.equals(uid) && hasWhat("cd") && !isCancel) {// 不为空并且为当前uid，并且在接收队列里
            String cmd = StringUtil.bytesToString(buf, 2, 4);
            if ("cd".equals(cmd)) {// 如果是此命令返回的
                removeMsg(cmd);// 则先移除此命令接收
                int len = StringUtil.byte2Int(buf, 2);
                // Result is byte 22, 0 to 255 after masking. Command (byte 23) and second (two
                // bytes from offset 24) are read only when both the length field and the buffer
                // reach past them, otherwise they stay 0; for example length 24 with 30 bytes
                // gives result and command, with second 0. A length of 22 or less reports nothing.
                if (len > 22 && buf.length > 22) {
                    int result = buf[22] & 0xff;
                    int command = 0, second = 0;
                    if (len > 23 && buf.length > 23) {
                        command = buf[23] & 0xff;
                    }
                    if (len > 25 && buf.length > 25) {
                        second = StringUtil.byte2Int2(buf, 24);
                    }
                    cdResult(uid, result, command, second);
                    BroadcastUtil.unregisterBroadcast(receiver, context);
                }
            }
        }
    }

    public void mFinish() {
        // Stops every later report until configCd runs again; removeAllMsg drops pending reply
        // timers.
        isCancel = true;
        BroadcastUtil.unregisterBroadcast(receiver, context);
        removeAllMsg();
    }

    /** 发送并征对此命令开启计时 */
    private void send(byte[] cdCmd) {
        MinaService.mSend(context, cdCmd, uid);
        // The timer is keyed by "cd" and the cached socket model; hasWhat and removeMsg use that
        // key, and resends after a send failure bypass this method so the timer isn't restarted.
        sendMsg(cdCmd, "cd", SocketModelCahce.getModel(context, uid));
    }
}
