/*
 * Sends periodic heartbeats for each stored gateway uid on a Handler, keeping each uid's last
 * heartbeat time in seconds in the shared MinaService.timeMap. startHb registers a connectivity
 * NetReceiver and an "exit" receiver, then posts what=1 after 30 s. done loads all gateways off
 * the main thread and, for each uid, either heartbeats now or schedules a what=2 message for the
 * rest of the interval. Each what=2 repeats that check, and each hbResult for the uid stamps the
 * time and reschedules it, so a per-uid loop runs until mFinish nulls the handler and unregisters
 * both receivers.
 */
package com.zenlavex.irhost.mina;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.control.HbControl;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.NetUtil;

import java.util.List;

public class HeartbeetTask {

	public static final String LOCK = "HeartbeetTask";
	private static final String TAG = LOCK;
	/**
	 * Interval in milliseconds; timeMap holds seconds, so checks compare against TIME / 1000 = 30.
	 */
	private static final int TIME = 30000;
	private Context context;
	private NetReceiver rec;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once mFinish has nulled mHandler or context, any message still being handled stops
			// here.
			if (mHandler == null || context == null || MinaService.timeMap == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				done();
				break;
			case 2:
				final String uid = (String) msg.obj;
				if(uid==null){return;}
				// While the keyguard is up, no heartbeat is sent and this uid is retried after
				// TIME. removeMessages(2, uid) drops only this uid's pending what=2 messages.
				if(screenLock()){
					this.removeMessages(2, uid);
					Message msg2 = this.obtainMessage();
					msg2.obj = uid;
					msg2.what = 2;
					this.sendMessageDelayed(msg2,TIME);
				}else{
					// Int seconds since the epoch, the same unit that timeMap stores.
					int curTime = (int) (System.currentTimeMillis() / 1000);
					int lastTime = 0;
					if (MinaService.timeMap != null) {
						try {
							// Unboxing the Integer for a uid that has no entry throws, and that
							// ends this uid's loop.
							lastTime = MinaService.timeMap.get(uid);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						// Example: lastTime 100 and curTime 131 give 31 ≥ 30, so the heartbeat
						// goes now; with curTime 120 the gap is 20, and hbDevice reschedules for
						// the remaining 10 s.
						if (curTime - lastTime >= TIME / 1000) {
							new HbControl() {
								public void hbResult(String resultuid, int result) {
									if (resultuid != null && resultuid.equals(uid)) {
										int currTime = (int) (System.currentTimeMillis() / 1000);
										MinaService.timeMap.put(resultuid, currTime);
										hbDevice(resultuid);
									}
								}
							}.heartbeat(context, uid, true);
						}else {
							hbDevice(uid);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver exitReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			mFinish();
		}
	};
	
	/**
	 * Clearing all messages first means a repeat call restarts the schedule instead of adding a
	 * second what=1 loop; the exit receiver is unregistered before it is registered again for the
	 * same reason.
	 */
	public void startHb(Context con, int dh) {
		this.context = con;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			rec = new NetReceiver(context);
			IntentFilter inf = new IntentFilter();
			inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			inf.setPriority(1000);
			try {
				context.unregisterReceiver(rec);
			} catch (Exception e) {}
			context.registerReceiver(rec, inf);
			BroadcastUtil.unregisterBroadcast(exitReceiver,context);
			BroadcastUtil.recBroadcast(exitReceiver,context,"exit");
			sendHbMsg();
		}
	}
	
	private void hbDevice(String uid){
		if(mHandler!=null&&MinaService.timeMap!=null){
			Message hbMsg = mHandler.obtainMessage();
			hbMsg.obj = uid;
			hbMsg.what = 2;
			int curTime = (int) (System.currentTimeMillis() / 1000);
			int lastTime = MinaService.timeMap.get(uid);
			// The delay is the rest of the 30 s window: lastTime 100 and curTime 112 give 30 - 12
			// = 18, posted as 18000 ms.
			int time = (TIME/1000-(curTime-lastTime));
			mHandler.sendMessageDelayed(hbMsg,time*1000);
		}
	}
	
	/**
	 * Reached only through the what=1 message that sendHbMsg posts, so it runs once per startHb
	 * and seeds one what=2 loop per gateway.
	 */
	private void done() {
		if(context!=null){
			new AsyncTask<Void, Void, List<Gateway>>() {

				@Override
				protected List<Gateway> doInBackground(Void... params) {
					GatewayDao dao = new GatewayDao(context);
					List<Gateway> gtList = dao.queryallGateways();
					return gtList;
				}

				@Override
				protected void onPostExecute(List<Gateway> result) {
					if (MinaService.timeMap != null&&context!=null) {
						for (Gateway gt : result) {
							final String uid = gt.getUid();
							int curTime = (int) (System.currentTimeMillis() / 1000);
							int lastTime = 0;
							// With no network (checkNet -1) the uid is stamped with now, so
							// lastTime equals curTime below and the uid is deferred through
							// hbDevice instead of heartbeating.
							if(NetUtil.checkNet(context)==-1){
								MinaService.timeMap.put(uid, curTime);
							}
							try {
								if (MinaService.timeMap.containsKey(uid)) {
									lastTime = MinaService.timeMap.get(uid);
								} else {
									// A uid seen for the first time keeps lastTime 0, so curTime -
									// 0 is far above 30 and it is heartbeated at once.
									MinaService.timeMap.put(uid, curTime);
								}
							} catch (Exception e){
								e.printStackTrace();
								continue;
							}
							if (curTime - lastTime >= TIME / 1000) {
								new HbControl() {
									public void hbResult(String resultuid, int result) {
										if (resultuid != null&&resultuid.equals(uid)) {
											int currTime = (int) (System.currentTimeMillis() / 1000);
											MinaService.timeMap.put(resultuid, currTime);
											hbDevice(uid);
										}
									}
								}.heartbeat(context, uid, true);
							}else {
								hbDevice(uid);
							}
						}
					}
				}

			}.execute();
		}
	}

	/**
	 * Posts the single what=1 kickoff; all later scheduling is per uid through what=2.
	 */
	private void sendHbMsg() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessageDelayed(1, TIME);
		}
	}

	private boolean screenLock(){
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * With mHandler null, hbDevice and handleMessage do nothing for work already in flight, such
	 * as a late hbResult. A second call finds both fields null and does nothing.
	 */
	public void mFinish() {
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if(context!=null){
			if (rec != null) {
				try {
					context.unregisterReceiver(rec);
				}catch (Exception e){}
				rec = null;
			}
			BroadcastUtil.unregisterBroadcast(exitReceiver,context);
			exitReceiver = null;
			context = null;
		}
	}

}
