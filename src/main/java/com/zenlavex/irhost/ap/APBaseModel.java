/*
 * Sends a text command to an IP through APSocket up to four times, 500 ms apart, on a background
 * thread, and reports the device's reply, which arrives as a broadcast. doAction stores the
 * command's broadcast action in ApGlobal, registers the receiver for it, then starts the send
 * loop. The receiver unregisters itself, stops the loop, and calls onOk when the data contains
 * "+ok"; otherwise it calls onError(-1, data). If the last wait ends without a reply or a cancel,
 * the loop posts message 3 to a main-looper handler, which calls onTimeout. cancel sets a flag
 * that the loop and the receiver check.
 */
package com.zenlavex.irhost.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.irhost.ap.net.APSocket;
import com.zenlavex.irhost.ap.util.ApBroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;

public abstract class APBaseModel {

	private static final String TAG = APBaseModel.class.getSimpleName();

	private static final int search_time = 500;

	private static final int search_count = 4;

	private Context mContext;

	private volatile boolean isCanceld = false;

	private Thread mSendThread;

	public APBaseModel(Context context) {
		this.mContext = context;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistering first means each doAction gives at most one reply callback.
			// Interrupting the send thread stops further retries.
			ApBroadcastUtil.unregisterBroadcast(mReceiver, mContext);
			if (mSendThread != null) {
				mSendThread.interrupt();
			}
			if (!isCanceld) {
				String data = intent.getStringExtra("data");
				LogUtil.i(TAG, "onReceive()-data:" + data);
				// A reply with null data gives no callback at all. The send loop has already been
				// interrupted, so onTimeout does not follow either.
				if (data != null) {
					if (data.indexOf("+ok") >= 0) {
						onOk();
					} else {
						onError(-1, data);
					}
				}
			}
		}
	};

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				ApBroadcastUtil.unregisterBroadcast(mReceiver, mContext);
				onTimeout();
			}
		}
	};

	public void doAction(final String command, final String ip) {
		if (mSendThread != null) {
			mSendThread.interrupt();
		}
		isCanceld = false;
		ApGlobal.currentBroadcastAction = ApBroadcastUtil.getAction(command);
		// Unregistering before registering keeps a receiver from an earlier call from being
		// registered twice.
		ApBroadcastUtil.unregisterBroadcast(mReceiver, mContext);
		ApBroadcastUtil.recBroadcast(mReceiver, mContext,
				ApGlobal.currentBroadcastAction);
		mSendThread = new Thread() {
			@Override
			public void run() {
				byte[] buf = command.getBytes();
				for (int i = 0; i < search_count; i++) {
					if (isCanceld) {
						break;
					}
					APSocket.mSend(ip, buf);
					try {
						Thread.sleep(search_time);
						if (isCanceld) {
							break;
						} else {
							// The timeout is posted only after the fourth send's sleep, which is
							// about 2 seconds (4 × 500 ms) after the start.
							if (i == search_count - 1) {
								mHandler.sendEmptyMessage(3);
							}
						}
					} catch (InterruptedException e) {
						if (e != null) {
							LogUtil.w(TAG, "doAction()-interrupted");
						}
						break;
					}
				}
			}
		};
		mSendThread.start();
	}

	public void cancel() {
		isCanceld = true;
	}

	public abstract void onTimeout();

	public abstract void onOk();

	public abstract void onError(int errInt, String errStr);
}
