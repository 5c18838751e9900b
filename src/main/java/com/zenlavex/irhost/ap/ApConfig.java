/*
 * Sends target Wi-Fi credentials to a device while the phone is on its "WiWo" hotspot, as an
 * ordered chain of commands. config checks the ssid and the current network, looks up the target's
 * scan result, and searches for the device. The first device found gives the ip and uid, and after
 * one second command mode starts. Each step sets mCurrentAction and sends through APBaseModel.
 * progressOK moves from +ok to SSID, key, station mode, then AT+Z, then reconnects the user's
 * Wi-Fi via UserWifi and runs CheckAPConfig. callBack reports 0 with the uid or a failure code;
 * cancel sets a flag that every callback checks.
 */
package com.zenlavex.irhost.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.irhost.ap.net.APSocket;
import com.zenlavex.irhost.ap.util.ApBroadcastUtil;
import com.zenlavex.irhost.ap.util.ApUtil;
import com.zenlavex.irhost.util.LogUtil;

import java.util.Iterator;
import java.util.List;

public class ApConfig {
	private static final String TAG = ApConfig.class.getSimpleName();
	private static final int WHAT_CONNECT_WIFI=0;
	private APBaseModel mBaseModel;
	private CheckAPConfig mCheckAPConfig;
	private Context mContext;
	private ScanResult mScanResult;
	private String mSsid;
	private String mPassword;
	private String mIp;
	private ConfigListener mConfigListener;
	private volatile boolean isCanceled = false;
	private volatile boolean mIsFound = false;
	/**
	 * Holds the broadcast action of the step in progress; progressOK and the model callbacks
	 * compare it with getAction of each command template to pick the next step.
	 */
	private volatile String mCurrentAction;

	private UserWifi mUserWifi;
	private String mUid;
	private Handler mHandler;

	public ApConfig(Context context){
		mBaseModel = new APBaseModel(context) {

			@Override
			public void onTimeout() {
				LogUtil.e(TAG, "onTimeout()-mCurrentAction:" + mCurrentAction);
				if (isCanceled) {
					LogUtil.d(TAG, "onTimeout()-canceled");
				} else {
					// A timeout on the station-mode step is expected, and the chain goes on.
					if (ApBroadcastUtil.getAction("AT+WMODE=STA\r\n")
							.equals(mCurrentAction)) {
						// no reply to the station mode command is expected
						progressOK();
					} else if (ApBroadcastUtil.getAction("+ok").equals(
							mCurrentAction)) {
						// A timeout on the +ok step is treated like a reply and moves on to
						// setSsid.
						progressOK();
					} else {
						// Any other step that times out ends the chain with code 3, which
						// APConnect reports as a config timeout.
						callBack(null, 3);
					}
				}
			}

			@Override
			public void onOk() {
				if (isCanceled) {
					LogUtil.e(TAG, "onOk()-canceled");
				} else {
					LogUtil.i(TAG, "onOk()-currentAction:" + mCurrentAction);
					progressOK();
				}
			}

			@Override
			public void onError(int errInt, String errStr) {
				LogUtil.e(TAG, "onError()-mCurrentAction:" + mCurrentAction
						+ ",errorCode:" + errInt + ",error:" + errStr);
				if (isCanceled) {
					LogUtil.e(TAG, "onError()-canceled");
				} else{
					if (errInt == -1
							&& ApBroadcastUtil.getAction("AT+WMODE=STA\r\n")
									.equals(mCurrentAction)) {
						if (errStr != null && errStr.length() > 2) {
							// An error reply to the station-mode step that ends in "-4" becomes
							// code 6; for example, "ERR=-4" ends with "-4" and maps to 6. A reply
							// of exactly "-4" is length 2 and stays -1.
							if ("-4".equals(errStr.substring(errStr.length() - 2))) {
								errInt = 6;
							}
						}
					} 

					// On the +ok step even an error reply moves the chain on; on other steps the
					// code, possibly remapped, ends it.
					if (ApBroadcastUtil.getAction("+ok").equals(
							mCurrentAction)) {
						progressOK();
					} else {
						callBack(null, errInt);
					}
				}
			}
		};

		mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_CONNECT_WIFI:
					LogUtil.d(TAG, "handleMessage()-start connect user's wifi.");
					// The UserWifi is built once and reused; once connected, it starts the device
					// check with the uid from the search.
					if (mUserWifi == null) {
						mUserWifi = new UserWifi() {
							@Override
							public void onWifiConnected() {
								LogUtil.i(TAG, "onWifiConnected()");
								initCheckConfig();
								mCheckAPConfig.check(mContext, mUid);
							}

							@Override
							public void onConnectFailure() {
								callBack(null, 2);
							}
						};
					}
					mUserWifi.connect(mContext);
					break;

				default:
					break;
				}
			};
		};

		mContext=context;
	}

	public void config(String ssid,String password,ConfigListener configListener){
		mSsid=ssid;
		mPassword=password;
		mConfigListener=configListener;
		isCanceled = false;
		// Checks fail through callBack on the calling thread: 4 for a null ssid, 5 when the phone
		// is not on a network whose name starts with "WiWo".
		if (mSsid == null) {
			callBack(null, 4);
		} else {
			if (!isConnectedWiwoWifi()) {
				callBack(null, 5);
			} else {
				// The scan result may be null here; setWifiPassword looks it up again.
				mScanResult = getScanResult(ApUtil.removeDoubleQuotes(mSsid));
				queryDevice();
			}
		}

	}
	
	public void cancel(){
		isCanceled=true;

		if (mBaseModel != null) {
			mBaseModel.cancel();
		}
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}

		if(mCheckAPConfig!=null){
			mCheckAPConfig.cancelCheck();
		}
	}

	private boolean isConnectedWiwoWifi() {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null && wifiInfo.getSSID() != null) {
				String ssid = wifiInfo.getSSID();
				ssid = ssid.trim();
				String withoutDouble = ApUtil.removeDoubleQuotes(ssid);
				// The name must start with "WiWo" after trimming and removing quotes; for example,
				// "\"WiWo-01\"" passes.
				if ((withoutDouble.indexOf("WiWo") == 0)) {
					return true;
				}
			}
		}
		return false;
	}		

	private void queryDevice() {
		mIsFound = false;
		SearchAPDevice searchDevice = new SearchAPDevice(mContext);
		searchDevice.search(new SearchAPDevice.SearchListener() {
			@Override
			public void onSearchSuccess(String ip, String uid) {
				LogUtil.i(TAG, "onSearchSuccess()-ip:" + ip + ",uid:" + uid);
				if (isCanceled) {
					LogUtil.e(TAG, "onSearchSuccess()-canceled");
				} else {
					// Only the first success is used; repeated or later replies are logged and
					// ignored.
					if (mIsFound) {
						LogUtil.w(TAG, "onSearchSuccess()-Ap is found.");
					} else {
						mIsFound = true;
						mIp = ip;
						mUid = uid;
						new Thread() {
							@Override
							public void run() {
								try {
									// The pause comes before the first command; if it is
									// interrupted, the error is printed and command mode still
									// starts.
									sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								enterCmdMode();
							}
						}.start();
					}
				}
			}

			@Override
			public void onSearchFailure(int errorCode) {
				LogUtil.e(TAG, "onSearchFailure()-errorCode:" + errorCode);
				if (isCanceled) {
					LogUtil.e(TAG, "onSearchFailure()-canceled");
				} else {
					callBack(null, errorCode);
				}
			}
		});
	}

	/**
	 * 进入命令状态
	 */
	private void enterCmdMode() {
		mCurrentAction = ApBroadcastUtil.getAction("+ok");
		mBaseModel.doAction("+ok", mIp);
	}

	/**
	 * 设置ssid
	 */
	private void setSsid() {
		mCurrentAction = ApBroadcastUtil.getAction("AT+WSSSID=%s\r\n");
		String ssidCmd = ApUtil.generateWsssid(mSsid);
		mBaseModel.doAction(ssidCmd, mIp);
	}

	/**
	 * 设置密码
	 */
	private void setWifiPassword() {
		new AsyncTask<Void, Void, ScanResult>() {

			@Override
			protected ScanResult doInBackground(Void... arg0) {
				if (mScanResult == null) {
					// Looks up the scan result up to 10 times, 200 ms apart (about 2 seconds). It
					// may still be null when generateWskeyCmd receives it.
					for (int i = 0; i < 10; i++) {
						if(mScanResult == null){
							mScanResult = getScanResult(ApUtil.removeDoubleQuotes(mSsid));
						}
						if (mScanResult != null) {
							break;
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				return mScanResult;
			}

			protected void onPostExecute(ScanResult result) {
				// onPostExecute runs on the main thread, and doInBackground returned the same
				// mScanResult field used here.
				mCurrentAction = ApBroadcastUtil.getAction("AT+WSKEY=%s\r\n");
				String key = ApUtil.generateWskeyCmd(mScanResult, mPassword);
				mBaseModel.doAction(key, mIp);
			};
		}.execute();
	}

	/**
	 * 等待模块返回
	 */
	private void waitModeReturn() {
		mCurrentAction = ApBroadcastUtil.getAction("AT+WMODE=STA\r\n");
		mBaseModel.doAction("AT+WMODE=STA\r\n", mIp);
	}

	private void progressOK() {
		// A null action, before any step has started, does nothing.
		if (mCurrentAction != null) {
			if (ApBroadcastUtil.getAction("+ok").equals(mCurrentAction)) {
				setSsid();
			} else if (ApBroadcastUtil.getAction("AT+WSSSID=%s\r\n").equals(
					mCurrentAction)) {
				setWifiPassword();
			} else if (ApBroadcastUtil.getAction("AT+WSKEY=%s\r\n").equals(
					mCurrentAction)) {
				waitModeReturn();
			} else if (ApBroadcastUtil.getAction("AT+WMODE=STA\r\n").equals(
					mCurrentAction)) {
				// After the station-mode step, AT+Z is sent three times, 100 ms apart, with no
				// reply awaited. The Wi-Fi reconnect is then scheduled 3 seconds later, and
				// removeMessages keeps only one pending.
				new Thread() {
					public void run() {
						byte[] out = "AT+Z\r".getBytes();
						for (int i = 0; i < 3; i++) {
							APSocket.mSend(mIp, out);
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
						}
						mHandler.removeMessages(WHAT_CONNECT_WIFI);
						mHandler.sendEmptyMessageDelayed(WHAT_CONNECT_WIFI, 3000);
					};
				}.start();
			}
		}
	}

	private void initCheckConfig() {
		// Built once and reused; its result ends the chain with 0 and the uid, or with 10.
		if (mCheckAPConfig == null) {
			mCheckAPConfig = new CheckAPConfig() {
				@Override
				public void onAPConfigSuccess() {
					LogUtil.i(TAG, "onAPConfigSuccess()");
					callBack(mUid, 0);
				}

				@Override
				public void onAPConfigFailure() {
					LogUtil.e(TAG, "onAPConfigFailure()");
					callBack(mUid, 10);
				}
			};
		}
	}


	private ScanResult getScanResult(String ssid) {
		ApWifiHelper apWifiHelper = ApWifiHelper.getInstance(mContext);
		List<ScanResult> scanResults = apWifiHelper.getScanResults();
		ScanResult findResult = null;
		if (scanResults != null) {
			Iterator<ScanResult> iterator = scanResults.iterator();
			ScanResult scanResult;
			while (iterator.hasNext()) {
				scanResult = iterator.next();
				// Exact match against the SSID with quotes removed; the first match wins. It
				// returns null when there are no scan results or no match.
				if (scanResult.SSID.equals(ssid)) {
					findResult = scanResult;
					break;
				}
			}
		}
		return findResult;
	}
	private void callBack(String uid,int result){
		// Clearing the handler drops a pending reconnect, so no step runs after a result. With no
		// listener, nothing is reported; on success the user's Wi-Fi is reconnected first.
		mHandler.removeCallbacksAndMessages(null);
		if(mConfigListener!=null){
			uid =ApUtil.justUid(uid);
			if(result==0){
				ApWifiHelper.getInstance(mContext).connectUserWifi();
				mConfigListener.onConfigSuccess(uid);
			}else{
				mConfigListener.onConfigFailure(result);
			}
		}
	}
	
	public  interface ConfigListener{
		void onConfigSuccess(String uid);
		void onConfigFailure(int reason);
	}
}
