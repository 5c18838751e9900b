/*
 * Lets the user log in with a name and password, then records how the credentials should be kept.
 * login checks the network, then checks the name and password for presence, a 6 to 12 byte length
 * and invalid characters. It then shows a progress dialog and hands the trimmed plain password to
 * PasswordReset.login. The callback posts messages to mHandler, which dismisses the dialog and
 * then either saves the user to UserInfoCache with a status taken from the two checkboxes and
 * broadcasts "to_personal", or shows a failure toast. On start, init refills the form from the
 * cached user according to that saved status.
 */
package com.zenlavex.irhost.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.RegisterActivity;
import com.zenlavex.irhost.bo.UserInfo;
import com.zenlavex.irhost.control.PasswordReset;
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

public class LoginFragment extends Fragment implements View.OnClickListener {
	private static final String TAG ="LoginFragment";
	/**
	 * 登录成功
	 */
	public static final int LOGIN_SUCCESS = 2;

	/**
	 * The PasswordReset callbacks send DISMISS_DIALOG_WHAT first and then LOGIN_SUCCESS or
	 * LOGIN_FAIL, all handled by mHandler.
	 */
	private static final int DISMISS_DIALOG_WHAT = 1;

	private static final int LOGIN_FAIL = 3;
	private View parentView;
	private Context context;
	private EditText edit_name;
	private EditText edit_pwd;
	private CheckBox autoLogin_cb;
	private CheckBox rememberMe_cb;
	private TextView login_tv;
	private TextView register_tv;
	private UserInfo userInfo;
	private Dialog progDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.login, container, false);
		context = getActivity();
		setUpViews();
		initView();
		initListener();
		return parentView;
	}

	private void setUpViews() {
	}

	private void initView() {
		login_tv = (TextView) parentView.findViewById(R.id.login_tv);
		register_tv = (TextView) parentView.findViewById(R.id.register_tv);
		edit_name = (EditText) parentView.findViewById(R.id.name_et);
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the name also clears the password field.
				if (s != null) {
					String name = s.toString();
					if (name == null || name.length() == 0) {
						edit_pwd.setText(null);
					}
				}
			}
		});
		edit_pwd = (EditText) parentView.findViewById(R.id.pwd_et);
		autoLogin_cb = (CheckBox) parentView.findViewById(R.id.auto_login_cb);
		rememberMe_cb = (CheckBox) parentView.findViewById(R.id.remember_me_cb);
		// These two listeners keep auto-login implying remember-me: checking auto-login checks
		// remember-me, and unchecking remember-me unchecks auto-login.
		autoLogin();
		rememberMe();
		// With no cached user, a fresh UserInfo gets autoLogin 1 and loginStatus -1, the same
		// values init writes when no password was kept. Otherwise the form is prefilled from the
		// cache.
		userInfo = UserInfoCache.getUser(context);
		if (userInfo == null) {
			userInfo = new UserInfo();
			userInfo.setAutoLogin(1);
			userInfo.setLoginStatus(-1);
		} else {
			init();
		}
	}

	private void initListener() {
		login_tv.setOnClickListener(this);
		register_tv.setOnClickListener(this);
	}

	/**
	 * 记住我的监听
	 */
	private void rememberMe() {
		rememberMe_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!rememberMe_cb.isChecked()) {
					autoLogin_cb.setChecked(false);
				}
			}
		});
	}

	/**
	 * 自动登录的监听
	 */
	private void autoLogin() {
		autoLogin_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (autoLogin_cb.isChecked()) {
					rememberMe_cb.setChecked(true);
				}
			}
		});
	}

	public void login() {
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_not_connect,Toast.LENGTH_LONG);
		} else {
			String name = edit_name.getText().toString();
			if (name == null || name.length() <= 0) {
				ToastUtil.show(context, R.string.register_userName_null_error,
						Toast.LENGTH_LONG);
			} else {
				name = name.trim();
				// Length is counted in bytes, preferring GBK. For example, "abcdef" counts 6, and
				// three CJK characters also count 6 in GBK because each takes two bytes. If GBK
				// encoding throws, the default-charset count from this line stays.
				int nameLen = name.getBytes().length;
				try
				{
					nameLen = name.getBytes("GBK").length;
				}catch (Exception e){}
				if (nameLen > 12 || nameLen < 6) {
					ToastUtil.show(context, R.string.name_len_error,
							Toast.LENGTH_LONG);
				} else {
					// checkInvalidChars returning 1 rejects the name; any other return value
					// passes.
					if (StringUtil.checkInvalidChars(name) == 1) {
						ToastUtil.show(context,
								R.string.register_userName_illegal_error,
								Toast.LENGTH_LONG);
					} else
					{
						String pwd = edit_pwd.getText().toString();
						if (pwd == null || pwd.length() <= 0) {
							ToastUtil.show(context,
									R.string.register_password_null_error,
									Toast.LENGTH_LONG);
						} else {
							// The password is trimmed before its length check and before hashing,
							// so surrounding spaces never reach PasswordReset.
							pwd = pwd.trim();
							int pwdLen = pwd.getBytes().length;
							try
							{
								pwdLen = pwd.getBytes("GBK").length;
							}catch (Exception e){}
							if (pwdLen > 12 || pwdLen < 6) {
								ToastUtil.show(context,
										R.string.register_pwd_tooLong_error,
										Toast.LENGTH_LONG);
							} else
							{
								if (StringUtil.checkInvalidChars(pwd) == 1)
								{
									ToastUtil.show(context,
											R.string.register_pwd_illegal_error,
											Toast.LENGTH_LONG);
								} else {
									// From here the input is accepted: the device vibrates, a new
									// dialog is shown, and userInfo is filled before the request
									// is sent.
									VibratorUtil.setVirbrator(context);
									progDialog = MyDialog.getMyDialog(context);
									MyDialog.show(context, progDialog);
									userInfo.setName(name);
									// Only the first 32 characters of the MD5 result are stored as
									// the hashed password.
									String password = MD5.md5(pwd)
											.substring(0, 32);
									userInfo.setMd5Password(password);
									userInfo.setSourcePassword(pwd);
									// autoLogin is stored as 0 when the box is checked, and as 1
									// otherwise, including when the box is missing.
									if (autoLogin_cb != null) {
										if (autoLogin_cb.isChecked()) {
											userInfo.setAutoLogin(0);
										} else {
											userInfo.setAutoLogin(1);
										}
									} else {
										userInfo.setAutoLogin(1);
									}
									PasswordReset passwordReset = new PasswordReset(context);
									passwordReset.setPasswordResetResult(new PasswordReset.PasswordResetResult() {
										@Override
										public void onSuccess() {
											// Both callbacks queue the dismiss message first, so
											// the dialog closes before the success or failure
											// handling runs.
											mHandler.sendEmptyMessage(DISMISS_DIALOG_WHAT);
											mHandler.sendEmptyMessage(LOGIN_SUCCESS);
										}
										@Override
										public void onFailure(int errorCode) {
											mHandler.sendEmptyMessage(DISMISS_DIALOG_WHAT);
											Message msg = mHandler.obtainMessage();
											msg.what = LOGIN_FAIL;
											msg.arg1 = errorCode;
											mHandler.sendMessage(msg);
										}
									});
									passwordReset.login(name, pwd);
								}
							}
						}
					}
				}

			}
		}
	}

	public void findPassword(View v) {

	}

	public void register() {
		Intent intent = new Intent(context, RegisterActivity.class);
		startActivityForResult(intent, 100);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages arriving while the fragment is hidden or being removed are dropped
			// entirely, the dismiss message included.
			if(!isHidden() && !isRemoving()){
				switch (msg.what) {
					case DISMISS_DIALOG_WHAT:
						MyDialog.dismiss(progDialog);
						break;
					case LOGIN_SUCCESS:
						ToastUtil.show(context, R.string.login_success, Toast.LENGTH_LONG);
						if (userInfo != null)
						{
							String pwd = userInfo.getMd5Password();
							// loginStatus ends as 0 for auto-login, 1 for remember-me only, or -1
							// when neither box is checked or no hash is set; at -1 the plain
							// password is dropped before saving. For example, remember-me checked
							// with auto-login unchecked gives autoLogin 1 and loginStatus 1, so
							// init later refills the password but leaves auto-login off.
							int loginStatus= -1;
							if (pwd != null)
							{
								if (autoLogin_cb.isChecked())
								{
									userInfo.setAutoLogin(0);
									loginStatus = 0;
								} else if (rememberMe_cb.isChecked())
								{
									userInfo.setAutoLogin(1);
									loginStatus = 1;
								}
							}
							userInfo.setLogined(true);
							userInfo.setLoginStatus(loginStatus);
							if (loginStatus == -1) {
								userInfo.setSourcePassword(null);
							}
							LogUtil.d(TAG,"handleMessage()-userInfo:"+userInfo);
							UserInfoCache.saveUser(context, userInfo);
						}
						// Sent after every successful login, whether or not userInfo was saved,
						// with menu 0 as its extra.
						Intent intent = new Intent("to_personal");
						intent.putExtra("menu", 0);
						BroadcastUtil.sendBroadcast(context,intent);
						break;
					case LOGIN_FAIL:
						int flag = msg.arg1;
						// Error codes 12 and -26 get their own messages; every other code shows
						// the generic failure text.
						if (flag == 12) {
							ToastUtil.show(context, R.string.login_error,	Toast.LENGTH_LONG);
						} else if (flag == -26){
							ToastUtil.show(context, R.string.timeout,Toast.LENGTH_LONG);
					}else {
							ToastUtil.show(context, R.string.login_fail,Toast.LENGTH_LONG);
						}
						break;
				}
			}
		}
	};

	/**
	 * Restores the form only for a cached user with a non-empty name. A kept password is filled in
	 * for status 0 or 1, and status 0 also checks auto-login; any other status leaves the password
	 * empty.
	 */
	private void init() {
		LogUtil.d(TAG,"init()-userInfo:"+userInfo);
		if (userInfo != null) {
			String name = userInfo.getName();
			if (name != null && name.length() > 0) {
				edit_name.setText(name);
				edit_name.setSelection(name.length());
				int loginStatus = userInfo.getLoginStatus();
				String pwd = userInfo.getSourcePassword();
				if (pwd != null) {
					if (loginStatus == 0) {
						setPassword(pwd);
						autoLogin_cb.setChecked(true);
						rememberMe_cb.setChecked(true);
					} else if (loginStatus == 1) {
						setPassword(pwd);
						autoLogin_cb.setChecked(false);
						rememberMe_cb.setChecked(true);
					}
				} else {
					// A cached user without a kept password is reset to autoLogin 1 and status -1,
					// then saved back.
					userInfo.setAutoLogin(1);
					userInfo.setLoginStatus(-1);
					UserInfoCache.saveUser(context, userInfo);
				}
			}
		}
	}

	private void setPassword(String pwd) {
		if (pwd != null) {
			if (edit_pwd != null) {
				edit_pwd.setText(pwd);
				edit_pwd.setSelection(pwd.length());
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, 	Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 matches the one used in register, so only the registration screen's
		// reply fills the name field from its "name" extra.
		if(requestCode == 100 && data!= null){
			String name = data.getStringExtra("name");
			edit_name.setText(name);
			if(name!=null  && name.length()>0){
				edit_name.setSelection(name.length());
			}
		}
	}
	@Override
	public void onDestroyView() {
		// The dialog is dismissed and the reference cleared along with the view.
		MyDialog.dismiss(progDialog);
		progDialog = null;
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {
		// Only login_tv and register_tv are given this listener, in initListener.
		if(v == login_tv) {
			login();
		} else if(v == autoLogin_cb) {

		} else if(v == rememberMe_cb) {

		} else if(v == register_tv) {
			register();
		}
	}
}
