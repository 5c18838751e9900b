/*
 * Reads tables from one gateway with rt commands and reports the outcome through rtResult. read
 * registers a receiver for rt replies and starts a looper thread whose proHandler processes reply
 * packets. It also seeds devices_map with a packet map per table and sends one read command per
 * table. mHandler carries two timed messages, both handled in handleMsg: 11, an 8 second timeout,
 * and 9, a lost-packet check. receive hands incoming packets to proHandler, which either triggers
 * a reconnect or updates progress through ReadTableManage, and mFinish unregisters the receiver
 * and stops the looper.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Version;
import com.zenlavex.irhost.core.ReadTableManage;
import com.zenlavex.irhost.dao.TimingDao;
import com.zenlavex.irhost.dao.VersionDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.Msg;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.TableUtil;

import java.util.HashMap;

/**
 * <p>
 * 主动发送指令轮询rt(Ready To Transfer)专用控制类<br>
 * 用完此类后,请调mFinish方法 <br>
 * 各传出接口含义如下:<br>
 * rtResult(String,int) 读取完成后的返回结果,0是成功,其他为错误<br>
 */
public abstract class RtControl extends BaseControl {

    private String TAG = "RtControl";

    /**
     * Table numbers of the current read, kept so that a reconnect can repeat it.
     */
    private int[] tableNos;
    /**
     * Purpose of the read; "-1" makes handleMsg drop all pending messages and do nothing else.
     */
    private String destination;
    //各包是否已接收的标记map集合,第一个key值为网关uid,第二个key值为表号,第三层存储包标识
    private HashMap<String, HashMap<Integer, HashMap<Integer, Integer>>> devices_map;
    //接收rt回复的广播接收者
    private BroadcastReceiver receiver = getReceiver();
    //handler用于处理回复/超时操作
    private Handler mHandler = getHandler();
    //收到rt指令数据,处理进度时使用的handler
    private Handler proHandler;

    /**
     * 网关的读表操作<br>
     *
     * @param context     上下文
     * @param tableNos    要获取的读表数组，如[]{1,2}<br>
     * @param ruid        网关的uid
     * @param destination 目的,如果该位置传的是"-1"，则表示后续所有动作都没意义了，只要退出就行<br>
     */
    public void read(Context context, int[] tableNos, String ruid,
                     String destination) {
        this.context = context;
        this.tableNos = tableNos;
        this.destination = destination;
        uid = ruid;
        // The receiver is unregistered before it registers for "rt" plus the uid, so a repeated
        // read does not keep an earlier registration.
        BroadcastUtil.unregisterBroadcast(receiver, context);
        BroadcastUtil.recBroadcast(receiver, context, "rt" + ruid);
        new Thread() {
            public void run() {
                //启动进度处理线程
                if (proHandler != null) {
                    proHandler.getLooper().quit();
                    proHandler = null;
                }
                new ProgressThread().start();
                int size;
                VersionDao versionDao;
                int deviceTableVersion;
                //新建一个第三层map存储包标识,第二层用于存储各表,第一层存储网关的uid
                HashMap<Integer, HashMap<Integer, Integer>> tables_map = new HashMap<Integer, HashMap<Integer, Integer>>();
                if (devices_map != null) {
                    devices_map.clear();
                } else {
                    devices_map = new HashMap<String, HashMap<Integer, HashMap<Integer, Integer>>>();
                }
                IrHostApp wa = IrHostApp.getInstance();
                int sessionId = wa.getSessionId(context);
                size = tableNos.length;
                // Any request other than table 1 alone seeds packet 0 of each table with the
                // stored table version; reading table 1 alone seeds it with 0 instead.
                if (size != 1 || tableNos[0] != 1) {
                    versionDao = new VersionDao(context);
                    for (int i = 0; i < size; i++) {
                        int tableNo = tableNos[i];
                        deviceTableVersion = versionDao.queryVersion(RtControl.this.uid, tableNo).getTableVersion();
                        HashMap<Integer, Integer> packets_map = new HashMap<Integer, Integer>();
                        packets_map.put(0, deviceTableVersion);
                        tables_map.put(tableNo, packets_map);
                    }
                    RtControl.this.devices_map.put(RtControl.this.uid, tables_map);
                    // Message 11 has to be queued while replies arrive, because receive forwards
                    // rt data only while it is pending.
                    mHandler.sendEmptyMessageDelayed(11,
                            8000L);
                    for (int i = 0; i < size; i++) {
                        int tableNo = tableNos[i];
                        TableUtil.getTableNameByTableNo(tableNo);
                        // Reading table 3 first deletes this gateway's locally stored timings.
                        if (tableNo == 3) {
                            // 删除定时
                            new TimingDao(context).delAllTimingsByUid(RtControl.this.uid);
                        }
                        byte[] rtCmd = CmdUtil.getReadTableCmd(RtControl.this.uid, sessionId, tableNo, 0, 0x00, 0);
                        MinaService.mSend(context, rtCmd,
                                RtControl.this.uid);
                    }
                } else {
                    //单独读设备表的rt指令，初始化时直接设为0
                    HashMap<Integer, Integer> packets_map = new HashMap<Integer, Integer>();
                    packets_map.put(0, 0);
                    tables_map.put(1, packets_map);
                    RtControl.this.devices_map.put(RtControl.this.uid, tables_map);
                    byte[] rtCmd = CmdUtil.getReadTableCmd(RtControl.this.uid, sessionId, 1, 0, 0x00, 0);
                    MinaService.mSend(context, rtCmd, RtControl.this.uid);
                    mHandler.sendEmptyMessageDelayed(11,
                            8000L);
                }
                // The first lost-packet check runs 3 s after sending when the gateway's socket
                // model is 1, and 5 s otherwise. Removing message 9 first keeps a repeated read
                // from queuing two checks.
                mHandler.removeMessages(9);
                mHandler.sendEmptyMessageDelayed(9,
                        SocketModelCahce.getModel(context, RtControl.this.uid)
                                == 1 ? 3000 : 5000);
            }
        }.start();
    }

    /**
     * 轮询操作handler处理函数<br>
     * 重写时，不能阻塞handler<br>
     */
    @Override
    public void handleMsg(byte[] b, int msgId) {
        // With destination "-1", every message is discarded and no result is reported.
        if ("-1".equals(destination)) {
            removeAllMsg();
        } else {
            switch (msgId) {
                case 9:
                    // The check is skipped once the timeout has fired, because message 11 is then
                    // no longer queued; ReadTableManage also receives mHandler.
                    if (mHandler.hasMessages(11)) {
                        // 丢包查询
                        if (devices_map != null && devices_map.get(uid) != null) {
                            ReadTableManage.checkLosePackets(context,
                                    devices_map.get(uid), mHandler, uid);
                        }
                    }
                    break;
                case 11:
                    // 处理超时，主要用于rt指令无回复时
                    mHandler.removeMessages(9);
                    rtResult(uid, 11);
                    mFinish();
                    break;
                case 253:
                case 255:
                    // 处理网络错误,清空消息队列后,返回失败码
                    Msg.removeAll(mHandler);
                    rtResult(uid, 255);
                    mFinish();
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 接收网关rt指令返回数据的接口，重写时，不要阻塞逻辑处理线程<br>
     * 本接口主要进行结果数据的转发<br>
     */
    @Override
    public void receive(byte[] b, String reUid, int cmdPacketIndex, int cmdCount) {
        if (reUid != null && reUid.equals(uid)) {
            // Forwards only packets from this gateway whose command field, read from b starting at
            // index 2, is rt, and only while the timeout is pending, so data after message 11 has
            // fired is dropped.
            String CMD = StringUtil.bytesToString(b, 2, 4);
            if ("rt".equals(CMD)) {
                if (mHandler.hasMessages(11)) {
                    // 超时消息触发前，进行正常处理
                    if (proHandler != null) {
                        /**
                         * 显示进度
                         */
                        Message msg = proHandler.obtainMessage();
                        // The raw packet goes to the looper thread, so parsing does not block the
                        // thread that called receive.
                        msg.obj = b;
                        proHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * onReconnectResult(重连结果回调)
     */
    @Override
    protected void onReconnectResult(String reconnectUid, int errorCode) {
        if (reconnectUid != null && reconnectUid.equals(uid)) {
            // A successful reconnect repeats the whole read with the stored tables but a null
            // destination. A failed one ends the read with the reconnect's error code.
            isReconnect = false;
            if (errorCode == 0) {
                // 重连成功后，发送命令
                read(context, tableNos, uid, null);
            } else {
                rtResult(reconnectUid, errorCode);
                /**
                 * 摧毁启动的广播接收者
                 */
                mFinish();
            }
        }
    }

    /**
     * 注销广播接收者<br>
     */
    @Override
    public void mFinish() {
        BroadcastUtil.unregisterBroadcast(receiver, context);
        // Local copy, so the null check and quit act on the same handler even if another thread
        // changes the field.
        Handler handler = proHandler;
        if (handler != null) {
            handler.getLooper().quit();
            proHandler = null;
        }
    }

    /**
     * rt指令结果接口<br>
     *
     * @param uid       网关的uid
     * @param errorCode 结果(0:成功,其他:错误)<br>
     */
    public abstract void rtResult(String uid, int errorCode);

    /**
     * 收到rt指令数据,处理进度的线程<br>
     * 重写handleMessage方法,不要阻塞,不能做耗时操作<br>
     *
     */
    private class ProgressThread extends Thread {

        @Override
        public void run() {
            // Looper.prepare has to run before the Handler is created so the handler is bound to
            // this thread; Looper.loop then blocks until mFinish or a new read quits it.
            Looper.prepare();
            proHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // Checked because mFinish can clear proHandler while messages are still
                    // queued.
                    if (null != proHandler) {
                        byte[] b = (byte[]) msg.obj;
                        // When byte 22 of the packet is 2, the read restarts: all queued messages,
                        // the timeout included, are dropped and a reconnect begins, whose result
                        // arrives in onReconnectResult.
                        if ((b[22] & 0xFF) == 2) {
                            /**
                             * 清空消息队列后重连
                             */
                            mHandler.removeCallbacksAndMessages(null);
                            reconnect(false);
                        } else {
                            /**
                             * 进度处理逻辑
                             */
                            LogUtil.d(TAG, "handleMessage()-rtdata:devices_map[" + devices_map + "],uid[" + uid + "]");
                            if (devices_map == null) {
                                LogUtil.e(TAG, "handleMessage()-rtdata:devices_map is null,uid[" + uid + "]");
                            } else {
                                HashMap<Integer, HashMap<Integer, Integer>> tempMap = devices_map
                                        .get(uid);
                                // Packets are applied only while this gateway's tables are
                                // unfinished; progressRTData gets mHandler together with the
                                // packet and the table map.
                                if (tempMap != null && !ReadTableManage.isFinish(tempMap)) {
                                    ReadTableManage.progressRTData(context, mHandler, b, tempMap);
                                }
                            }
                        }
                    }
                }
            };
            Looper.loop();
        }
    }
}
