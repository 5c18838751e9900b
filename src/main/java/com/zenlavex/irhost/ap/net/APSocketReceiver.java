/*
 * Runs a background loop that waits on a Selector for UDP datagrams on port 48899, reusing
 * APSocket's shared channel. Each datagram and its sender's address go to a second thread that
 * owns a Looper. The constructor starts that thread, which builds proHandler and releases a latch;
 * run waits on the latch before reading. The handler turns each payload into an app broadcast
 * Intent. exit sets ApGlobal.isExit to stop the loop, which then quits the handler's Looper and
 * closes the Selector.
 */
package com.zenlavex.irhost.ap.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.irhost.ap.ApGlobal;
import com.zenlavex.irhost.ap.util.ApBroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class APSocketReceiver extends Thread{

    public static final String ME = "ReceiveThread";

    private static final String TAG = ME;

    /**
     * After run starts, this holds the same channel as APSocket, so exit closes the socket that
     * APSocket sends on; APSocket.initSocket then opens a new one on its next call.
     */
    private static DatagramChannel sReceiveChannel = null;

    private Context mContext;

    private Handler proHandler;

    /**
     * Counted down once proHandler has been assigned; run waits on it so the loop never starts
     * before the handler exists.
     */
    private final CountDownLatch mHandlerReady = new CountDownLatch(1);

    /**
     * Clearing the global exit flag lets a new receiver run after an earlier one exited. Datagrams
     * that arrive before proHandler is set wait in the channel until the receive loop starts.
     */
    public APSocketReceiver(Context mContext) {
        this.mContext = mContext;
        ApGlobal.isExit = false;
        new PorgressThread().start();
    }

    /**
     * Sets the flag that the receive loop checks before each select, then closes the shared
     * channel.
     */
    public void exit() {
        ApGlobal.isExit = true;
        // close socket
        if (sReceiveChannel != null) {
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

    @Override
    public void run() {
        LogUtil.d(TAG, "start socket thread");
        APSocket.initSocket();
        sReceiveChannel = APSocket.getSocketChannel();
        Selector mSelector = null;
        try {
            mSelector = Selector.open();
            // Falls back to a channel of its own when APSocket could not create one, bound to the
            // same port.
            if (sReceiveChannel == null) {
                sReceiveChannel = DatagramChannel.open();
                sReceiveChannel.configureBlocking(false);
                sReceiveChannel.socket().bind(new InetSocketAddress(48899));
            }
            if (sReceiveChannel != null) {
                sReceiveChannel.isOpen();
                sReceiveChannel.register(mSelector, SelectionKey.OP_READ);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mHandlerReady.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        byte[] mbuf = new byte[5*1024];
        ByteBuffer mBuffer = ByteBuffer.wrap(mbuf);
        while (!ApGlobal.isExit) {
            int keysAdded = 0;
            try {
                // A timeout of 0 blocks until the channel is readable; a zero count just leads
                // back to the exit-flag check.
                keysAdded = mSelector.select(0);
                if (keysAdded == 0 || keysAdded <= 0) {
                    continue;
                }
                Set<?> readyKeys = mSelector.selectedKeys();
                Iterator<?> readyItor = readyKeys.iterator();
                while (readyItor.hasNext()) {
                    SelectionKey key = (SelectionKey) readyItor.next();
                    // The Selector never clears its selected set on its own, so each key is
                    // removed here before it is handled.
                    readyItor.remove();
                    if (key.isReadable()) {
                        DatagramChannel channel = (DatagramChannel) key.channel();
                        String data = null;
                        try {
                            // Writes the datagram into the reused 5 KB buffer, and receive drops
                            // any bytes that do not fit; if this call or the address lookup fails,
                            // data stays null.
                            InetSocketAddress raddr = (InetSocketAddress) channel.receive(mBuffer);
                            data = raddr.getAddress().getHostAddress().trim();
                        } catch (Exception e) {
                        }

                        // flip sets the limit to the number of bytes received and the position to
                        // 0, so a 12-byte datagram gives rlen 12, and the copy fills buf[0..11].
                        mBuffer.flip();
                        int rlen = mBuffer.limit();
                        byte[] buf = new byte[rlen];
                        mBuffer.get(buf, mBuffer.position(), mBuffer.limit());
                        // Empty datagrams are skipped; each message carries its own copy of the
                        // bytes, because mBuffer is cleared and reused right after.
                        if (proHandler != null && rlen > 0) {
                            sb.setLength(0);
                            Message msg = proHandler.obtainMessage();
                            Bundle bundle = msg.getData();
                            bundle.putString("ip", data);
                            bundle.putByteArray("buf", buf);
                            msg.setData(bundle);
                            proHandler.sendMessage(msg);
                        }
                        mBuffer.clear();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any error outside the receive call ends the loop for good; the cleanup below
                // still runs.
                break;
            }
        }
        if (proHandler != null) {
            // Quitting the Looper ends PorgressThread's loop, and messages still queued are
            // discarded.
            proHandler.getLooper().quit();
            proHandler = null;
        }
        if (mSelector != null) {
            try {
                mSelector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /************************************************************************
     * begin progress thread
     ***********************************************************************/
    private class PorgressThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            // Binds to this thread's Looper, so progress always runs on PorgressThread and never
            // on the receive thread.
            proHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    byte[] buf = bundle.getByteArray("buf");
                    String ip = bundle.getString("ip");
                    progress(buf, ip);
                }
            };
            mHandlerReady.countDown();
            Looper.loop();
        }
    }

    private void progress(byte[] buf, String ip) {
        if (buf == null) {
            LogUtil.e(TAG, "progress()-buf is empty");
            return;
        }
        String receData = new String(buf);
        LogUtil.i(TAG, "progress()-ip:" + ip + ",receData:" + receData);
        if (ip != null) {
            if (receData.indexOf(ip) < 0 && receData.indexOf("0.0.0.0") < 0) {
                String mAction = ApGlobal.currentBroadcastAction;
                if (mAction != null) {
                    Intent intent = new Intent(mAction);
                    intent.putExtra("ip", ip);
                    intent.putExtra("data", receData);
                    ApBroadcastUtil.sendBroadcast(mContext, intent);
                }
            } else {
                String names[] = receData.split(",");
                if (names != null && names.length == 3) {
                    String pIp = names[0], pUid = names[1], pMid = names[2];
                    LogUtil.i(TAG, "progress()-pIp:" + pIp + ",pUid:" + pUid + ",pMid:" + pMid);
                    Intent intent = new Intent(ApBroadcastUtil.getAction("HF-A11ASSISTHREAD"));
                    intent.putExtra("uid", pUid);
                    intent.putExtra("ip", pIp);
                    ApBroadcastUtil.sendBroadcast(mContext, intent);
                }
            }
        }
    }

}
