/*
 * Persists one saved login in a preferences file named "UserInfoCache", kept apart from the
 * inherited "wiwo2" file, so clearing wiwo2 leaves it in place. saveUser writes the full record
 * and getUser rebuilds a UserInfo from it. The other methods change single fields: exit and the
 * boolean saveUser set the logged-in flag, cancelAutoLogin moves the login status, and the MD5
 * type is stored per name. The saveUser methods and getUser hold LOCK; exit, cancelAutoLogin and
 * the MD5 methods do not.
 */
package com.zenlavex.irhost.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.irhost.bo.UserInfo;
import com.zenlavex.irhost.util.LogUtil;

public class UserInfoCache extends BaseCache {

    private static final String TAG = "UserInfoCache";
    private static final String KEY = TAG;
    private static final String NAME = "name";
    private static final String PWD = "pwd";
    private static final String MD5 = "md5";
    private static final String PWD_SOURCE = "pwdSource";
    private static final String AUTO_LOGIN = "auto";
    private static final String LOGIN_STATUS = "loginStatus";
    /**
     * Public, so outside code can share this monitor. As an interned literal, it is also the
     * monitor for any code synchronizing on "userLock".
     */
    public static final String LOCK = "userLock";
    private static final String ISLOGIN = "isLogined";

    public static void saveUser(Context context, UserInfo userInfo) {
        LogUtil.d(TAG, "saveUser()-userInfo:" + userInfo);
        if (context == null || userInfo == null) {
            return;
        }
        String userName = userInfo.getName();
        // A null or empty name aborts the save, leaving any earlier record intact.
        if (userName == null || userName.length() <= 0) {
            return;
        }
        synchronized (LOCK) {
            SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            if (edit != null) {
                edit.putString(NAME, userName);
                // Both the MD5 form and the source password are written, together with the
                // auto-login flag, login status and logged-in flag.
                edit.putString(PWD, userInfo.getMd5Password());
                edit.putString(PWD_SOURCE, userInfo.getSourcePassword());
                edit.putInt(AUTO_LOGIN, userInfo.getAutoLogin());
                edit.putInt(LOGIN_STATUS, userInfo.getLoginStatus());
                edit.putBoolean(ISLOGIN, userInfo.isLogined());
                edit.commit();
            }
        }
    }

    /**
     * Only the logged-in flag changes; the name, passwords and statuses stay as saved.
     */
    public static void saveUser(Context context, boolean isLogined) {
        LogUtil.d(TAG, "saveUser()-isLogined:" + isLogined);
        synchronized (LOCK) {
            SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            if (edit != null) {
                edit.putBoolean(ISLOGIN, isLogined);
                edit.commit();
            }
        }
    }

    public static UserInfo getUser(Context context) {
        UserInfo user = null;
        if (context != null) {
            synchronized (LOCK) {
                SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
                if (sp != null) {
                    String name = sp.getString(NAME, null);
                    String pwd = sp.getString(PWD, null);
                    String sourcePwd = sp.getString(PWD_SOURCE, null);
                    // Defaults when nothing was saved: auto-login 1, login status -1, not logged
                    // in. A missing login therefore shows up as a non-null UserInfo with a null
                    // name and passwords, not as a null result.
                    int autoLogin = sp.getInt(AUTO_LOGIN, 1);
                    int loginStatus = sp.getInt(LOGIN_STATUS, -1);
                    boolean isLogined = sp.getBoolean(ISLOGIN, false);
                    user = new UserInfo();
                    user.setName(name);
                    user.setMd5Password(pwd);
                    user.setSourcePassword(sourcePwd);
                    user.setAutoLogin(autoLogin);
                    user.setLoginStatus(loginStatus);
                    user.setLogined(isLogined);
                }
            }
        }
        return user;
    }
    
    public static void exit(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            // Clears only the logged-in flag, keeping the name and passwords for the next login.
            edit.putBoolean(ISLOGIN, false);
            edit.commit();
        }
    }
    
    public static void cancelAutoLogin(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            int loginStatus = preferences.getInt(LOGIN_STATUS, -1);
            // Only status 0 becomes 1. Any other value, including the -1 default, is left as is,
            // and the commit then writes nothing new.
            if (loginStatus == 0) {
                edit.putInt(LOGIN_STATUS, 1);
            }
            edit.commit();
        }
    }

    public static void saveMD5Type(Context context, String name, int md5Type) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            // The key is the name with "md5" appended, so "user1" gives "user1md5". A null name
            // produces "nullmd5" through string concatenation.
            editor.putInt(name + MD5, md5Type);
            editor.commit();
        }
    }
    
    public static int getMD5Type(Context context, String name) {
        // Returns 0 when no type was saved for the name.
        int md5Type = 0;
        if (context == null) {
            return md5Type;
        }
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            md5Type = preferences.getInt(name + MD5, md5Type);
        }
        return md5Type;
    }
}
