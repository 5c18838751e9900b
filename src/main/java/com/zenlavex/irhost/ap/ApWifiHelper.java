/*
 * Wraps the system WifiManager in one lazily created, process-wide instance so the connection code
 * can move between the hotspot and the user's own network. saveUserWifi records the current
 * network in WifiInfoCache when its name lacks the marker. connectWiwoAp scans and joins the first
 * open network whose name starts with the marker. connectUserWifi later rejoins the saved network
 * by matching configured networks on id and SSID. Every method uses the one WifiManager taken in
 * the constructor, so the Context given on the first getInstance call is the one kept.
 */
package com.zenlavex.irhost.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenlavex.irhost.ap.data.WifiInfoCache;
import com.zenlavex.irhost.ap.util.ApUtil;
import com.zenlavex.irhost.util.LogUtil;

import java.util.List;

/**
 * Wifi帮助类
 */
public class ApWifiHelper {
    private static final String TAG = ApWifiHelper.class.getSimpleName();

    /**
     * Created once by initHelper and returned by every later getInstance call, whatever Context
     * those calls pass.
     */
    private static ApWifiHelper sApWifiHelper;
    /**
     * Context of the first caller, kept for the life of the instance and used to read and write
     * WifiInfoCache.
     */
    private Context mContext;
    private WifiManager mWifiManager;

    /**
     * 私有构造方法
     * 
     * @param context
     */
    private ApWifiHelper(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 获取帮助类实例
     * 
     * @param context
     * @return
     */
    public static ApWifiHelper getInstance(Context context) {
        // The unlocked first check avoids taking the class lock on every call; initHelper repeats
        // the check under the lock so two racing first callers still create one instance.
        if (sApWifiHelper == null) {
            initHelper(context);
        }
        return sApWifiHelper;
    }

    /**
     * 初始化帮助类
     * 
     * @param context
     */
    synchronized private static void initHelper(Context context) {
        if (sApWifiHelper == null) {
            sApWifiHelper = new ApWifiHelper(context);
        }
    }

    /**
     * 连接WiWo热点
     * 
     * @return
     */
    public boolean connectWiwoAp() {
        // True means a scan started and a matching network was handed to connectAp, not that
        // association finished; false when startScan is refused or no result name starts with the
        // marker.
        return scanWifi();
    }

    /**
     * 断开Wifi连接
     */
    public void disConnectWifi() {
        mWifiManager.disconnect();
    }

    /**
     * 打开Wifi
     */
    public void enableWifi() {
        // Enabling only when currently off avoids a redundant toggle request.
        if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 获取当前连接的ssid
     * 
     * @return
     */
    public String getCurrentSSID() {
        String ssid = null;
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            // WifiInfo reports the SSID wrapped in double quotes when it is valid text, so the
            // quotes are stripped to let callers compare against plain names.
            ssid = ApUtil.removeDoubleQuotes(ssid);
        }
        return ssid;
    }

    /**
     * 保存已连接的用户Wifi信息
     */
    public void saveUserWifi() {
        // Nothing is saved while Wi-Fi is off, so the previously cached network stays in place.
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            // The SSID is cached as WifiInfo returns it, possibly still quoted; connectUserWifi
            // compares it raw with getSSID and quote-stripped against configured networks.
            String ssid = wifiInfo.getSSID();
            // Names containing the marker anywhere are skipped, so joining the hotspot never
            // overwrites the user's network in the cache.
            if (ssid != null && ssid.length() > 0 && ssid.indexOf("WiWo") < 0) {
                int networkId = wifiInfo.getNetworkId();
                WifiInfoCache.save(mContext, ssid, networkId);
                LogUtil.i(TAG, "saveUserWifi()-ssid:" + ssid + ",networkId:"
                        + networkId);
            }
        }
    }

    /**
     * 扫描Wifi
     * <p/>
     * 连接扫描到的第一个WiWo的AP
     */
    private boolean scanWifi() {
        // getScanResults returns the latest completed scan, so the names checked below can come
        // from a scan older than the one just requested.
        boolean isScanSuccess = mWifiManager.startScan();
        String ssid;
        if (isScanSuccess) {
            // 连接WiWo热点
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            for (ScanResult scanResult : scanResults) {
                ssid = scanResult.SSID;
                ssid = ApUtil.removeDoubleQuotes(ssid);
                // Only names starting with the marker match; the first match in result order is
                // joined and the rest are ignored.
                if (ssid.indexOf("WiWo") == 0) {
                    connectAp(ssid);
                    return true;
                }
            }
        } else {
            LogUtil.e(TAG, "scanWifi()-scan fail");
        }
        return false;
    }

    /**
     * 连接WIFI热点
     *
     * @param ssid
     */
    private void connectAp(String ssid) {
        LogUtil.i(TAG, "connectAp()-ssid:" + ssid);
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // WifiConfiguration expects the SSID inside double quotes, so the plain name is wrapped
        // again here.
        wifiConfig.SSID = "\"" + ssid + "\"";
        // KeyMgmt.NONE configures an open network with no password.
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // The highest possible priority makes the system prefer this network over other saved
        // ones.
        wifiConfig.priority = Integer.MAX_VALUE;

        // addNetwork returns -1 when the configuration is rejected.
        int netID = mWifiManager.addNetwork(wifiConfig);
        // disableOthers is false, so other saved networks stay enabled and the priority set above
        // decides; reconnect then starts association.
        mWifiManager.enableNetwork(netID, false);
        mWifiManager.reconnect();
    }

    /**
     * 连接用户保存的Wifi
     */
    public void connectUserWifi() {
        String userWifiSSID = WifiInfoCache.getSSID(mContext);
        int networkId = WifiInfoCache.getNetworkId(mContext);
        LogUtil.d(TAG, "connectUserWifi()-userWifiSSID:" + userWifiSSID
                + ",networkId:" + networkId);
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }

        // With no saved SSID, reconnect lets the system choose among its saved networks and
        // nothing else is attempted.
        if (userWifiSSID == null || userWifiSSID.length() == 0) {
            mWifiManager.reconnect();
            return;
        }

        // If already on the saved network nothing changes; the comparison is raw, so it matches
        // when both values carry the same quoting.
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID() != null
                && wifiInfo.getSSID().equals(userWifiSSID)) {
            return;
        } else {
            // Drops the current network before the saved one is enabled.
            mWifiManager.disconnect();
        }

        List<WifiConfiguration> configuredNetworks = mWifiManager
                .getConfiguredNetworks();
        if (configuredNetworks != null) {
            boolean isNetworkIdFind;
            boolean isSsidFind;
            WifiConfiguration findWifiConfig = null;
            WifiConfiguration findByNetworkId = null;
            WifiConfiguration findBySsid = null;
            // Matches are ranked: a config matching both the saved id and the quote-stripped SSID
            // wins and ends the loop; otherwise the last id-only match is used, then the last
            // SSID-only match. Example: saved id 5 named Home, configs {5 Office, 8 Home} give no
            // full match, so id 5 is enabled.
            for (WifiConfiguration wifiConfig : configuredNetworks) {
                isNetworkIdFind = wifiConfig.networkId == networkId;
                isSsidFind = ApUtil.removeDoubleQuotes(wifiConfig.SSID).equals(
                        ApUtil.removeDoubleQuotes(userWifiSSID));
                if (isNetworkIdFind && isSsidFind) {
                    findWifiConfig = wifiConfig;
                    break;
                } else if (isNetworkIdFind) {
                    findByNetworkId = wifiConfig;
                } else if (isSsidFind) {
                    findBySsid = wifiConfig;
                }
            }
            // If no configuration matches, Wi-Fi stays disconnected after the disconnect above.
            if (findWifiConfig != null) {
                // With disableOthers true, every other configured network is disabled so the
                // system associates with this one.
                mWifiManager.enableNetwork(findWifiConfig.networkId, true);
            } else if (findByNetworkId != null) {
                mWifiManager.enableNetwork(findByNetworkId.networkId, true);
            } else if (findBySsid != null) {
                mWifiManager.enableNetwork(findBySsid.networkId, true);
            }
        }
    }

    /**
     * Returns null when the scan request is refused; otherwise the latest cached results, which
     * may predate this request.
     */
    public List<ScanResult> getScanResults() {
        if (mWifiManager.startScan()) {
            return mWifiManager.getScanResults();
        }
        return null;
    }
}
