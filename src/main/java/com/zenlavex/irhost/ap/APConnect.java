/*
 * Drives provisioning of a device over its hotspot. The constructor starts an APSocketReceiver
 * thread and builds a ScanAndConnectAP whose callbacks are passed on to the abstract methods
 * unless mIsFinish is set. startConnect saves the user's Wi-Fi and starts the scan. Once the
 * device hotspot is connected, an ApConfig is created (or cancelled and reused), onStartConfig is
 * reported, and doConfig sends the stored ssid and password. Each config result sets mIsFinish.
 * cancel reconnects the user's Wi-Fi and cancels the scan and config; exit stops the socket
 * receiver thread.
 */
package com.zenlavex.irhost.ap;

import android.content.Context;

import com.zenlavex.irhost.ap.data.WifiInfoCache;
import com.zenlavex.irhost.ap.net.APSocketReceiver;
import com.zenlavex.irhost.util.LogUtil;

public abstract class APConnect {
	private static final String TAG = APConnect.class.getSimpleName();

	private Context mContext;
	private ScanAndConnectAP mScanAndConnectAP;
	private ApConfig mApConfig;
	private UserWifi mUserWifi;
	private APSocketReceiver mApSocketReceiver;
	private String mSSID;
	private String mPassword;
	private volatile boolean mIsFinish = false;

	public APConnect(Context context) {
		if (context == null) {
			throw new NullPointerException("Context is null.");
		}
		mContext = context;
		synchronized (this) {// 需要先停止后再开启
			if (mApSocketReceiver != null) {
				finish();
			}
			mApSocketReceiver = new APSocketReceiver(mContext);
			mApSocketReceiver.start();
			initScan();
		}
	}

	public void startConnect(String ssid, String password) {
		LogUtil.d(TAG, "startConnect()-ssid:" + ssid);
		// The ssid and password are stored before the null check, so a null ssid throws before any
		// scan is cancelled or started.
		mSSID = ssid;
		mPassword = password;
		mIsFinish = false;
		if (ssid == null) {
			throw new NullPointerException("Wifi's ssid is null.");
		}
		if (mScanAndConnectAP != null) {
			mScanAndConnectAP.cancelScan();
		}
		if (mUserWifi != null) {
			mUserWifi.cancelConnect();
		}
		ApWifiHelper apWifiHelper = ApWifiHelper.getInstance(mContext);
		// saveUserWifi runs before the scan changes networks; cancel later calls connectUserWifi.
		apWifiHelper.saveUserWifi();
		mScanAndConnectAP.startScan();
	}

	public void cancel() {
		mIsFinish = true;
		ApWifiHelper.getInstance(mContext).connectUserWifi();
		if (mScanAndConnectAP != null) {
			mScanAndConnectAP.cancelScan();
		}
		if (mApConfig != null) {
			mApConfig.cancel();
		}

		if (mUserWifi != null) {
			mUserWifi.cancelConnect();
		}
	}

	public void exit() {
		finish();
	}

	private void initScan() {
		mScanAndConnectAP = new ScanAndConnectAP(mContext) {

			@Override
			public void onStartConnectAP(String ssid) {
				LogUtil.d(TAG, "onStartConnectAP()-ssid:" + ssid);
				// mIsFinish drops late scan callbacks that arrive after cancel or after a config
				// result.
				if (mIsFinish) {
					LogUtil.w(TAG, "onStartConnectAP()-finish");
				} else {
					APConnect.this.onStartConnectAP(ssid);
				}
			}

			@Override
			public void onScanAP() {
				LogUtil.d(TAG, "onScanAP()");
				if (mIsFinish) {
					LogUtil.w(TAG, "onScanAP()-finish");
				} else {
					APConnect.this.onScanAP();
				}
			}

			@Override
			public void onConnectedAP(String ssid) {
				LogUtil.i(TAG, "onConnectedAP()-ssid:" + ssid);
				if (mIsFinish) {
					LogUtil.w(TAG, "onConnectedAP()-finish");
				} else {
					APConnect.this.onConnectedAP(ssid);
					// A reused ApConfig is cancelled here, and its next config call clears that
					// cancel flag again.
					if (mApConfig != null) {
						mApConfig.cancel();
					} else {
						mApConfig = new ApConfig(mContext);
					}
					APConnect.this.onStartConfig();
					doConfig();
				}
			}

			@Override
			public boolean onScanTimeout() {
				LogUtil.e(TAG, "onScanTimeout()-Could not found ap.");
				// Unlike the other callbacks, this one is not guarded by mIsFinish; its return
				// value comes straight from onNotFoundAP.
				return APConnect.this.onNotFoundAP();
			}
		};
	}

	public abstract void onStartConnectAP(String hotSpotName);
	public abstract void onScanAP();

	public abstract void onConnectedAP(String hotSpotName);

	public abstract boolean onNotFoundAP();

	public abstract void onStartConfig();

	public abstract void onConfigSuccess(String uid);

	public abstract void onConfigError(int errorCode);

	public abstract void onConfigTimeout();

	private void doConfig() {
		mApConfig.config(mSSID, mPassword, new ApConfig.ConfigListener() {

			@Override
			public void onConfigSuccess(final String uid) {
				LogUtil.i(TAG, "onConfigSuccess()-uid:" + uid);
				mIsFinish = true;
				String ssid = WifiInfoCache.getSSID(mContext);
				// When WifiInfoCache has no SSID, Wi-Fi is enabled before success is reported.
				if (ssid == null) {
					ApWifiHelper.getInstance(mContext).enableWifi();
				}
				APConnect.this.onConfigSuccess(uid);
			}

			@Override
			public void onConfigFailure(int errorCode) {
				LogUtil.e(TAG, "onConfigFailure()-errorCode:" + errorCode);
				mIsFinish = true;
				// ApConfig sends code 3 when a command step times out and code 10 when the check
				// after reconnecting fails; both are reported as a timeout.
				if (errorCode == 3 || errorCode == 10) {
					onConfigTimeout();
				} else {
					onConfigError(errorCode);
				}
			}
		});
	}

	private void finish() {
		// finish stops, interrupts and drops the receiver thread; the constructor is the only
		// place that starts one.
		if (mApSocketReceiver != null) {
			mApSocketReceiver.exit();
			mApSocketReceiver.interrupt();
			mApSocketReceiver = null;
		}
	}
}
