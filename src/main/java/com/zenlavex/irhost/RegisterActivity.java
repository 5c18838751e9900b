/*
 * Registration screen: the name and both password fields are each validated when they lose focus,
 * which updates their star icon and the shared isAllNameRight flag. Pressing register re-runs
 * every check through judageInput. It then sends the name, the MD5 of the password, the email and
 * the phone through a UrAction. UrAction.urResult dismisses the progress dialog through mHandler.
 * On success it returns the name and plain password to the caller with result code 100 and
 * finishes. onDestroy sets mHandler to null, so later results are dropped.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlavex.irhost.control.UrControl;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.MD5;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

public class RegisterActivity extends Activity {
	private static final String TAG="RegisterActivity";
	/**
	 * Message code that mHandler handles by dismissing the progress dialog.
	 */
	private static final int DISMISS_DIALOG_WHAT=1;
	private EditText userName_et;
	private EditText pwd1_et;
	private EditText pwd2_et;
	private EditText email_et;
	private EditText phone_et;
	private ImageView name_star_iv;
	private ImageView pwd1_star_iv;
	private ImageView pwd2_star_iv;
	private String userName;
	private String pwd1;
	private String pwd2;
	private String email;
	private String phone;
	private Context mContext;
	private Dialog progDialog; // 对话框
	/**
	 * Written by every focus listener and by judageInput, so it reflects the last check that ran
	 * rather than all fields together; register needs it true along with a judageInput result of
	 * 0.
	 */
	private boolean isAllNameRight = false;  //输入用户名和密码是否符合规范
	/**
	 * Result code handed to setResult after a successful registration, together with the "name"
	 * and "pwd" extras.
	 */
	public static final int resultCode=100;  //下一步回传值 成功通知
    private Handler mHandler=new Handler(){
    	public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS_DIALOG_WHAT:
				MyDialog.dismiss(progDialog);
				break;

			default:
				break;
			}
		};
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		mContext = this;
		initView();
		progDialog = MyDialog.getMyDialog(this);    //dialog初始化
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		name_star_iv = (ImageView) findViewById(R.id.name_star_iv);
		pwd1_star_iv = (ImageView) findViewById(R.id.pwd1_star_iv);
		pwd2_star_iv = (ImageView) findViewById(R.id.pwd2_star_iv);
		userName_et = (EditText) findViewById(R.id.name_et);
		pwd1_et = (EditText) findViewById(R.id.pwd1_et);
		pwd2_et = (EditText) findViewById(R.id.pwd2_et);
		email_et = (EditText) findViewById(R.id.email_et);
		phone_et = (EditText) findViewById(R.id.phone_et);
		
        // All five fields are cleared so the form starts empty.
        userName_et.setText(null);
        pwd1_et.setText(null);
        pwd2_et.setText(null);
        email_et.setText(null);
        phone_et.setText(null);
        
		// The check runs only when focus leaves the field. An empty name, more than 12 GBK bytes
		// or invalid characters marks the star as error (1). Because a Chinese character counts 2
		// bytes, at most 6 of them fit.
		userName_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					userName = userName_et.getText().toString().trim();
					LogUtil.d(TAG,"填写的用户名"+ userName);
					if (userName == null || userName.length() == 0) {
						ToastUtil.showToast(RegisterActivity.this,
								R.string.register_userName_null_error);
						LogUtil.e(TAG,"用户名为空");
						// 修改星号图标
						setStarImage(name_star_iv, 1);
						isAllNameRight = false;
						return;
					}
					int userNameLen = 0;
					try {
						userNameLen = (userName.getBytes("GBK")).length;
					} catch (Exception e) {
						userNameLen = userName.getBytes().length;
					}
					if (userNameLen > 12) {
						ToastUtil.showToast(RegisterActivity.this,
								R.string.register_userName_tooLong_error);
						LogUtil.e(TAG,"用户名大于12个字符");
						// 设置星号图标
						setStarImage(name_star_iv, 1);
						isAllNameRight = false;
						return;
					}
					if (StringUtil.checkInvalidChars(userName.toString()) == 1) {
						ToastUtil.showToast(RegisterActivity.this,
								R.string.register_userName_illegal_error);
						LogUtil.e(TAG,"用户名包含非法字符");
						// 设置星号图标
						setStarImage(name_star_iv, 1);
						isAllNameRight = false;
						return;
					}
					// 设置星号图标正常
					setStarImage(name_star_iv, 0);
					isAllNameRight = true;
				}

			}
		});
		// The password needs 6 to 12 GBK bytes and no invalid characters. Failures set the star to
		// the must_input image (2) rather than the error image, and the short and long cases show
		// the same message.
		pwd1_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					pwd1 = pwd1_et.getText().toString().trim();
					LogUtil.d(TAG,"密码已输入");
					if (pwd1 == null || pwd1.length() == 0) {
						ToastUtil.showToast(RegisterActivity.this,
								R.string.register_password_null_error);
						// 设置星号图标
						setStarImage(pwd1_star_iv, 2);
						isAllNameRight = false;
						return;

					}
					int pwd1Len = 0;
					try {
						pwd1Len = (pwd1.getBytes("GBK")).length;
					} catch (Exception e) {
						pwd1Len = pwd1.getBytes().length;
					}
					if (pwd1Len < 6) {
						ToastUtil.showToast(RegisterActivity.this,
								R.string.register_pwd_tooLong_error);
						LogUtil.e(TAG,"密码小于6个字符");
						// 设置星号图标
						setStarImage(pwd1_star_iv, 2);
						isAllNameRight = false;
						return;

					}
					if (pwd1Len > 12) {
						ToastUtil.showToast(RegisterActivity.this,
								R.string.register_pwd_tooLong_error);
						LogUtil.e(TAG,"密码大于12个字符");
						// 设置星号图标
						setStarImage(pwd1_star_iv, 2);
						isAllNameRight = false;
						return;

					}
					if (StringUtil.checkInvalidChars(pwd1.toString()) == 1) {

						ToastUtil.showToast(RegisterActivity.this,
								R.string.register_pwd_illegal_error);
						LogUtil.e(TAG,"密码包含非法字符");
						// 设置星号图标
						setStarImage(pwd1_star_iv, 2);
						isAllNameRight = false;
						return;

					}
					pwd1 = pwd1.toString().trim();
					// 设置星号图标
					setStarImage(pwd1_star_iv, 0);
					isAllNameRight = true;
				}

			}
		});
		// Compares against pwd1 as last stored by the first field's listener or judageInput; if
		// neither has run yet, pwd1 is null and any non-empty value counts as a mismatch.
		pwd2_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					pwd2 = pwd2_et.getText().toString().trim();
					LogUtil.d(TAG,"确认密码已输入");
					if (pwd2 == null || pwd2.equals("")) {
						ToastUtil.showToast(RegisterActivity.this,
								R.string.register_password_null_error);
						LogUtil.e(TAG,"密码为空");
						// 设置星号图标
						setStarImage(pwd2_star_iv, 1);
						isAllNameRight = false;
						return;

					}
					if (!pwd2.equals(pwd1)) {
						ToastUtil.showToast(RegisterActivity.this,
								R.string.register_pwd_notSame_error);
						LogUtil.e(TAG,"密码不一致");
						// 设置星号图标
						setStarImage(pwd2_star_iv, 1);
						isAllNameRight = false;
						return;
					}
					// 设置星号图标
					setStarImage(pwd2_star_iv, 0);
					isAllNameRight = true;
					pwd2 = pwd2.toString().trim();
				}
			}
		});
	}

	/**
	 * 判断输入是否正确
	 * 
	 * @return 0 输入正确 -1 输入错误
	 */
	private byte judageInput() {
		// Returns -1 at the first failing check, after its toast. Values that pass are copied into
		// userName, pwd1, pwd2, email and phone along the way, so the fields hold a partial set
		// when a later check fails.
		byte result = -1;
		String userName_str = userName_et.getText().toString().trim();
		if (userName_str == null || userName_str.length() == 0) {
			ToastUtil.showToast(RegisterActivity.this,
					R.string.register_userName_null_error);
			isAllNameRight = false;
			return result;
		}
		userName = userName_str;
		int userNameLen = 0;
		try {
			userNameLen = (userName.getBytes("GBK")).length;
		} catch (Exception e) {
			userNameLen = userName.getBytes().length;
		}
		if (userNameLen > 12) {
			ToastUtil.showToast(RegisterActivity.this,
					R.string.register_userName_tooLong_error);
			isAllNameRight = false;
			return result;
		}
		if (StringUtil.checkInvalidChars(userName_str.toString()) == 1) {
			ToastUtil.showToast(RegisterActivity.this,
					R.string.register_userName_illegal_error);
			isAllNameRight = false;
			return result;
		}
		isAllNameRight = true;
		userName = userName_str.toString().trim();
		// 第一次密码
		String pwd1_str = pwd1_et.getText().toString().trim();
		if (pwd1_str == null || pwd1_str.length() == 0) {
			ToastUtil.showToast(RegisterActivity.this,
					R.string.register_password_null_error);
			isAllNameRight = false;
			return result;
		}
		pwd1 = pwd1_str;
		int pwdLen = 0;
		try {
			pwdLen = (pwd1.getBytes("GBK")).length;
		} catch (Exception e) {
			pwdLen = pwd1.getBytes().length;
		}
		// For example, "abc12" is 5 bytes and fails, "abcdef" is 6 and passes, and 13 ASCII
		// characters exceed the upper limit.
		if (pwdLen < 6) {
			ToastUtil.showToast(RegisterActivity.this,
					R.string.register_pwd_tooLong_error);
			isAllNameRight = false;
			return result;
		}
		if (pwdLen > 12) {
			ToastUtil.showToast(RegisterActivity.this,
					R.string.register_pwd_tooLong_error);
			isAllNameRight = false;
			return result;
		}
		if (StringUtil.checkInvalidChars(pwd1_str.toString()) == 1) {
			ToastUtil.showToast(RegisterActivity.this,
					R.string.register_pwd_illegal_error);
			isAllNameRight = false;
			return result;
		}
		isAllNameRight = true;
		pwd1 = pwd1_str.toString().trim();
		// 第二次密码
		String pwd2_str = pwd2_et.getText().toString().trim();
		if (pwd2_str == null || pwd2_str.equals("")) {
			ToastUtil.showToast(RegisterActivity.this,
					R.string.register_password_null_error);
			isAllNameRight = false;
			return result;
		}

		pwd2 = pwd2_str;
		if (!pwd2_str.equals(pwd1)) {
			ToastUtil.showToast(RegisterActivity.this,
					R.string.register_pwd_notSame_error);
			isAllNameRight = false;
			return result;
		}
		isAllNameRight = true;
		pwd2 = pwd2_str.toString().trim();
		// 邮箱（可不填）
		String email_str = email_et.getText().toString().trim();
		
		email = email_str;
		// Email is optional: an empty value skips the format check and the 50-byte length check,
		// and the flag is set true again after this block in both cases.
		if (email_str == null || email_str.equals("")) {
			isAllNameRight = false;
		} else {
			if (!StringUtil.checkEmailOK(email_str.toString().trim())) {
				ToastUtil.showToast(RegisterActivity.this,
						R.string.register_email_form_error);
				isAllNameRight = false;
				return result;
			}
			int emailLen = 0;
			try {
				emailLen = (email_str.getBytes("GBK")).length;
			} catch (Exception e) {
				emailLen = email_str.getBytes().length;
			}

			if (emailLen > 50) {
				ToastUtil.showToast(RegisterActivity.this,
						R.string.register_email_tooLong_error);
				isAllNameRight = false;
				return result;
			}
		}
		isAllNameRight = true;
		email = email_str.toString().trim();

		// Phone is taken as typed, trimmed, with no validation.
		phone = phone_et.getText().toString().trim();

		return result = 0;
	}

	/**
	 * 响应注册事件
	 * 
	 * @param v
	 */
	public void register(View v) {

		// Only -1 blocks registration here; no particular connection type is required.
		int result = NetUtil.checkNet(RegisterActivity.this);
		if (result == -1) {
			ToastUtil.showToast(
					RegisterActivity.this,
					R.string.net_not_connect);
			return ;
		}  	
        byte judageResult=judageInput();
        if(judageResult==0 && isAllNameRight){
        	// 震动
			VibratorUtil.setVirbrator(RegisterActivity.this);
			MyDialog.show(RegisterActivity.this, progDialog);
			// The password goes through MD5.md5 before sending; the dialog stays up until urResult
			// posts DISMISS_DIALOG_WHAT.
			new UrAction(this).register(userName, MD5.md5(pwd1), email, phone);
        }

	}
	/**
	 * 响应取消事件
	 * 
	 * @param v
	 */
	public void cancel(View v) {
		back(null);
	}
	
	/**
	 * 响应返回登录界面事件
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();

	}

	
	/**
	 * 0 shows input_ok, 1 shows input_error and 2 shows must_input; any other value or a null view
	 * leaves the image unchanged.
	 */
	private void setStarImage(ImageView iv, int img) {
        if(iv==null){
        	return ;
        }
		switch (img) {
		case 1:
			iv.setImageResource(R.drawable.input_error);
			break;
		case 0:
			iv.setImageResource(R.drawable.input_ok);
			break;
		case 2:
			iv.setImageResource(R.drawable.must_input);
			break;

		}

	}
	
	/**
	 * A new instance is created for each register tap, with a null second argument; urResult
	 * receives the result code of the request.
	 */
	private class UrAction extends UrControl {
         public UrAction(Context context) {
			super(context, null);
		}
        @Override
        public void urResult(int resultCode) {
        	// mHandler is null after onDestroy, so results that arrive for a closed screen are
        	// ignored entirely.
        	if(mHandler!=null){
        		//取消对话框
        		mHandler.sendEmptyMessage(DISMISS_DIALOG_WHAT);
            	LogUtil.i("devuser", "Registerresult = " + resultCode);
            	// 13 shows that the name already exists and -27 shows a timeout; any other
            	// non-zero code shows the generic failure toast and keeps the form open.
            	if (resultCode == 0) {
            		ToastUtil.show(mContext, mHandler, R.string.register_success,Toast.LENGTH_LONG);
            		Intent data=new Intent();
            		data.putExtra("name", userName);
            		data.putExtra("pwd", pwd1);
            		// The class-qualified name is needed because the parameter resultCode hides
            		// the static field; the caller receives code 100 and the unhashed password in
            		// "pwd".
            		setResult(RegisterActivity.resultCode, data);
            		finish();
            	} else if(resultCode==13){
            		//账号已存在
            		ToastUtil.show(mContext, mHandler, R.string.register_userName_exits,Toast.LENGTH_LONG);
            	}else if (resultCode == -27) {
        			ToastUtil.show(mContext, mHandler,
        					R.string.timeout,Toast.LENGTH_LONG);
        		} else {
        			//注册失败
            		ToastUtil.show(mContext, mHandler, R.string.register_failed,Toast.LENGTH_LONG);
        		}
        		
        	}
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        MyDialog.dismiss(progDialog);
        progDialog=null;
        if(mHandler!=null){
        	// Pending dismiss messages are removed before the handler is released.
        	mHandler.removeCallbacksAndMessages(null);
        	mHandler=null;
        }
	}

}
