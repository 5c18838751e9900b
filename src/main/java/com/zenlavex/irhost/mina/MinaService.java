/*
 * Android service that owns one non-blocking UDP DatagramChannel bound to udpPort. It hands the
 * channel to NioReceiveThread for receiving and exposes static send helpers that reuse the same
 * channel. Static maps shared with other classes hold each gateway uid's LAN host (ipsMap) and
 * last heartbeat time (timeMap). onCreate rebinds the socket and registers mReceiver and a
 * ControlReceiver; mReceiver starts a HeartbeetTask on START_HEARTBEET_FLAG or exits the app on
 * EXIT_APP_FLAG. The send methods return 0 on success and a negative code otherwise.
 */
package com.zenlavex.irhost.mina;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;

import com.zenlavex.irhost.ap.NetChangeReceiver;
import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.UserInfo;
import com.zenlavex.irhost.data.Global;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.data.UserInfoCache;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.StringUtil;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.HashMap;
import java.util.Map;

public class MinaService extends Service {

    public final static String TAG = "MinaService";
    public final static int Type = 1;

    public static final String ME = "MinaService";
    public static final int START_HEARTBEET_FLAG = 1;
    public static final int EXIT_APP_FLAG = 2;

    public static String Name;// 名称
    public static String Pwd;// 密码
    public static int Version;// app的版本号
    /**
     * uid to seconds since the epoch of the last heartbeat; HeartbeetTask reads and writes it, and
     * onDestroy clears it.
     */
    public static Map<String, Integer> timeMap = new HashMap<String, Integer>();
    /**
     * uid to the host string that mSend targets for that gateway; onDestroy clears it.
     */
    public static Map<String, String> ipsMap = new HashMap<String, String>();

    public Context context = MinaService.this;
    /**
     * Static so that the static send methods can use it; the receive thread gets the same channel,
     * so datagrams go out from udpPort.
     */
    private static DatagramChannel receiveChannel = null;
    private NioReceiveThread nioReceiveThread;

    /**
     * Read from the irhost.cloud system property when the class loads, with the literal address as
     * fallback.
     */
    public static String tcpHost = System.getProperty("irhost.cloud", "203.0.113.10");
    public static String SessionId = null;
    public static int tcpPort = 10000;
    public static String udpHost = "";
    public static int udpPort = 10000; // UDP局域网端口

    private static SocketType socketType = SocketType.UDP; // 当前socket类型

    private ControlReceiver controlReceiver = new ControlReceiver();


    @Override
    public void onCreate() {
        super.onCreate();
        NetChangeReceiver.getInstance(MinaService.this);
        try {
            Version = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        IrHostApp.getInstance().setExitApp(false);
        Global.saveRestart(context, 0);

        // 释放socket连接
        closeSocket();

        // 开启监听
        try {
            // A failed bind gets one retry after closing the channel. A second failure is only
            // logged, and the receive thread still starts with whatever receiveChannel then holds.
            bindSocket();
        } catch (IOException e) {
            closeSocket();
            try {
                bindSocket();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        nioReceiveThread = new NioReceiveThread(context, receiveChannel);
        nioReceiveThread.start();

        BroadcastUtil.unregisterBroadcast(mReceiver, context);
        BroadcastUtil.unregisterBroadcast(controlReceiver, context);
        // mReceiver is registered under ME, the action that ControlReceiver.doExit targets with
        // EXIT_APP_FLAG.
        BroadcastUtil.recBroadcast(mReceiver, context, ME);
        BroadcastUtil.recBroadcast(controlReceiver, context, "control");
    }

    /**
     * Disconnect and close are tried separately so a failing disconnect still lets close run; the
     * static field keeps the closed channel until bindSocket replaces it.
     */
    private void closeSocket() {
        if (receiveChannel != null) {
            try {
                receiveChannel.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                receiveChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call opens a new channel. Reuse and broadcast options are set before bind, and binding
     * to udpPort on the wildcard address makes replies arrive on the port that sends use.
     */
    private void bindSocket() throws IOException {
        receiveChannel = DatagramChannel.open();
        receiveChannel.configureBlocking(false);
        DatagramSocket socket = receiveChannel.socket();
        if (socket != null) {
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            InetSocketAddress isa = new InetSocketAddress(udpPort);
            socket.bind(isa);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // 设置IPV4优先
        System.setProperty("java.net.preferIPv6Addresses", "false");

        return super.onStartCommand(intent, flags, startID);
    }

    /**
     * Returns -2 for missing bytes or uid, -3 when no host is known, otherwise udpSend2's 0 or -1.
     * Example: a uid with no ipsMap entry and model 1 gives -3; the same uid with model 2 is sent
     * to tcpHost.
     */
    public static int mSend(Context context, byte[] nioBytes, String uid) {
        if (nioBytes == null || uid == null || uid.length() <= 0) {
            return -2;
        }
        String host = ipsMap.get(uid);
        int model = SocketModelCahce.getModel(context, uid);
        // 模式2时发往tcp服务器
        if (model == 2) {
            host = tcpHost;
        }
        if (host == null || host.length() <= 0) {
            return -3;
        }
        // The destination port is always udpPort, including when the host is tcpHost.
        return udpSend2(nioBytes, host);
    }

    /**
     * Server-only variant: it always targets tcpHost and uses the same -2 and -3 codes.
     */
    public static int mSend(Context context, byte[] nioBytes) {
        if (nioBytes == null) {
            return -2;
        }
        String host = tcpHost;
        if (host == null || host.length() <= 0) {
            return -3;
        }
        return udpSend2(nioBytes, host);
    }

    public static int mSendBroadcast(WifiManager mWifi, byte[] nioBytes,
                                     String deviceName) {
        if (receiveChannel != null) {
            int result = -1;
            try {
                String host = "255.255.255.255";
                try {
                    InetAddress ia = getBroadcastAddress(mWifi);
                    host = ia.getHostAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.i(TAG, "udpSend()-"
                        + StringUtil.bytes2HexString(nioBytes) + ",udpHost="
                        + host.trim() + ",udpPort=" + MinaService.udpPort);
                SocketAddress socketAddr = new InetSocketAddress(host,
                        MinaService.udpPort);
                ByteBuffer bb = ByteBuffer.wrap(nioBytes);
                // On a non-blocking channel, send returns 0 when the datagram could not be queued,
                // and that is reported as -1.
                if (receiveChannel.send(bb, socketAddr) > 0) {
                    result = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
        return -1;
    }

    /**
     * Returns 0 when the datagram was queued; returns -1 when the channel is null, nothing was
     * written or an IOException occurred.
     */
    public static int udpSend2(byte[] ocltts, String ip) {
        if (receiveChannel != null) {
            int result = -1;
            try {
                LogUtil.i(TAG, "udpSend()-" + StringUtil.bytes2HexString(ocltts)
                        + ",udpHost=" + ip.trim() + ",udpPort="
                        + MinaService.udpPort);
                // The constructor resolves ip, so a hostname means a DNS lookup on the caller's
                // thread.
                SocketAddress socketAddr = new InetSocketAddress(ip,
                        MinaService.udpPort);
                ByteBuffer bb = ByteBuffer.wrap(ocltts);
                if (receiveChannel.send(bb, socketAddr) > 0) {
                    result = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        } else {
            LogUtil.e(TAG, "udpSend()-receiveChannel is null.");
        }
        return -1;
    }

    private static InetAddress getBroadcastAddress(WifiManager mWifi)
            throws IOException {
        DhcpInfo dhcp = mWifi.getDhcpInfo();
        if (dhcp != null) {
            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++) {
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            }
            return InetAddress.getByAddress(quads);
        }
        return null;
    }

    /**
     * Marks the user logged out; only when the stored name or MD5 password is empty is loginStatus
     * set to -1 and the user saved. Both static maps are emptied so no uid keeps an old host or
     * heartbeat time.
     */
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy()");
        UserInfoCache.exit(MinaService.this);
        NetChangeReceiver.getInstance(MinaService.this).unRegister();
        UserInfo user = UserInfoCache.getUser(context);
        if (user != null) {
            String username = user.getName();
            String password = user.getMd5Password();
            user.setLogined(false);
            if (username == null || username.length() <= 0 || password == null
                    || password.length() <= 0) {
                user.setLoginStatus(-1);
                UserInfoCache.saveUser(context, user);
            }

        }

        if (ipsMap != null) {
            ipsMap.clear();
        }

        if (timeMap != null) {
            timeMap.clear();
        }

        if (nioReceiveThread != null) {
            try {
                // Interrupt ends the thread. receiveChannel stays open until the next
                // onCreate closes it.
                nioReceiveThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            nioReceiveThread = null;
        }

        BroadcastUtil.unregisterBroadcast(controlReceiver, context);
        BroadcastUtil.unregisterBroadcast(mReceiver, context);
        // After this, the context field is null for the rest of this instance's life.
        context = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * On EXIT_APP_FLAG the app exit runs on a background thread while onDestroy is called
     * directly, which also unregisters this receiver.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", -1);
            if (flag == MinaService.START_HEARTBEET_FLAG) {
                // Each broadcast creates a new HeartbeetTask; an earlier task keeps running until
                // it gets an "exit" broadcast or its mFinish is called.
                new HeartbeetTask().startHb(MinaService.this, 0);
            } else if (flag == MinaService.EXIT_APP_FLAG) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        AppTool.exitApp(MinaService.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                    }
                }.execute();

                MinaService.this.onDestroy();
            }
        }
    };

    public static SocketType getSocketType() {
        return socketType;
    }

    public static void setSocketType(SocketType socketType, Context context) {
        // Stored statically, so every caller sees this type until it is set again.
        MinaService.socketType = socketType;
    }

    // 获得当前版本号
    private int getVersionName() throws Exception {
        // 获取packagemanger的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                0);
        // Returns versionCode, the integer that onCreate stores in Version.
        int version = packInfo.versionCode;
        return version;
    }

}
