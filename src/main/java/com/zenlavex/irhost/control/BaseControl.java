/*
 * Moves device commands and broadcast data to subclass handlers on fresh threads. Messages sent
 * through sendMsg reach mHandler. It runs reconnect requests (what 29) directly and passes every
 * other command to handleMsg on a new thread. Broadcasts received by the receiver from getReceiver
 * are unpacked and passed to receive on a new thread. Reconnect results reach onReconnectResult
 * only when they concern this control's current uid.
 */
package com.zenlavex.irhost.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.irhost.util.Msg;

public abstract class BaseControl {
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(mHandler != null){
				// msg.obj must be a byte array; any other type throws ClassCastException here.
				final byte[] cmd = (byte[]) msg.obj;
				final int what = msg.what;
				// 29: reconnect request
				if(what == 29){
					reconnect.reconnect(context, uid, false);
				}else{
					new Thread(){
						public void run() {
							handleMsg(cmd, what);
						};
					}.start();
				}
			}
		}
	};
	
	
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras arrive as null for buf and uid and as -1 for flag and event.
			final byte[] buf = intent.getByteArrayExtra("receData");
			final int flag = intent.getIntExtra("flag", -1);
			final int event = intent.getIntExtra("event", -1);
			final String uid = intent.getStringExtra("uid");
			new Thread(){
				public void run() {
					receive(buf, uid, flag, event);
				};
			}.start();
		}
	};
	
	private Reconnect reconnect = new Reconnect() {
		
		@Override
		public void reconnectResult(String uid, int result) {
			// Results for any uid other than the current one are dropped.
			if(uid != null && uid.equals(BaseControl.this.uid))
				onReconnectResult(uid, result);
		}
	};
 	
	protected Context context;
	protected String uid;
	protected int randomId;
	protected boolean isReconnect;
	public synchronized boolean hasWhat(String uid){
		return Msg.hasWhat(mHandler, uid);
	}
	
	public void removeMsg(String uid){
		Msg.remove(mHandler, uid);
	}
	
	public void sendMsg(byte[] data, String uid, int what){
		Msg.send(mHandler, what, uid, data);
	}
	
	/**
	 * This clears every pending message, including queued reconnect requests.
	 */
	public void removeAllMsg(){
		if(mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
	}
	
	public BroadcastReceiver getReceiver(){
		return receiver;
	}
	
	public Handler getHandler(){
		return mHandler;
	}
	
	protected void reconnect(boolean isRemoved){
		// If any prerequisite is missing, -2 is reported at once instead of queuing a reconnect.
		if(reconnect == null || context == null || uid == null || mHandler == null){
			onReconnectResult(uid, -2);
		}else{
			mHandler.sendEmptyMessage(29);
		}
	}
	
	protected void onReconnectResult(String uid, int result) {};
	
	public abstract void mFinish();
	public abstract void receive(byte[] data, String receUid, int success, int tcpId);
	public abstract void handleMsg(byte[] data, int what);
}
