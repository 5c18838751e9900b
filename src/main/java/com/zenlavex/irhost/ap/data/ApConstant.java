package com.zenlavex.irhost.ap.data;

/**
 * Constant used for configuring access point
 */
public class ApConstant {
    /** The SSID part of the device's access point */
    public static final String DEFAULT_SSID="WiWo";
    
    /** Open wifi's security "open,none"*/
    public static final String SECURITY_OPEN_NONE="open,none";
    
    /** SharedPreferences' name */
    public static final String SHARED_PREFERENCES = "_preferences";
    
    /** The key of user wifi ssid */
    public static final String KEY_SSID = "SSID";
    
    /** The key of user wifi password */
    public static final String KEY_PASSWORD = "PASSWORD";
    
    /** The key of user wifi security type */
    public static final String KEY_ENCRYPTION = "ENCRYPTION";
}
