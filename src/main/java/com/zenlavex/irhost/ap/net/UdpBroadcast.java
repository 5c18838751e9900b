package com.zenlavex.irhost.ap.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends a string to the Wi-Fi broadcast address, port 48899, from a socket of its own on a thread
 * of its own, and gathers the replies until none has come for REPLY_WAIT ms. onReceived is called
 * on that thread with the replies, and only when at least one came.
 */
public abstract class UdpBroadcast {
    private static final int PORT = 48899;
    private static final int REPLY_WAIT = 1000;

    public void send(final String content) {
        new Thread() {
            @Override
            public void run() {
                List<DatagramPacket> packets = new ArrayList<DatagramPacket>();
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    socket.setSoTimeout(REPLY_WAIT);
                    byte[] out = content.getBytes();
                    socket.send(new DatagramPacket(out, out.length, getBroadcastAddress(), PORT));
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                        socket.receive(packet);
                        packets.add(packet);
                    }
                } catch (SocketTimeoutException e) {
                    // no more replies
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
                if (!packets.isEmpty()) {
                    onReceived(packets);
                }
            }
        }.start();
    }

    /**
     * The IPv4 broadcast address of the Wi-Fi interface (wlan…), else 255.255.255.255.
     */
    private static InetAddress getBroadcastAddress() throws IOException {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (ni.getName().startsWith("wlan") && ni.isUp()) {
                for (InterfaceAddress address : ni.getInterfaceAddresses()) {
                    if (address.getBroadcast() != null) {
                        return address.getBroadcast();
                    }
                }
            }
        }
        return InetAddress.getByName("255.255.255.255");
    }

    public abstract void onReceived(List<DatagramPacket> packet);
}
