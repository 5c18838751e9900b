/*
 * Keeps one shared, non-blocking UDP DatagramChannel on port 48899 and sends datagrams through it,
 * either to a single host or to the Wi-Fi subnet's broadcast address. The channel is a static
 * field, and APSocketReceiver reads from the same one through getSocketChannel. initSocket creates
 * the channel or keeps it if it is already open. mSend calls initSocket only when no channel
 * exists yet, while mSendBroadcast calls it every time.
 */
package com.zenlavex.irhost.ap.net;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.zenlavex.irhost.util.LogUtil;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class APSocket {
    private static final String TAG = APSocket.class.getSimpleName();
    /**
     * Shared by every send method and handed to APSocketReceiver, so sends and receives use one
     * socket and one local port.
     */
    private static DatagramChannel sReceiveChannel = null;
    public static void setSocketChannel(DatagramChannel channel) {
        APSocket.sReceiveChannel = channel;
    }
    public static DatagramChannel getSocketChannel() {
        return sReceiveChannel;
    }

    public static void initSocket() {
        // An open channel is kept as it is, so repeated calls cost little; only a closed channel
        // is disconnected, closed and replaced.
        if (sReceiveChannel != null) {
            if (sReceiveChannel.isConnected() || sReceiveChannel.isOpen()) {
                return;
            } else {
                try {
                    sReceiveChannel.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    sReceiveChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            sReceiveChannel = DatagramChannel.open();
            // Non-blocking mode lets APSocketReceiver register this channel with a Selector; it
            // also means send can return 0 when no buffer space is free.
            sReceiveChannel.configureBlocking(false);
            DatagramSocket s = sReceiveChannel.socket();
            if(s!=null){
                s.setReuseAddress(true);
                s.setBroadcast(true);
                // Address reuse only takes effect if it is set before bind; binding to the fixed
                // port 48899 makes datagrams sent to that port reach this channel.
                s.bind(new InetSocketAddress(48899));
            }
        } catch (SocketException e) {
            e.printStackTrace();
            DatagramSocket s = sReceiveChannel.socket();
            try {
                s.disconnect();
            }catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                s.setReuseAddress(true);
                s.setBroadcast(true);
                s.bind(new InetSocketAddress(48899));
            }catch (SocketException e2) {
                e2.printStackTrace();
            }
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns -2 for a null payload, otherwise udpSend's result: 0 when at least one byte went
     * out, and -1 otherwise.
     */
    public static int mSend(String ip, byte[] mOut) {
        LogUtil.e(TAG, "mSend()-sendData:" + (mOut == null ? null : new String(mOut)));
        if (sReceiveChannel == null) {
            initSocket();
        }
        int result = 0;
        if (mOut == null) {
            LogUtil.e(TAG, "mSend()-mOut[" + mOut + "]");
            result = -2;
        } else {
            result = udpSend(ip, mOut);
        }
        return result;
    }

    /**
     * Returns 0 once the channel has accepted the datagram, and -1 on an IOException or when there
     * is no channel; unlike udpSend, it does not check how many bytes were sent.
     */
    public static int mSendBroadcast(WifiManager mWifi, byte[] data) {
        int result = -1;
        initSocket();
        try {
            if (sReceiveChannel != null) {
                String ip = "255.255.255.255";
                try {
                    InetAddress MbroadcastAddr = getBroadcastAddress(mWifi);
                    ip = MbroadcastAddr.getHostAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SocketAddress sendAdr = new InetSocketAddress(ip, 48899);
                ByteBuffer mBuffer = ByteBuffer.wrap(data);
                sReceiveChannel.send(mBuffer, sendAdr);
                LogUtil.i(TAG, "mSendBroadcast()-data:" + new String(data));
                result = 0;
            } else {
                LogUtil.e(TAG, "mSendBroadcast()-sReceiveChannel is null");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static int udpSend(String ip, byte[] mOut) {
        int mRet = -1;
        try {
            if (sReceiveChannel != null) {
                SocketAddress sendAdr = new InetSocketAddress(ip, 48899);
                ByteBuffer mBuffer = ByteBuffer.wrap(mOut);
                if (sReceiveChannel.send(mBuffer, sendAdr) > 0) {
                    mRet = 0;
                }
            } else {
                LogUtil.e(TAG, "udpSend()-sReceiveChannel is null");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mRet;
    }

    private static InetAddress getBroadcastAddress(WifiManager mWifi) throws IOException {
        DhcpInfo dhcp = mWifi.getDhcpInfo();
        if (dhcp != null) {
            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            byte[] quads = new byte[4];
            // Takes the lowest byte first, so quads[0] comes from bits 0 to 7, which is where
            // DhcpInfo keeps the first octet.
            for (int k = 0; k < 4; k++)
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            return InetAddress.getByAddress(quads);
        } else {
            LogUtil.e(TAG, "Could not get dhcp info");
            return null;
        }
    }
}
