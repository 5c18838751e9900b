/*
 * Wraps Android's Wi-Fi and connectivity services to read the current connection and to keep a
 * saved Wi-Fi password. The constructor gets the WifiManager and takes a one-time snapshot of the
 * connection info. The BSSID, SSID and local IP getters read that snapshot, while isWifiConnected
 * and getGatewayIpAddress query the services each time they are called. The static helpers need no
 * instance: removeSSIDQuotes is shared with getCurrentSSID, checkNet classifies the active
 * network, getPsdnIp scans network interfaces, and the password pair writes and reads one
 * SharedPreferences entry.
 */
package com.zenlavex.irhost.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * wifi管理类
 */
public class WifiUtil {

    private static final String TAG = WifiUtil.class.getSimpleName();
    // 定义WifiManager对象
    private WifiManager mWifiManager = null;
    // 定义WifiInfo对象
    private WifiInfo mWifiInfo = null;
    private Context mContext = null;
    /**
     * API level compared with Build.VERSION.SDK_INT in removeSSIDQuotes; below it, SSIDs are
     * returned unchanged.
     */
    private static final int BUILD_VERSION_JELLYBEAN = 17;

    /**
     * Connection info is read only once here, so the snapshot getters describe the connection as
     * it was at construction; build a new instance to see a later connection.
     */
    public WifiUtil(Context context) {
        mContext = context;
        // 取得WifiManager对象
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 取得WifiInfo对象
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    /**
     * 获取当前连接的接入点的MAC
     *
     * @return 当前接入点的mac地址
     */

    public String getBaseSSID() {
        // 返回MAC地址
        return mWifiInfo.getBSSID();
    }

    /**
     * @return 返回当前连接的SSID名字
     */
    public String getCurrentSSID() {   // 返回SSID
        // Returns null when no snapshot was captured; otherwise returns the SSID with its
        // surrounding quotes removed as removeSSIDQuotes decides.
        return mWifiInfo == null ? null : removeSSIDQuotes(mWifiInfo.getSSID());
    }

    /**
     * 是否当前接入的wifi
     * @return
     */
    public boolean isWifiConnected(){
        // Unlike the snapshot getters, this asks ConnectivityManager at call time for the state of
        // the Wi-Fi network.
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * 得到当前连接的本机地址
     *
     * @return 返回当前的本机网络地址
     */
    public String getCurrentIpAddressConnected() { // 返回IP地址
        int ipval = mWifiInfo.getIpAddress();
        // getIpAddress packs the first octet into the lowest byte, so octets are read from low to
        // high, and masking with 0xff hides the sign bits an arithmetic shift brings in; e.g.
        // 0x0101A8C0 gives 192.168.1.1.
        String ipString = String.format("%d.%d.%d.%d", ipval & 0xff, ipval >> 8 & 0xff, ipval >> 16 & 0xff, ipval >> 24 & 0xff);
        return ipString.toString();
    }

    public String getGatewayIpAddress() { // 返回IP地址
        // Read live from the DHCP info rather than the snapshot; the gateway uses the same
        // low-byte-first packing as the local address.
        int gatwayVal = mWifiManager.getDhcpInfo().gateway;
        String gatewayString = String.format("%d.%d.%d.%d", gatwayVal & 0xff, gatwayVal >> 8 & 0xff, gatwayVal >> 16 & 0xff, gatwayVal >> 24 & 0xff);
        return gatewayString.toString();
    }

    /**
     * 获取当前SSID时，可能连接的网络的SSID的字符串的值会被含有双引号 “” 所包含，java中解析含有双引号的字符串，
     * 需要使用双引号的转义 \" 来解决问题，而且不兼容JellyBean，需要去除双引号
     */
    public static String removeSSIDQuotes(String connectedSSID) {
        // Strips only when the API level is at least 17 and the value both starts and ends with a
        // double quote; e.g. a 6-character quoted Home becomes Home through substring(1, 5).
        if (Build.VERSION.SDK_INT >= BUILD_VERSION_JELLYBEAN &&
                connectedSSID.startsWith("\"") && connectedSSID.endsWith("\"")) {
            return connectedSSID.substring(1, connectedSSID.length() - 1);
        }
        return connectedSSID;
    }

    /**
     * 检测当前网络是否连接
     *
     * @param context
     * @return -1 无网络，1 WIFI，2 2G网络，3 其他移动网络
     */
    public static int checkNet(Context context) {
        // Stays -1 unless there is an active network that is both available and connected.
        int netType = -1;
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = con.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else {
                // Every active non-Wi-Fi network lands here; an EDGE or GPRS subtype maps to 2 and
                // any other subtype maps to 3.
                int subType = networkInfo.getSubtype();
                if (subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                    netType = 2;
                } else {
                    // 3G network
                    netType = 3;
                }
            }
        }
        return netType;
    }

    /**
     * 获取本机ip地址
     *
     * @return ip地址
     */
    public static String getPsdnIp() {
        // Returned when no non-loopback IPv4 address is found or the interface scan throws.
        String psdnIp = "";
        Enumeration<NetworkInterface> en = null;
        try {
            en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Takes the first match in the order the system lists interfaces and addresses
                    // and skips IPv6, so with several interfaces up, that order decides which
                    // address is returned.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
        }

        return psdnIp;
    }

    public static void saveWiFiPassword(Context context, String pwd) {
        // Uses the same private file wiwo and key WifiPassword that getWiFiPassword reads; commit
        // writes synchronously.
        SharedPreferences sp = context.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("WifiPassword", pwd);
        editor.commit();
    }

    public static String getWiFiPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
        // Null until a password has been saved.
        return sp.getString("WifiPassword", null);
    }
}
