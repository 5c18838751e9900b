/*
 * Changes the signed-in user's password. confirm checks the fields in a fixed order, stops at the
 * first failure with a toast, then sends MD5 hashes of the old and new passwords through UPAction.
 * Its upResult turns the server result into handler messages. The handler dismisses the progress
 * dialog and, on success, closes the screen and broadcasts a request to go back to login.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlavex.irhost.control.UPControl;
import com.zenlavex.irhost.data.UserInfoCache;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.MD5;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

public class ChangePWDActivity extends Activity {

    private Context mContext;
    private EditText old_pwd;
    private EditText new_pwd1;
    private EditText new_pwd2;
    private Dialog progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.changepwd_layout);
        mContext = this;
        old_pwd = (EditText) findViewById(R.id.old_pwd);
        new_pwd1 = (EditText) findViewById(R.id.new_pwd1);
        new_pwd2 = (EditText) findViewById(R.id.new_pwd2);
    }

    public void back(View v) {
        finish();
    }

    //点击修改密码事件
    public void confirm(View v) {
        if (NetUtil.checkNet(this) == -1) {
            ToastUtil.show(mContext,
                    R.string.net_not_connect, Toast.LENGTH_LONG);
            return;
        }

        String name = UserInfoCache.getUser(this).getName();
        String oldpwd = old_pwd.getText().toString();
        if (null == oldpwd || oldpwd.equals("")) {
            ToastUtil.show(mContext, R.string.old_pwd, Toast.LENGTH_LONG);
            return;
        }

        String newpwd1 = new_pwd1.getText().toString();
        if (null == newpwd1 || newpwd1.equals("")) {
            ToastUtil.show(mContext, R.string.new_pwd, Toast.LENGTH_LONG);
            return;
        }

        // 检测密码合法性
        newpwd1 = newpwd1.trim();
        // Length is counted in bytes, GBK if available and otherwise the default charset; in GBK
        // each Chinese character takes two bytes, so three Chinese characters count as 6 and pass,
        // while five ASCII letters count as 5 and fail.
        int pwdLen = newpwd1.getBytes().length; // 不同编码下长度不一样
        try {
            pwdLen = newpwd1.getBytes("GBK").length;
        } catch (Exception e) {
        }

        // The accepted range is 6 to 12 bytes inclusive.
        if (pwdLen > 12 || pwdLen < 6) {
            ToastUtil.show(mContext,
                    R.string.register_pwd_tooLong_error, Toast.LENGTH_LONG);
            return;
        }

        if (StringUtil.checkInvalidChars(newpwd1) == 1) {
            ToastUtil.show(mContext,
                    R.string.register_pwd_illegal_error, Toast.LENGTH_LONG);
            return;
        }
        // The confirmation is trimmed as well, so spaces around either entry do not cause a
        // mismatch.
        String newpwd2 = new_pwd2.getText().toString().trim();
        if (!newpwd1.equals(newpwd2)) {
            ToastUtil.show(mContext,
                    R.string.register_pwd_notSame_error, Toast.LENGTH_LONG);
            return;
        }
        
        // Compares the old password as typed with the trimmed new one.
        if (StringUtil.isEqual(oldpwd, newpwd1)) {
            ToastUtil.showToast(mContext, R.string.newPwd_equal_oldPwd_error);
            return;
        }

        VibratorUtil.setVirbrator(this);
        // A new dialog is built on each confirm and kept in progDialog so the handler can dismiss
        // it.
        progDialog = MyDialog.getMyDialog(this);
        MyDialog.show(this, progDialog);
        // Only the MD5 hashes are sent, together with the user name read from UserInfoCache.
        new UPAction(this).changepwd(name, MD5.md5(oldpwd), MD5.md5(newpwd1));
    }

    private final int DISMISS_DIALOG_WHAT = 1;
    private final int UP_SUCCESS = 100;
    private final int UP_FAIL = 200;
    private final int UP_ERROR = 300;

    private class UPAction extends UPControl {

        public UPAction(Context c) {
            super(c, null);
        }

        @Override
        public void upResult(int result) {
            LogUtil.i("youga", "loginresult = " + result);
            // The dismiss message is always queued before the outcome, so the dialog closes before
            // any toast or finish.
            if (null != mHandler) {
                mHandler.sendEmptyMessage(DISMISS_DIALOG_WHAT);
                // 0 is success and 6 maps to the error message; every other code is a plain
                // failure.
                if (result == 0) {
                    mHandler.sendEmptyMessage(UP_SUCCESS);
                } else if (result == 6) {
                    mHandler.sendEmptyMessage(UP_ERROR);
                } else {
                    mHandler.sendEmptyMessage(UP_FAIL);
                }
            }
        }

    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_DIALOG_WHAT:
                    MyDialog.dismiss(progDialog);
                    break;
                case UP_SUCCESS:
                    ToastUtil.show(mContext, R.string.up_success, Toast.LENGTH_LONG);
                    // The screen finishes first, then the to_login broadcast carries menu 0 for
                    // whichever receiver handles it.
                    ChangePWDActivity.this.finish();
                    Intent i = new Intent("to_login");
                    i.putExtra("menu", 0);

                    BroadcastUtil.sendBroadcast(ChangePWDActivity.this, i);
                    break;
                case UP_FAIL:
                    ToastUtil.show(mContext, R.string.up_fail, Toast.LENGTH_LONG);
                    break;
                case UP_ERROR:
                    ToastUtil.show(mContext, R.string.up_error, Toast.LENGTH_LONG);
                    break;
                default:
                    break;
            }
        }
    };

}
