/*
 * Answers network questions for the app: the Wi-Fi SSID, BSSID and addresses, the current
 * connection type, and a stored Wi-Fi password. An instance fetches the WifiManager and its
 * WifiInfo once in the constructor, and its getters read that same WifiInfo object afterwards. The
 * static helpers work without an instance. They query ConnectivityManager or the network
 * interfaces directly, or read and write one SharedPreferences entry. isWifi builds on checkNet
 * and shows a toast for each non-Wi-Fi result.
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
import android.widget.Toast;

import com.zenlavex.smartcontrol.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network utility class.
 */
public class NetUtil {
    private static final String TAG = NetUtil.class.getSimpleName();
    private WifiManager mWifiManager = null;
    /**
     * Taken once at construction; no method here fetches it again.
     */
    private WifiInfo mWifiInfo = null;
    private Context mContext = null;
    /**
     * Compared against Build.VERSION.SDK_INT in removeSSIDQuotes to decide whether quote stripping
     * applies.
     */
    private static final int BUILD_VERSION_JELLYBEAN = 17;

    public NetUtil(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    /**
     * Get connected AccessPoint MAC address.
     *
     * @return connected AccessPoint MAC address.
     */
    public String getBaseSSID() {
        return mWifiInfo.getBSSID();
    }

    /**
     * Get connected AccessPoint SSID.
     *
     * @return connected AccessPoint SSID.
     */
    public String getCurrentSSID() {
        // A network id of -1 means no network is associated, so null is returned instead of an
        // SSID.
        return (mWifiInfo == null || mWifiInfo.getNetworkId() == -1) ? null : removeSSIDQuotes(mWifiInfo.getSSID());
    }

    /**
     * Whether the Wifi network is connected.
     *
     * @return The status is true if it's connected, otherwise, false.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * Get local mobile device IP address.
     *
     * @return IP address
     */
    public String getCurrentIpAddressConnected() {
        // The IPv4 address comes as an int with its first octet in the lowest byte, so the octets
        // are read from low to high.
        int ipVal = mWifiInfo.getIpAddress();

        String ipString = String.format(
                "%d.%d.%d.%d",
                (ipVal & 0xff),
                (ipVal >> 8 & 0xff),
                (ipVal >> 16 & 0xff),
                (ipVal >> 24 & 0xff));

        return ipString.toString();
    }

    /**
     * Get Gateway IP address.
     *
     * @return IP address
     */
    public String getGatewayIpAddress() {
        // The DHCP gateway field uses the same low-byte-first layout, so the formatting below
        // matches the one above.
        int ipVal = mWifiManager.getDhcpInfo().gateway;

        String ipString = String.format(
                "%d.%d.%d.%d",
                (ipVal & 0xff),
                (ipVal >> 8 & 0xff),
                (ipVal >> 16 & 0xff),
                (ipVal >> 24 & 0xff));

        return ipString.toString();
    }

    /**
     * If connectedSSID starts and ends with '"', remove them.
     */
    public static String removeSSIDQuotes(String connectedSSID) {
        // Below that SDK level the string is returned unchanged. At or above it, "\"Home\""
        // becomes "Home" and an unquoted name passes through. A null argument throws a
        // NullPointerException at this level.
        if (Build.VERSION.SDK_INT >= BUILD_VERSION_JELLYBEAN) {
            if (connectedSSID.startsWith("\"") && connectedSSID.endsWith("\"")) {
                connectedSSID = connectedSSID.substring(1, connectedSSID.length() - 1);
            }
        }
        return connectedSSID;
    }

    /**
     * Determine whether network is connected
     *
     * @return -1, not connected; 1, Wifi; 2, GPRS/EDGE; 3, other mobile network
     */
    public static int checkNet(Context context) {
        // -1 stays the result when the context is null or there is no connected active network.
        int result = -1;
        if (context != null) {
            ConnectivityManager con = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = con.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = 1;
                } else {
                    // For non-Wi-Fi networks the subtype decides: EDGE or GPRS gives 2, and every
                    // other subtype gives 3.
                    int type = networkInfo.getSubtype();
                    result = (type == TelephonyManager.NETWORK_TYPE_EDGE
                            || type == TelephonyManager.NETWORK_TYPE_GPRS) ? 2 : 3;
                }
            }
        }
        return result;
    }

    /**
     * Determine whether network is connected or not on Wifi.
     *
     * @return true if connected on Wifi, otherwise false
     */
    public static boolean isWifi(Context context) {
        // Returns true only for Wi-Fi. It shows one toast when offline and a different one when
        // connected over another network type.
        int netStatus = checkNet(context);
        if (netStatus == -1) {
            ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
        } else if (netStatus != 1) {
            // 已联网，但不是wifi网络
            ToastUtil.show(context, R.string.tcp_error, Toast.LENGTH_LONG);
        }
        return netStatus == 1;
    }

    /**
     * get the first non-loopback IPv4 address of the device
     */
    public static String getPsdnIp() {
        try {
            // Interfaces and their addresses are scanned in enumeration order, and the first IPv4
            // address that is not loopback wins. IPv6 addresses are skipped.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress mInetAddress = enumIpAddr.nextElement();
                    if (!mInetAddress.isLoopbackAddress()
                            && mInetAddress instanceof Inet4Address) {
                        return mInetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when no address matches or when any exception is thrown, including one from a
        // null interface enumeration.
        return "";
    }

    public static void saveWiFiPassword(Context context, String password) {
        // The value is stored under the key "WifiPassword" in the private preferences file "wiwo".
        // commit writes it synchronously before returning.
        SharedPreferences sp = context.getSharedPreferences("wiwo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("WifiPassword", password);
        editor.commit();
    }

    public static String getWiFiPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wiwo",
                Context.MODE_PRIVATE);
        // Returns null when no password has been saved.
        return sp.getString("WifiPassword", null);
    }

}
