/*
 * Receives UDP datagrams from a channel on one thread and parses them on a second looper thread,
 * where each recognized command becomes an app broadcast. The constructor registers a shutdown
 * receiver and starts PorgressThread, whose Handler is the handoff point. run() copies each
 * datagram into a fresh array and posts it with the sender's address. progress() then runs on the
 * looper thread: it checks the header and length, stamps the current time in seconds under the
 * packet's uid in MinaService.timeMap for most commands, and broadcasts the packet. Shutdown comes
 * from the flag-258 broadcast, the app's exit flag or a receive error; each path quits the looper.
 */
package com.zenlavex.irhost.mina;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.StringUtil;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

public class NioReceiveThread extends Thread {

    /**
     * Key passed to BroadcastUtil.recBroadcast when the constructor registers mReceiver.
     */
    public static final String ME = "ReceiveThread";
    private String TAG = "NioReceiveThread";

    private Context context;
    /**
     * Static, so it is shared by every instance; the flag-258 handler closes and clears it when it
     * is set.
     */
    private static DatagramSocket server;
    /**
     * Static and overwritten by each constructor call, so a later run() registers the channel of
     * the most recently constructed instance.
     */
    private static DatagramChannel receiveChannel = null;
    /**
     * Assigned on the PorgressThread's looper thread; until then run() drops received datagrams
     * instead of posting them. Both shutdown paths quit its looper and set it to null.
     */
    private Handler proHandler;
    /**
     * run() keeps looping only while this is non-null and isExitApp() is false.
     */
    private IrHostApp app;

    /**
     * Shutdown hook: every intent whose "flag" extra is not 258 is ignored, and a missing extra
     * reads as -1.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", -1);
            if (flag == 258) {
                // Unregistering first means a repeated flag-258 broadcast does not run this
                // teardown again.
                BroadcastUtil.unregisterBroadcast(mReceiver, context);
                try {
                    // Interrupting this thread makes a blocked Selector.select return, after which
                    // the loop condition sees isInterrupted() and run() falls through to its
                    // cleanup.
                    interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (server != null) {
                    try {
                        // close and disconnect are tried separately, so a failure in one still
                        // lets the other run and the field still gets cleared.
                        server.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        server.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    server = null;
                }
                try {
                    if (proHandler != null) {
                        // Quitting ends PorgressThread's Looper.loop(); packets still queued and
                        // not yet handled are discarded.
                        proHandler.getLooper().quit();
                        proHandler = null;
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    public NioReceiveThread(Context context, DatagramChannel receiveChannel) {
        this.context = context;
        NioReceiveThread.receiveChannel = receiveChannel;
        app = IrHostApp.getInstance();
        BroadcastUtil.recBroadcast(mReceiver, context, ME);

        // The worker starts before run() does, but any datagram read before it assigns proHandler
        // is not forwarded.
        new PorgressThread().start();
    }

    @SuppressWarnings("resource")
    @Override
    public void run() {
        LogUtil.d(TAG, "run()-start receive thread");
        Selector selector = null;
        try {
            // If opening or registering fails, the error is only printed; a null selector then
            // throws inside the loop, and the catch turns that into a break.
            selector = Selector.open();

            if (receiveChannel != null) {
                receiveChannel.register(selector, SelectionKey.OP_READ);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuffer stringBuffer = new StringBuffer();


        // One 5120-byte (5 * 1024) buffer is reused for every datagram; DatagramChannel.receive
        // silently drops whatever part of a larger datagram does not fit.
        byte[] bufferbyte = new byte[1024 * 5];
        ByteBuffer buffer = ByteBuffer.wrap(bufferbyte);

        // These conditions are rechecked only when select returns, which the interrupt from
        // mReceiver forces.
        while (app != null && !app.isExitApp() && !isInterrupted()) {
            try {
                // A timeout of 0 blocks until a key is ready, the selector is woken or the thread
                // is interrupted; a result of 0 just loops back to the exit checks.
                int n = selector.select(0);
                if (n == 0) {
                    continue;
                }
                if (n > 0) {
                    Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();

                    while (iterator.hasNext()) {
                        SelectionKey sk = (SelectionKey) iterator.next();
                        // The selector never clears its selected set itself, so without this
                        // removal the same key would be reported again.
                        iterator.remove();
                        if (sk.isReadable()) {
                            DatagramChannel sc = (DatagramChannel) sk.channel();
                            String ip = null;
                            int port = 0;
                            try {
                                // receive returns null when no datagram is waiting on a
                                // non-blocking channel; the resulting exception is swallowed, ip
                                // stays null and the buffer stays empty, so reLen becomes 0.
                                InetSocketAddress inetaddr = (InetSocketAddress) sc.receive(buffer);
                                ip = inetaddr.getAddress().getHostAddress().trim();
                                port = inetaddr.getPort();// 接收对方端口号

                            } catch (Exception e) {
                            }
                            ((Buffer) buffer).flip();
                            // After flip, limit equals the bytes received and position is 0; for
                            // example, a 40-byte datagram gives reLen 40.
                            int reLen = buffer.limit();
                            byte[] b = new byte[reLen];// b是接包完成后的实例，且长度也刚好
                            // Position is 0 here, so this copies bytes 0 to reLen-1 into b. b is a
                            // new array per packet because the shared buffer is overwritten by the
                            // next receive.
                            buffer.get(b, buffer.position(), buffer.limit());

                            // Empty reads, and reads made before the handler exists, are dropped
                            // here.
                            if (proHandler != null && reLen > 0) {
                                stringBuffer.setLength(0);
                                for (int index = 0; index < reLen; index++) {
                                    // Reads bufferbyte directly; it is the array wrapped by
                                    // buffer, so its first reLen bytes match b.
                                    stringBuffer.append(Integer.toHexString((bufferbyte[index] & 0xFF))
                                            + ",");
                                }
                                String cmd = null;
                                // The command is decoded here only for the log line; progress()
                                // decodes it again.
                                if (reLen >= 6) {
                                    cmd = StringUtil.bytesToString(b, 2, 4);
                                }
                                LogUtil.i(TAG, "receive:" + stringBuffer.toString().toUpperCase()
                                        + " cmd:" + cmd + " ip:" + ip + ",port:"
                                        + port + " length:" + reLen);
                                // The bundle carries the sender ip, which may be null, and the
                                // copied bytes; progress() handles messages later on the looper
                                // thread in the order they were posted.
                                Message msg = proHandler.obtainMessage();
                                Bundle bundle = msg.getData();
                                bundle.putString("ip", ip);
                                bundle.putByteArray("buf", b);
                                msg.setData(bundle);
                                proHandler.sendMessage(msg);
                            }

                            ((Buffer) buffer).clear();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one from a closed selector or channel, ends the loop
                // rather than retrying.
                break;
            }
        }
        // Same teardown as the flag-258 path; whichever runs first sets proHandler to null, so the
        // other skips it.
        if (proHandler != null) {
            proHandler.getLooper().quit();
            proHandler = null;
        }
        // Closing the selector lets the channel's close free the port.
        try {
            selector.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析收到的报文，并按命令分发
    private void progress(byte[] buf, String ip) {

        // Six bytes is the minimum for the header and command reads below.
        if (buf == null || buf.length < 6) {
            return;
        }
        // Packets whose header field does not decode to "hd" are ignored.
        String HD = StringUtil.bytesToString(buf, 2, 0);
        if (!"hd".equals(HD)) { // "不需要处理包头");
            return;
        }
        // A command that matches no branch below is silently ignored.
        String CMD = StringUtil.bytesToString(buf, 2, 4);

        // len is a value decoded from the packet, not buf.length; the qa/qg and cd branches use
        // it.
        int len = StringUtil.byte2Int(buf, 2);
        // Packets under 18 bytes pass only for qa, qg, ul, up and ur; for example, a 10-byte "tm"
        // packet returns here.
        if (buf.length < 18 && !"qa".equals(CMD) && !"qg".equals(CMD)
                && !"ul".equals(CMD) && !"up".equals(CMD) && !"ur".equals(CMD)) {
            return;
        }
        if ("qa".equals(CMD) || "qg".equals(CMD)) { // 搜索广播包
            // The byte at index 5 selects the variant, and 'g' or 'a' decides the broadcast action
            // below.
            char t = (char) (buf[5] & 0xFF);
            // Needs len above 6 and at least 37 bytes. A 'g' packet whose len is exactly 18 is
            // skipped: t='g' with len=18 returns with nothing recorded.
            if (len > 6 && buf.length >= 37 && (t != 'g' || len != 18)) {
                String uid = StringUtil.bytesToHexString(buf, 7, 12).trim();
                // String literals are interned, so this locks the same object as every other block
                // in the program that synchronizes on this literal.
                synchronized ("HeartbeetTask") {
                    try {
                        // The time is stored as whole seconds since the epoch, cast to int.
                        MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String modle = StringUtil.bytesToString(buf, 6, 31);
                int product = AppTool.obtainProduct(modle);
                // Only products 0 and 1 get their address stored and a broadcast sent; other
                // products still have their time stamped above.
                if (product == 0 || product == 1) {
                    if (ip != null) {
                        String trimmedIp = ip.trim();
                        // Addresses for which AppTool.isTcpHost is true are not put in ipsMap.
                        if (!AppTool.isTcpHost(trimmedIp)) {
                            MinaService.ipsMap.put(uid, trimmedIp);
                        }
                    }
                    // The 'g' action gets the uid appended while 'a' does not; any other t value
                    // sends nothing.
                    if (t == 'g') {
                        BroadcastUtil.sendBroadcast(context, 255, "qg" + uid, uid, buf);
                    } else if (t == 'a') {
                        BroadcastUtil.sendBroadcast(context, 255, "qa", uid, buf);
                    }
                }
            }
        } else if (CMD.equals("cl")) {
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            synchronized ("HeartbeetTask") {
                try {
                    MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Session handling needs at least 23 bytes so that index 22 exists; status 0 stores
            // the session id read from index 18.
            if (AppTool.isTcpHost(ip) && buf.length > 22) {
                int sessid = StringUtil.bytes2Int2(buf, 18);
                int status = buf[22] & 0xFF;
                if (status == 0) {
                    IrHostApp.getInstance().setSessionId(context, sessid);
                }
            }

            BroadcastUtil.sendBroadcast(context, 255, CMD + uid, uid, buf);
        } else if (CMD.equals("ul")) {
            // ul, up and ur broadcast with an empty uid and do not stamp timeMap.
            BroadcastUtil.sendBroadcast(context, 255, CMD, "", buf);
        } else if (CMD.equals("up")) {
            BroadcastUtil.sendBroadcast(context, 255, CMD, "", buf);
        } else if (CMD.equals("ur")) {
            BroadcastUtil.sendBroadcast(context, 255, CMD, "", buf);
        } else if (CMD.equals("tm")) {
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            synchronized ("HeartbeetTask") {
                try {
                    MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BroadcastUtil.sendBroadcast(context, 255, CMD + uid, uid, buf);
        } else if (CMD.equals("rt")) {
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            synchronized ("HeartbeetTask") {
                try {
                    MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BroadcastUtil.sendBroadcast(context, 255, CMD + uid, uid, buf);
        } else if (CMD.equals("dc") || CMD.equals("sf")) {
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            if (CMD.equals("sf")) {
                // sf needs index 22. Its status is stored through GatewayDao and sent as a plain
                // "sf" intent rather than through the flagged broadcast, and sf does not stamp
                // timeMap.
                if (buf.length <= 22) {
                    return;
                }
                int status = buf[22] & 0xFF;
                GatewayDao gh = new GatewayDao(context);
                gh.updStatus(uid, status);
                Intent intent = new Intent("sf");
                intent.putExtra("uid", uid);
                intent.putExtra("status", status);
                BroadcastUtil.sendBroadcast(context, intent);
            } else {
                // dc broadcasts before stamping the time, the reverse of the order in the other
                // branches.
                BroadcastUtil.sendBroadcast(context, 255, CMD + uid, uid, buf);
                synchronized ("HeartbeetTask") {
                    try {
                        MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (CMD.equals("ic")) {
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            synchronized ("HeartbeetTask") {
                try {
                    MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BroadcastUtil.sendBroadcast(context, 255, CMD + uid, uid, buf);
        } else if (CMD.equals("ls")) {
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            synchronized ("HeartbeetTask") {
                try {
                    MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BroadcastUtil.sendBroadcast(context, 255, CMD + uid, uid, buf);
        } else if (CMD.equals("hb")) {
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            synchronized ("HeartbeetTask") {
                try {
                    MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BroadcastUtil.sendBroadcast(context, 255, CMD + uid, uid, buf);
        } else if (CMD.equals("ir")) {
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            synchronized ("HeartbeetTask") {
                try {
                    MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BroadcastUtil.sendBroadcast(context, 255, CMD + uid, uid, buf);
        } else if (CMD.equals("dn")) { // 网关断网广播
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            // The status at index 18 needs more than 18 bytes. Only status 0 stores status 2 for
            // the uid, and dn sends no broadcast and stamps no time.
            if (buf.length <= 18) {
                return;
            }
            int status = buf[18] & 0xFF;
            if (status == 0) { // 断网上报
                new GatewayDao(context).updStatus(uid, 2);
            }
        } else if (CMD.equals("cs")) {
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            synchronized ("HeartbeetTask") {
                try {
                    MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the other branches, a failed put here skips the broadcast.
                    return;
                }
            }
            BroadcastUtil.sendBroadcast(context, 255, CMD + uid, uid, buf);

        } else if (CMD.equals("cd")) {
            StringBuffer stringBuffer = new StringBuffer();
            // Logs at most len bytes and never reads past the end of buf.
            for (int index = 0; index < len && index < buf.length; index++) {
                stringBuffer.append(
                        Integer.toHexString((buf[index] & 0xFF)) + ",");
            }
            LogUtil.i(TAG, "接收到十六进制字符串:" + stringBuffer.toString());
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            synchronized ("HeartbeetTask") {
                try {
                    MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BroadcastUtil.sendBroadcast(context, 255,
                    CMD + uid, uid, buf);
        } else if (CMD.equals("mp")) {
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            synchronized ("HeartbeetTask") {
                try {
                    MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BroadcastUtil.sendBroadcast(context, 255, CMD + uid, uid, buf);
        } else if (CMD.equals("di")) {
            String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
            // Saves 1 for this uid, then stamps the time only if reading it back gives 1; di
            // broadcasts under "di" with no uid appended.
            SocketModelCahce.saveModel(context, uid, 1);
            synchronized ("HeartbeetTask") {
                try {
                    if (SocketModelCahce.getModel(context, uid) == 1) {
                        MinaService.timeMap.put(uid, (int) (System.currentTimeMillis() / 1000));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BroadcastUtil.sendBroadcast(context, 255, CMD, uid, buf);
        }
    }

    /**
     * Owns the looper that runs progress(), so parsing and broadcasting happen off the receive
     * thread.
     */
    private class PorgressThread extends Thread {

        public PorgressThread() {
        }

        @Override
        public void run() {
            // Looper.prepare must come before the Handler is built, because the Handler binds to
            // the current thread's looper.
            Looper.prepare();
            proHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    byte[] buf = bundle.getByteArray("buf");
                    String ip = bundle.getString("ip");
                    progress(buf, ip);
                }
            };
            // Blocks until quit() is called from run()'s cleanup or from mReceiver.
            Looper.loop();
        }
    }

}
