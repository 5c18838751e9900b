package com.zenlavex.irhost.ap.util;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.zenlavex.irhost.ap.data.ApConstant;
import com.zenlavex.irhost.util.StringUtil;

/**
 * Helpers of the AP setup: SSID text and the AT commands that give the device the user's Wi-Fi.
 */
public class ApUtil {

    /**
     * "\"Home\"" becomes Home; a name not quoted at both ends, and null, are returned as they are.
     */
    public static String removeDoubleQuotes(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The SSID kept in the default preferences under ApConstant.KEY_SSID, or null when none is kept.
     */
    public static String getSettingApSSID(Context context) {
        return context.getSharedPreferences(context.getPackageName() + ApConstant.SHARED_PREFERENCES,
                Context.MODE_PRIVATE).getString(ApConstant.KEY_SSID, null);
    }

    public static String generateWsssid(String ssid) {
        return "AT+WSSSID=" + ssid + "\r\n";
    }

    /**
     * "AT+WSKEY=auth,encryption,password\r\n". Auth and encryption come from the network's
     * capabilities; without a scan result a network with a password is taken as WPA2-PSK/AES.
     */
    public static String generateWskeyCmd(ScanResult scanResult, String pwd) {
        String security;
        if (scanResult == null) {
            security = StringUtil.isEmpty(pwd) ? ApConstant.SECURITY_OPEN_NONE : "wpa2psk,aes";
        } else {
            String cap = scanResult.capabilities;
            String encryption = cap.contains("CCMP") ? "aes" : "tkip";
            if (cap.contains("WPA2-PSK")) {
                security = "wpa2psk," + encryption;
            } else if (cap.contains("WPA-PSK")) {
                security = "wpapsk," + encryption;
            } else if (cap.contains("WEP")) {
                security = "shared,wep";
            } else {
                security = ApConstant.SECURITY_OPEN_NONE;
            }
        }
        return "AT+WSKEY=" + security + "," + (pwd == null ? "" : pwd) + "\r\n";
    }

    /**
     * The device reports its MAC as 12 hex digits; the app keeps uids as 24 upper-case digits (MAC
     * followed by six 0x20). A 24-digit uid passes upper-cased; null stays null.
     */
    public static String justUid(String uid) {
        if (uid == null) {
            return null;
        }
        uid = uid.trim().toUpperCase();
        return uid.length() == 12 ? uid + "202020202020" : uid;
    }
}
