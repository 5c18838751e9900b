/*
 * Moves the phone onto a user Wi-Fi network instead of the device's access point. connect()
 * registers this object with NetChangeReceiver and starts a background thread that scans once a
 * second. When the thread finds a network whose SSID does not contain ApConstant.DEFAULT_SSID, it
 * asks ApWifiHelper to connect to the user network. When a network change reports such a network,
 * onNetChanged sets mIsConnectedWifi, which ends the scan loop, and posts a message so that the
 * subclass's onWifiConnected runs on the main thread.
 */
package com.zenlavex.irhost.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.irhost.ap.data.ApConstant;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.StringUtil;

import java.util.List;

/**
 * 用户Wifi
 */
public abstract class UserWifi implements NetChangeReceiver.NetChangedListener{
	private static final String TAG = UserWifi.class.getSimpleName();
	
	private Context mContext;
	private WifiManager mWifiManager;
	private Thread mScanThread;
	/**
	 * Volatile because connect() and cancelConnect() write these flags on the caller's thread
	 * while the scan thread reads them in its loop condition.
	 */
	private volatile boolean mIsScanCanceled = false;
	/**
	 * Set to true by onNetChanged and reset to false by connect().
	 */
	private volatile boolean mIsConnectedWifi = false;
	private NetChangeReceiver mNetChangeReceiver;
	/**
	 * Bound to the main looper, so the abstract callbacks run on the UI thread whichever thread
	 * posts the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_CONNECTED_WIFI:
				onWifiConnected();
				break;
			case WHAT_CONNECT_FAIL:
				onConnectFailure();
				break;
			default:break;
			}
		};
	};
	
	/**
	 * 连接Wifi
	 * 
	 * @param context
	 */
	public void connect(Context context){
		mContext = context;
		mIsScanCanceled = false;
		mIsConnectedWifi = false;
		// Creates the WifiManager once, under a lock; later calls reuse it even if they pass a
		// different context.
		synchronized (this) {
			if(mWifiManager==null){
				mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			}
		}
		// Unregisters this listener from any earlier receiver before registering again, so
		// repeated connect() calls do not stack callbacks.
		if (mNetChangeReceiver!=null) {
			mNetChangeReceiver.removeCallBack(this);
		}
		mNetChangeReceiver = NetChangeReceiver.getInstance(mContext);
		mNetChangeReceiver.registerNetChangedReceiver(this);
		doScan();
	}

	/**
	 * 执行扫描，找到User Wifi后，连接User Wifi。
	 */
	private void doScan() {
		// Interrupting the old thread makes its sleep throw, so its loop breaks; if it is not
		// sleeping, the next sleep throws at once.
		if(mScanThread!=null){
			mScanThread.interrupt();
		}
		mScanThread = new Thread(){
			@Override
			public void run() {
				ApWifiHelper apWifiHelper = ApWifiHelper.getInstance(mContext);
				// The loop ends on cancel or connection, or through break: on the first network
				// that is not the device AP, or when interrupted.
				while(!mIsScanCanceled && !mIsConnectedWifi){
					ScanResult result = scanWifi();
					if(null!=result)
					{
						// After the connect request the loop exits; mIsConnectedWifi is set later,
						// by onNetChanged.
						apWifiHelper.connectUserWifi();
						break;
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			};
		};
		mScanThread.start();
	}
	
	/**
	 * 扫描Wifi，返回第一个不是设备AP的Wifi
	 * @return 
	 */
	private ScanResult scanWifi() {
		// startScan only requests a scan, and getScanResults returns the latest results the system
		// holds. A refused scan yields null, so the loop retries after one second.
		if(mWifiManager.startScan()){
			List<ScanResult> list = mWifiManager.getScanResults();
			for (ScanResult scanResult : list) {
				// A negative indexOf means the SSID lacks the AP name. For example, a network
				// named "Home" gives -1 and is returned at once. Results are not ranked, so the
				// first match in list order wins.
				if(scanResult.SSID.indexOf(ApConstant.DEFAULT_SSID)<0){
					return scanResult;
				}
			}
		}else{
			LogUtil.e(TAG,"scanWifi()-scan fail");
		}
		return null;
	}
	
    /** Ap已经连接好用户Wifi,待用户连接路由器的Wifi时回调 */
    public abstract void onWifiConnected();
    
    /**连接用户Wifi失败,待用户连接路由器的Wifi时回调*/
    public abstract void onConnectFailure();
	
	/**
	 * 取消扫描，如果还在连接中，那么取消连接。
	 */
	public void cancelConnect(){
		// The flag is set before the interrupt, so the loop condition fails even if the interrupt
		// arrives outside sleep.
		mIsScanCanceled = true;
		if(mScanThread!=null){
			mScanThread.interrupt();
		}
		if(mNetChangeReceiver!=null){
			mNetChangeReceiver.removeCallBack(this);
		}
	}
	
	@Override
	public void onNetChanged() {
		String currentSSID;
		if(NetUtil.checkNet(mContext) == 1) {
			currentSSID = new NetUtil(mContext).getCurrentSSID();
			LogUtil.d(TAG, "onNetChanged()-curSSID:"+currentSSID);
			if(!StringUtil.isEmpty(currentSSID)){
				// Still on the device AP, so it keeps waiting and does not report success.
				if(currentSSID.contains(ApConstant.DEFAULT_SSID)){
					LogUtil.w(TAG, "onNetChanged()-"+"Connected ap,wait for user's wifi connected.");
				}else{
					// Set before posting, so the scan thread stops on its next check.
					mIsConnectedWifi = true;
					sendMessage(WHAT_CONNECTED_WIFI, currentSSID);
				}
			}
		}else {
			LogUtil.w(TAG, "onNetChanged()-Please connect wifi.");
		}
	}

	private void sendMessage(int what,Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		// A null obj leaves the message's obj unset.
		if(obj!=null){
			msg.obj = obj;
		}
		mHandler.sendMessage(msg);
	}
	
	private static final int WHAT_CONNECTED_WIFI = 0;
	private static final int WHAT_CONNECT_FAIL = 1;
}
