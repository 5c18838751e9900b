/*
 * A lazily created singleton that keeps a sorted list of nearby Wi-Fi networks. startRefresh()
 * runs a thread that reads the latest scan results every three seconds and keeps one Wifi entry
 * per SSID. It sorts the entries by signal bars, strongest first, posts a copy to a main-thread
 * handler, then requests a new scan. The handler passes the list to the single registered
 * OnWifiRefreshListener. stopRefresh() sets the stop flag and interrupts the thread. The security
 * type comes from the capabilities string and becomes a localized label.
 */
package com.zenlavex.irhost.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.irhost.ap.util.ApUtil;
import com.zenlavex.smartcontrol.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Wifi工具类
 */
public class WifiHelper {
    /** 3 seconds */
    private static final int TIME_INTERVAL_REFRESH = 3000;
    
    /**
     * These values double as indices into R.array.wifi_security in getWifiPwdType; SECURITY_NONE
     * produces an empty label instead.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    
    private static WifiHelper sWifiHelper;
    
    private Context mContext;
    private WifiManager mWifiManager;
    private Thread mRefreshTask;
    /**
     * Volatile because stopRefresh() writes it while the refresh thread reads it.
     */
    private volatile boolean mStopRefresh = false;
    private OnWifiRefreshListener mOnWifiRefreshListener;
    
    /**
     * Runs on the main looper, so onWifiRefresh is always delivered on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REFRESH:
                @SuppressWarnings("unchecked")
                List<Wifi> wifis = (List<Wifi>) msg.obj;
                callBackRefresh(wifis);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * The static lock plus the re-check mean that threads racing past the unlocked null check in
	 * getInstance still create only one instance.
	 */
	private synchronized static void init(Context context){
		if(sWifiHelper==null){
			sWifiHelper = new WifiHelper(context);
		}
	}
	
	private WifiHelper(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// Starts a scan at creation; the first loop pass reads whatever results the system holds.
		mWifiManager.startScan();
	}
	
	/**
	 * 获取WifiHelper实例
	 * 
	 * @param context
	 * @return WifiHelper实例
	 */
	public static WifiHelper getInstance(Context context){
		if(sWifiHelper==null){
			init(context);
		}
		return sWifiHelper;
	}
    
	/**
	 * 开始监控并刷新Wifi列表
	 */
	public void startRefresh(){
	    stopRefreshTask();
	    // Must be reset here, because a prior stopRefresh() left it true and the new loop would
	    // otherwise exit at once.
	    mStopRefresh = false;
		mRefreshTask = new Thread(){
			@Override
			public void run() {
				List<Wifi> wifis = new ArrayList<Wifi>();
				// Keying by SSID merges duplicates, and a later scan entry replaces an earlier
				// one. Two "Home" access points at levels 3 and 1 yield whichever came last, not
				// the stronger one.
				Map<String,Wifi> map = new HashMap<String,Wifi>();
				int count = 0;
				while(!mStopRefresh){
					map.clear();
					wifis.clear();
					List<ScanResult> list = mWifiManager.getScanResults();
					count = list.size();
					for (int i = 0; i < count; i++) {
						ScanResult scanResult = list.get(i);
						// Converts the RSSI in dBm to a bar count from 0 to 3.
						int level = WifiManager.calculateSignalLevel(scanResult.level, 4);
                        String ssid = ApUtil.removeDoubleQuotes(scanResult.SSID);
                        Wifi wifi = new Wifi();
                        wifi.setSsid(ssid);
                        wifi.setPwd(getWifiPwdType(scanResult));
                        wifi.setLevel(level);
						map.put(wifi.getSsid(), wifi);
					}
					// An empty scan posts nothing, so the listener keeps its last list.
					if(map.size()>0){
						Set<Entry<String, Wifi>> entrySet = map.entrySet();
						for (Entry<String, Wifi> entry : entrySet) {
							Wifi wifi2 = entry.getValue();
							wifis.add(wifi2);
						}
						// Sorts descending; levels 1, 3, 2 become 3, 2, 1. Ties keep HashMap
						// iteration order.
						Collections.sort(wifis, new Comparator<Wifi>() {
							@Override
							public int compare(Wifi lhs, Wifi rhs) {
								return rhs.getLevel()-lhs.getLevel();
							}
						});
						Message msg = mHandler.obtainMessage();
						// Posts a copy because wifis is cleared and refilled on the next pass
						// while the main thread may still read it.
						msg.obj = new ArrayList<Wifi>(wifis);
						msg.what = WHAT_REFRESH;
						mHandler.sendMessage(msg);			
					}
					try {
						sleep(TIME_INTERVAL_REFRESH);
						// The results of this scan are read at the top of the next iteration.
						mWifiManager.startScan();
					} catch (InterruptedException e) {
						// stopped by stopRefreshTask()
						break;
					}
				}
			};
		};
		mRefreshTask.start();
	}

	/**
	 * 设置密码类型的描述
	 * 
	 * @param scanResult
	 */
	private String getWifiPwdType(ScanResult scanResult) {
	    String pwd = "";
        int security = getSecurity(scanResult);
        if (security != SECURITY_NONE) {
            // Fills the single placeholder in the format with the array entry at the security
            // index; for example, a PSK network uses type[2].
            String format = mContext.getString(R.string.wifi_secured);
            String[] type = mContext.getResources().getStringArray(R.array.wifi_security);
            pwd = String.format(format, type[security]);
        }
	    return pwd;
	}
	
	public static int getSecurity(ScanResult result) {
        // The checks run in order, so a capabilities string containing both PSK and EAP is
        // reported as PSK.
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    public void stopRefresh(){
	    // Setting the flag first ends the loop even if the interrupt lands outside sleep.
	    mStopRefresh = true;
	    stopRefreshTask();
	}
	
	private void stopRefreshTask() {
	    if(mRefreshTask!=null){
            mRefreshTask.interrupt();
            // Clearing the field means a later call does not interrupt an already stopped thread.
            mRefreshTask = null;
        }
    }
	
	private void callBackRefresh(List<Wifi> wifis) {
		// With no listener set, the refreshed list is simply dropped.
		if(mOnWifiRefreshListener!=null){
			mOnWifiRefreshListener.onWifiRefresh(wifis);
		}
	}
	
	/**
	 * Wifi扫描结果刷新监听器
	 */
	public interface OnWifiRefreshListener{
		/**
		 * Wifi扫描结果刷新时回调
		 * 
		 * @param wifis 扫描结果
		 */
		void onWifiRefresh(List<Wifi> wifis);
	}
	
	/**
	 * Replaces any earlier listener; only one is held.
	 */
	public void setOnWifiRefreshListener(OnWifiRefreshListener onWifiRefreshListener) {
		mOnWifiRefreshListener = onWifiRefreshListener;
	}
	
	/**
	 * Wifi对象
	 */
	public static class Wifi implements Serializable{
        private static final long serialVersionUID = 9139740513670077141L;
        /** Ssid */
        private String ssid;
        /** pwd */
        private String pwd;
        /** 信号强度 */
        private int level;
        
        public String getSsid() {
            return ssid;
        }
        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
        
        /**
         * @return pwd
         */
        public String getPwd() {
            return pwd;
        }
        /**
         * @param pwd
         */
        public void setPwd(String pwd) {
            this.pwd = pwd;
        }
        
        public int getLevel() {
            return level;
        }
        public void setLevel(int level) {
            this.level = level;
        }
		@Override
		public String toString() {
			return "Wifi [ssid=" + ssid + ", pwd=" + pwd + ", level=" + level + "]";
		}
   }
	
	private static final int WHAT_REFRESH = 0;
}
