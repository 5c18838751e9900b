/*
 * Logs a user in while moving the stored password hash from one MD5 routine to another. login
 * hashes the password both ways, picks the hash to send from the per-user md5Type kept in
 * UserInfoCache, and sends it through an UlControl. The result decides whether to finish, retry
 * once with the other hash, or ask the server through UPControl to replace the old hash with the
 * new one. On success the new hash goes into the cached user and md5Type becomes 1, so later
 * logins send it directly. Every outcome reaches the listener through callBack, so
 * setPasswordResetResult must be called before login.
 */
package com.zenlavex.irhost.control;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.irhost.bo.UserInfo;
import com.zenlavex.irhost.data.UserInfoCache;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.MD5;
import com.zenlavex.irhost.util.StringUtil;

import java.security.NoSuchAlgorithmException;

public class PasswordReset {
    private static final String TAG = PasswordReset.class.getSimpleName();
    /**
     * Server result codes meaning the sent hash was rejected; on the first attempt they cause a
     * retry with the other hash instead of a failure.
     */
    private static final int OLD_PASSWORD_WRONG = 6;
    private static final int OLD_USERNAME_PASSWORD_WRONG = 12;
    private String mPassword;
    private String mName;
    private String mRightMd5Password;
    /**
     * Hash from MD5.getMD5, sent as the old password in the change request; only set when md5Type
     * is 0.
     */
    private String mWrongMd5Password;
    /**
     * Hash actually sent on the current login attempt.
     */
    private String mCurrMd5Password;
    private PasswordResetResult mPasswordResetResult;
    private Context mContext;
    // 0 标识采用MD5.getMD5()， 1 标识采用MD5.md5()
    private int md5Type = 0;
    /**
     * Limits the retry with the other hash to one per login.
     */
    private boolean isFirstLogin = true;

    public PasswordReset(Context context) {
        mContext = context;
    }

    public void login(String name, String password) {
        // Empty input fails with -2 through the listener without contacting the server.
        if (StringUtil.isEmpty(name) || StringUtil.isEmpty(password)) {
            callBack(-2);
            return;
        }
        mName = name;
        mPassword = password;
        isFirstLogin = true;
        md5Type = UserInfoCache.getMD5Type(mContext, name);
        mRightMd5Password = MD5.md5(password);
        // Type 0 sends the getMD5 hash first; if that algorithm is unavailable the login fails
        // with -2.
        if (md5Type == 0) {
            try {
                mWrongMd5Password = MD5.getMD5(password);
                mCurrMd5Password = mWrongMd5Password;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                callBack(-2);
                return;
            }
        } else {
            mCurrMd5Password = mRightMd5Password;
        }

        LogUtil.d(TAG, "login()-name:" + name + ",md5Type:"
                + md5Type);

        new UlControl(mContext, "ul") {

            @Override
            public void ulResult(int result) {
                LogUtil.d(TAG, "ulResult()-result:" + result + ",md5Type:"
                        + md5Type);
                if (md5Type == 1) {// 密码已经修复直接回调
                    if (result == 0) {
                        saveRightPassword();
                    }
                    callBack(result);
                } else {
                    LogUtil.d(TAG, "ulResult()-name:" + name
                            + ",md5Type:" + md5Type);
                    if (result == 0) {
                        // Both routines gave the same hash, so nothing needs changing on the
                        // server and the account is only marked as migrated.
                        if (mRightMd5Password != null
                                && mRightMd5Password.equals(mCurrMd5Password)) {
                            saveRightPassword();
                            callBack(result);
                            // 标识密码已修复
                            UserInfoCache.saveMD5Type(mContext, mName, 1);
                        } else {
                            // 将用户名称、错误密码及正确密码传给服务器修改密码
                            modifyPassword();
                        }
                    } else {
                        // Example: md5Type 0 and the server answers 6 on the first try; md5Type
                        // becomes 1 in memory and in the cache, and login runs again, reads type 1
                        // from the cache and takes the MD5.md5 branch.
                        if ((result == OLD_PASSWORD_WRONG || result == OLD_USERNAME_PASSWORD_WRONG)
                                && isFirstLogin) {
                            mCurrMd5Password = mRightMd5Password;
                            md5Type = 1;
                            UserInfoCache.saveMD5Type(mContext, mName, 1);
                            login(name, mRightMd5Password);
                            isFirstLogin = false;
                        } else {
                            callBack(result);
                        }
                    }
                }
            }
        }.login(name, mCurrMd5Password);
    }

    private void modifyPassword() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                // Recomputed off the main thread; the change request is sent from onPostExecute,
                // so it always runs after this.
                mRightMd5Password = MD5.md5(mPassword);
                LogUtil.d(TAG, "modifyPassword()-mName:" + mName);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Asks the server to replace the getMD5 hash with the MD5.md5 hash; only result 0
                // marks the user as migrated and stores the new hash, and every result reaches the
                // listener.
                new UPControl(mContext, "up") {

                    @Override
                    public void upResult(int result) {
                        LogUtil.d(TAG, "upResult()-result:" + result);
                        if (result == 0) {
                            UserInfoCache.saveMD5Type(mContext, mName, 1);
                            saveRightPassword();
                        }
                        callBack(result);
                    }
                }.changepwd(mName, mWrongMd5Password, mRightMd5Password);
            }
        }.execute();
    }

    private void saveRightPassword() {
        if (mRightMd5Password != null) {
            // Only an already cached user is updated; with none cached nothing is stored, and the
            // user is saved only once it has a name, filled from the login name when missing.
            UserInfo userInfo = UserInfoCache.getUser(mContext);
            if (userInfo != null) {
                userInfo.setMd5Password(mRightMd5Password);

                // 保存用户名称
                if (userInfo.getName() == null && mName != null) {
                    userInfo.setName(mName);
                }
                if (userInfo.getName() != null) {
                    UserInfoCache.saveUser(mContext, userInfo);
                }
            }
        }
    }

    private void callBack(int result) {
        if (mPasswordResetResult != null) {
            // 0 is success; any other code, including the local -2, goes to onFailure, and with no
            // listener set the result is dropped.
            if (result == 0) {
                mPasswordResetResult.onSuccess();
            } else {
                mPasswordResetResult.onFailure(result);
            }
        }
    }

    public interface PasswordResetResult {
        void onSuccess();

        void onFailure(int result);
    }

    public void setPasswordResetResult(PasswordResetResult passwordResetResult) {
        mPasswordResetResult = passwordResetResult;
    }
}
