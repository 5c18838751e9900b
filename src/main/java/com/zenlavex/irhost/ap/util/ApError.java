/*
 * Holds the integer result codes for an access-point setup step. Zero means success and the others
 * name failures. The codes run 0 and 2 through 6, so no code here uses 1.
 */
package com.zenlavex.irhost.ap.util;

public class ApError {

    /**
     * 设置成功
     */
    public static final int AP_SCUCESS = 0;
    /**
     * 手机未连接ap
     */
    public static final int AP_WIFI_NOT_CONNECT = 2;
    /**
     * 连接ap设置超时
     */
    public static final int AP_TIMEOUT = 3;
    /**
     * wifi ssid为空
     */
    public static final int AP_SSID_EMPTY = 4;
    /**
     * WIWO未连接wifi
     */
    public static final int AP_WIWO_WIFI_NOT_CONNECT = 5;
    /**
     * WiFi SSID或者密码错误
     */
    public static final int WIFI_SSID_OR_PASSWORD_WRONG = 6;
}
