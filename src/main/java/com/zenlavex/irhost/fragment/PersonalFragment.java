/*
 * Shows the cached user's name with buttons for backup, password change and logout, and on
 * creation logs in with cached credentials when needed. onCreateView inflates the layout, then
 * init binds the views and fills the name from UserInfoCache, then checkLogin decides whether to
 * call login. A failed login and a logout both end in exitToLoginFragment. That method clears the
 * cached session and broadcasts a request to return to the login screen.
 */
package com.zenlavex.irhost.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.BackUpActivity;
import com.zenlavex.irhost.ChangePWDActivity;
import com.zenlavex.irhost.bo.UserInfo;
import com.zenlavex.irhost.control.PasswordReset;
import com.zenlavex.irhost.data.UserInfoCache;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.smartcontrol.R;

/**
 * 个人信息界面
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = PersonalFragment.class.getSimpleName();
    private View parentView;
    private TextView backup, changepwd;
    private Context context;
    private Button logout;
    private TextView username;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.personal_layout, container,
                false);
        // The activity is kept as the context for every cache, toast and broadcast call below, so
        // those calls rely on onCreateView having run first.
        context = getActivity();
        setUpViews();
        init();
        checkLogin();
        return parentView;
    }

    private void setUpViews() {
    }

    private void init() {
        backup = (TextView) parentView.findViewById(R.id.bk_tv);
        changepwd = (TextView) parentView.findViewById(R.id.pwd_tv);
        logout = (Button) parentView.findViewById(R.id.personal_logout);
        username = (TextView) parentView.findViewById(R.id.personal_username);
        UserInfo userInfo = UserInfoCache.getUser(context);
        // With no cached user, the name view keeps whatever text the layout gives it.
        if (userInfo != null) {
            username.setText(userInfo.getName());
        }
        backup.setOnClickListener(this);
        changepwd.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    /***
     * 检查当前是否已经登录，若已经注册未登录则直接登录
     */
    private void checkLogin() {
        // There are four cases: no cached user, already logged in, status 0, which starts a login
        // with the stored name and password, and any other status. Any other status is treated as
        // a login already in progress, so no second request is sent.
        UserInfo userInfo = UserInfoCache.getUser(context);
        LogUtil.d(TAG, "checkLogin()-userInfo:" + userInfo);
        if (userInfo == null) {//未注册
            return;
        }
        if (userInfo.isLogined()) {//已经登录
            return;
        }
        if (userInfo.getLoginStatus() == 0) {//未登录
            login(userInfo.getName(), userInfo.getSourcePassword());
        } else {//登录中
            return;
        }
    }

    /***
     * 登录
     *
     * @param username
     * @param password
     */
    private void login(final String username, final String password) {
        // A new PasswordReset is made for each attempt, and its result listener is set before
        // login is called, so the callback is in place when the result arrives.
        PasswordReset passwordReset = new PasswordReset(context);
        passwordReset
                .setPasswordResetResult(new PasswordReset.PasswordResetResult() {

                    @Override
                    public void onSuccess() {
                        LogUtil.i(TAG, "onSuccess()");
                        // Marks the cached user as logged in, so the next checkLogin returns
                        // early.
                        UserInfoCache.saveUser(context, true);

                    }

                    @Override
                    public void onFailure(final int errorCode) {
                        Activity activity = getActivity();
                        // getActivity returns null once the fragment is detached. In that case the
                        // failure is dropped with no toast and no redirect.
                        if (activity != null) {
                            // The toast and the redirect are posted to the UI thread because the
                            // failure callback may arrive on another thread.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtil.show(context,
                                            R.string.login_fail, Toast.LENGTH_LONG);
                                    exitToLoginFragment();
                                }
                            });
                        }
                    }
                });
        passwordReset.login(username, password);
    }

    @Override
    public void onClick(View v) {
        if (v == backup) {
            startActivity(new Intent(context, BackUpActivity.class));
        } else if (v == changepwd) {
            startActivity(new Intent(context, ChangePWDActivity.class));
        } else if (v == logout) {
            // Auto login is cancelled before exiting, unlike the failed-login path, which exits
            // without cancelling it.
            UserInfoCache.cancelAutoLogin(context);
            exitToLoginFragment();
        }
    }

    private void exitToLoginFragment() {
        UserInfoCache.exit(context);
        Intent intent = new Intent("to_login");
        // The "menu" extra of 0 goes out with the "to_login" action for whichever receiver
        // performs the switch.
        intent.putExtra("menu", 0);
        BroadcastUtil.sendBroadcast(context, intent);


    }

}
