/*
 * Sends one infrared control command to a host identified by uid and reports the outcome later
 * through the abstract icResult. The control overloads build the infrared payload from the
 * database, from a built-in code table, or from caller-supplied bytes. They register the receiver
 * under "ic"+uid, send through MinaService and arm a tagged timer with sendMsg. handleMsg reacts
 * to timer messages by resending or timing out, and receive matches replies by uid and the "ic"
 * tag. A failed or status-2 exchange can trigger reconnect, after which onReconnectResult resends
 * the stored icCmd.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.infrared.InfraredCode;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.CommandUtil;
import com.zenlavex.irhost.util.DeviceTool;
import com.zenlavex.irhost.util.StringUtil;

public abstract class IcControl extends BaseControl {

    private final String TAG = IcControl.class.getSimpleName();
    /**
     * Last command frame built, kept so handleMsg retries and the post-reconnect resend reuse the
     * same bytes.
     */
    private byte[] icCmd;
    /**
     * Resends done on message 45; reset by every control call and after a successful reconnect.
     */
    private int ctrlCount = 0;
    /**
     * Message 1, posted by timeout, runs reconnect(false) on the thread this handler was created
     * on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1) {
                reconnect(false);
            }
        }
    };
    /**
     * Registered per command under "ic"+uid and unregistered on every reported result.
     */
    private BroadcastReceiver receiver = getReceiver();

    public int control(final Context context, final String uid,
                       final int deviceIndex, final String command, boolean isReconnect) {
        // Always 0 once uid is valid: the real outcome arrives asynchronously through icResult.
        int result = 0;
        if (uid == null || uid.length() <= 0) {
            return -1;
        }

        if (mHandler != null) {
            // Drops reconnect requests still queued from an earlier command so they cannot fire
            // for this one.
            mHandler.removeCallbacksAndMessages(null);
        }
        this.context = context;
        this.uid = uid;
        this.isReconnect = isReconnect;
        ctrlCount = 0;

        new Thread() {
            @Override
            public void run() {
                int deviceType = CommandUtil.getDeviceTypeByCommand(command);
                Infrared infrared;
                // 类型20、21的红外码不从数据库读取
                boolean needQuery = (deviceType != 20 && deviceType != 21);
                if (needQuery) {
                    InfraredDao infraredDao = new InfraredDao(
                            context);
                    infrared = infraredDao.queryInfrared(uid, deviceIndex, command);
                } else {
                    infrared = new Infrared();
                    infrared.setUid(uid);
                    infrared.setDeviceIndex(deviceIndex);
                    infrared.setCommand(command);
                    byte[] line = InfraredCode.getCode(command);
                    if (line == null) {
                        icResult(uid, -23);
                        BroadcastUtil.unregisterBroadcast(receiver, context);
                        return;
                    }
                    infrared.setLength(line.length);
                    infrared.setIr(line);
                }

                if (infrared == null) {
                    icResult(uid, -23);
                    BroadcastUtil.unregisterBroadcast(receiver, context);
                } else {
                    // Unregistering first keeps the receiver from being registered twice when
                    // commands are repeated.
                    BroadcastUtil.unregisterBroadcast(receiver, context);
                    BroadcastUtil.recBroadcast(receiver, context, "ic" + uid);
                    byte[] ir = infrared.getIr();
                    // Length is recomputed from the actual bytes before the frame is built,
                    // whatever the stored row said.
                    infrared.setLength(ir.length);
                    icCmd = CmdUtil.getIrCtrlCmd(context, infrared);
                    MinaService.mSend(context, icCmd, uid);
                    // The "ic2" tag is what receive and timeout later cancel with removeMsg.
                    sendMsg(icCmd, "ic2", SocketModelCahce.getModel(context, uid));
                }
            }
        }.start();
        return result;
    }

    /**
     * 直接发送红外命令
     */
    public int control(final Context context, final String command, final byte[] irCode,final Device device,
                       boolean isReconnect) {
        // A null device gives -1; every other path returns 0 and reports through icResult.
        if(device==null){
            return -1;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        this.context = context;
        this.uid = device.getUid();
        this.isReconnect = isReconnect;
        ctrlCount = 0;
        String filename=device.getFilename();
        // Caller bytes are sent directly only for a cloud-library device type with standardIRFlag
        // 1 and a non-empty filename; otherwise the database-lookup overload handles the command.
        if(DeviceTool.hasCloudInfraredLib(device.getDeviceType()) && device.getStandardIRFlag()==1 && filename!=null && filename.length()>0){
            new Thread(){
                public void run() {
                    /**通用产品红外控制*/
                    if(irCode != null && irCode.length != 0) {
                        Infrared infrared = new Infrared();
                        infrared.setUid(uid);
                        infrared.setLength(irCode.length);
                        infrared.setIr(irCode);
                        BroadcastUtil.unregisterBroadcast(receiver, context);
                        BroadcastUtil.recBroadcast(receiver, context, "ic"+uid);
                        icCmd = CmdUtil.getIrCtrlCmd(context, infrared);
                        MinaService.mSend(context, icCmd, uid);
                        sendMsg(icCmd, "ic2", SocketModelCahce.getModel(context, uid));
                    }else{
                        // An empty or null irCode also falls back to the lookup overload, which
                        // starts its own thread.
                        control(context, uid,device.getDeviceIndex(),command,isReconnect);
                    }
                }
            }.start();
        }else{
            control(context, uid,device.getDeviceIndex(),command,isReconnect);
        }
        return 0;
    }

    @Override
    public void handleMsg(final byte[] sendBuf, int what) {
        // Only sends while an "ic" message is still pending, so a stale 31 after a reply does
        // nothing.
        if (what == 31 && hasWhat("ic")) {
            // 发送控制命令
            MinaService.mSend(context, sendBuf, uid);
        } else if (what == 32) {
            timeout();
        } else if (what == 45) {
            // 按模式决定最多重发次数
            int ctrlCountMax = SocketModelCahce.getModel(context, uid) == 1 ? 5 : 2;
            if (ctrlCount < ctrlCountMax) {
                MinaService.mSend(context, sendBuf, uid);
                sendMsg(sendBuf, "ic2", SocketModelCahce.getModel(context, uid));
                ctrlCount++;
            } else {
                timeout();
            }
        }
    }

    @Override
    public void receive(byte[] ret, String reUid, int reTerminalId,
                        int reTerminalType) {
        // Replies for other hosts arrive on the same receiver and are ignored.
        if (reUid == null || !reUid.equals(uid)) {
            return;
        }
        // The command tag sits at offset 2 of the frame; frames with another tag belong to other
        // controls.
        String cmd = StringUtil.bytesToString(ret, 2, 4);
        if (!"ic".equals(cmd)) {
            return;
        }
        // Handled only while a timer is pending, so a reply arriving after timeout has reported is
        // dropped.
        if (hasWhat(cmd) || hasWhat("ic2")) {
            removeMsg("ic2");
            removeMsg(cmd);
            // Status byte at offset 22: 2 requests a reconnect and retry, 3 is reported as 0, any
            // other value is passed through.
            int result = ret[22] & 0xFF;
            if (result == 2) {
                // 重连后再试一次
                reconnect(false);
            } else {
                if (result == 3) {
                    // 结果3视为成功
                    result = 0;
                }
                icResult(uid, result);
                BroadcastUtil.unregisterBroadcast(receiver, context);
            }
        }

    }

    @Override
    protected void onReconnectResult(String reconnectUid, int result) {
        if (reconnectUid == null || !reconnectUid.equals(uid)) {
            return;
        }
        // isReconnect is cleared so a timeout on this resend reports -15 instead of reconnecting
        // again.
        if (result == 0 && icCmd != null) {
            isReconnect = false;
            ctrlCount = 0;
            if (SocketModelCahce.getModel(context, reconnectUid) == 2) {
                // 更新sessionId
                icCmd = ControlTools.updateSessionId(context, icCmd);
            }
            new Thread() {
                public void run() {
                    MinaService.mSend(context, icCmd, reconnectUid);
                    // Armed with the "ic" tag, which handleMsg checks before sending on message
                    // 31.
                    sendMsg(icCmd, "ic",
                            SocketModelCahce.getModel(context, uid));
                };
            }.start();
        } else {
            // A failed reconnect, or one with no frame built yet, reports the reconnect result
            // itself.
            icResult(reconnectUid, result);
            BroadcastUtil.unregisterBroadcast(receiver, context);
        }

    }

    @Override
    public void mFinish() {
        // Releases the receiver, pending messages and context; the handler and receiver fields are
        // left null.
        BroadcastUtil.unregisterBroadcast(receiver, context);
        receiver = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        context = null;
    }

    private void timeout() {
        // With reconnect allowed the retry is handed to mHandler; otherwise both timers are
        // cancelled and -15 is reported.
        if (isReconnect) {
            // 超时重连
            mHandler.sendEmptyMessage(1);
        } else {
            removeMsg("ic2");
            removeMsg("ic");
            icResult(uid, -15);
            BroadcastUtil.unregisterBroadcast(receiver, context);
        }
    }

    /**
     * Results seen here: 0 success, -23 no infrared code, -15 timeout, otherwise the device status
     * byte or the reconnect result.
     */
    public abstract void icResult(String uid, int result);

}
