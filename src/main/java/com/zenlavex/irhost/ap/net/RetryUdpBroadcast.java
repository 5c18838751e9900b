/*
 * Sends strings through a UdpBroadcast one at a time, and each send waits for a reply before the
 * next queued one goes out. send only queues a message. handleMessage, on the Handler's thread,
 * sends it and then blocks until udpBroadcast's onReceived sets replied and notifies.
 */
package com.zenlavex.irhost.ap.net;

import android.os.Handler;
import android.os.Message;

import java.net.DatagramPacket;
import java.util.List;

public class RetryUdpBroadcast {

    private UdpBroadcast udpBroadcast = new UdpBroadcast() {
        @Override
        public void onReceived(List<DatagramPacket> packet) {
            synchronized (object) {
                replied = true;
                object.notify();
            }
        }
    };
    private Object object = new Object();
    private boolean replied;

    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that constructs this
     * object; that thread stays blocked while it waits for a reply.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            synchronized (object) {
                replied = false;
            }
            udpBroadcast.send(msg.obj.toString());

            synchronized (object) {
                try {
                    // The loop guards against spurious wakeups; a reply that lands between the
                    // send and this wait is still seen through replied.
                    while (!replied) {
                        object.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void send(String content) {
        Message msg = handler.obtainMessage();
        msg.obj = content;
        handler.sendMessage(msg);
    }

    public void onReceived(List<DatagramPacket> packet) {

    }

}
