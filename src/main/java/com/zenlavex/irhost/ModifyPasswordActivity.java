/*
 * Lets the user change the remote password of one gateway, identified by the "uid" intent extra.
 * On creation, a background task reads the stored gateway. When its saved password equals
 * DEFAULT_PWD, the task prefills the old-password field and shows a hint toast. The modifyPassword
 * button handler checks connectivity and the cached socket model, then validates the three fields.
 * It builds a command with CmdUtil and hands it to an MpControl, whose mpResult callback reports
 * the outcome. The progress dialog is shown before sending and dismissed through mHandler message
 * 0 when a result for this uid arrives, and again in onDestroy.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.control.MpControl;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.InputUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

public class ModifyPasswordActivity extends Activity{
	private static final String TAG="ModifyPasswordActivity";
	private static final String DEFAULT_PWD="888888";
	private Context context;
	private String uid;
	private EditText oldPwd_et;
	private Dialog progDialog; // 对话框
	/**
	 * Created while the activity is constructed, so message 0 sent from mpResult dismisses the
	 * progress dialog on the thread that owns this handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				MyDialog.dismiss(progDialog);
				break;
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_remote_password);
		context=this;
		uid=getIntent().getStringExtra("uid");
		progDialog = MyDialog.getMyDialog(context);
		oldPwd_et=(EditText)findViewById(R.id.et1);
		// The gateway lookup runs in doInBackground and the view updates run in onPostExecute; a
		// null gateway or any other saved password leaves the field untouched.
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				String remotePassword=null;
				Gateway gateway=new GatewayDao(context).queryGatewayByUid(uid);
				LogUtil.d(TAG, "onCreate()-gateway:"+gateway);
				if(gateway!=null){
					remotePassword=gateway.getRemotePassword();
				}
				return remotePassword;
			}
			@Override
            protected void onPostExecute(String remotePassword) {
				if(remotePassword!=null&&DEFAULT_PWD.equals(remotePassword)){
					if(oldPwd_et!=null&&context!=null){
						oldPwd_et.setText(remotePassword);
						oldPwd_et.setSelection(remotePassword.length());
						ToastUtil.show(context, String.format(context.getString(R.string.pwd_default), remotePassword), Toast.LENGTH_LONG);
					}
				}
			};
		}.execute();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Whenever this callback fires, the whole app is restarted through AppTool instead of this
		// screen being re-laid out in place.
		AppTool.reStartApp(this);
	 
	}
	public void modifyPassword(View v) {
		// 隐藏 输入法
		InputUtil.hideInput(this);
		// 检查网络
		int result = NetUtil.checkNet(context);
		// A result of -1 shows the no-connection toast; every other value except 1 is rejected
		// below, so only 1 lets the change continue.
		if (result == -1) {
			ToastUtil.showToast(
					context,
					R.string.net_not_connect);
			return ;
		}
		// Both a check result other than 1 and a cached socket model other than 1 for this uid end
		// with the same settingNotWifi toast.
		if (result != 1) {
			ToastUtil.showToast(
					context,
					R.string.settingNotWifi);
			return ;
		}
		// 需要判断当前socket的模式
		if (SocketModelCahce.getModel(context, uid) != 1) {
			ToastUtil.showToast(
					context,
					R.string.settingNotWifi);
			return ;
		}
		EditText et2 = (EditText) findViewById(R.id.et2);
		EditText et3 = (EditText) findViewById(R.id.et3);
		String oldPwd = oldPwd_et.getText().toString();
		String firstPwd = et2.getText().toString();
		String secondPwd = et3.getText().toString();
		// The gateway is read again on the calling thread; if it is missing, the method returns
		// without any message.
		Gateway gateway=new GatewayDao(context).queryGatewayByUid(uid);
		if(gateway==null){
			return ;
		}
		if(oldPwd==null||oldPwd.length()==0){
			ToastUtil.showToast(context, R.string.oldPwdNull);
			return;
		}
		LogUtil.e(TAG, "modifyPassword()-checking new password");
		int firstPwdLen = 0; // 长度
		try {
			// Length is counted in GBK bytes, so an ASCII character counts 1 and a Chinese
			// character 2: "abc123" gives 6 and passes, "abc12" gives 5 and is too short. If GBK
			// encoding throws, the platform default encoding is used instead.
			firstPwdLen = (firstPwd.getBytes("GBK")).length;
		} catch (Exception e) {
			firstPwdLen = firstPwd.getBytes().length;
		}
		// 判断新密码是否为空
		if (firstPwdLen == 0) {
			ToastUtil.showToast(context, R.string.firstPwdNull);
			return;
		}
		//判断新密码是否小于6个字符
		if (firstPwdLen < 6) {
			ToastUtil.showToast(context, R.string.firstPwdTooShort);
			return;
		}
		if (firstPwdLen > 12) {
			ToastUtil.showToast(context, R.string.firstPwdTooLong);
			return;
		}
		if (StringUtil.checkInvalidChars(firstPwd) == 1) {
			ToastUtil.showToast(context, R.string.firstPwdhasInvalidChar);
			return;
		}
		if (StringUtil.containsChinese(firstPwd)) {
			ToastUtil.showToast(context, R.string.firstPwdhasHanZi);
			return;
		}
		if(StringUtil.isEqual(oldPwd, firstPwd)){ 
			ToastUtil.showToast(context, R.string.newPwd_equal_oldPwd_error);
			LogUtil.d(TAG, "modifyPassword()-new password equals old password");
			return;
		}
		int secondPwdLen = 0;
		try {
			// The confirmation is only checked for emptiness; its content is covered by the exact
			// match with the new password below.
			secondPwdLen = (secondPwd.getBytes("GBK")).length;
		} catch (Exception e) {
			secondPwdLen = secondPwd.getBytes().length;
		}
		if (secondPwdLen == 0) {
			ToastUtil.showToast(context, R.string.secondPwdNull);
			return;
		}
		if (!firstPwd.equals(secondPwd)) {

			ToastUtil.showToast(context, R.string.secondPwdWrong);
			return;
		}
		// Only the in-memory gateway object changes here; the stored record is updated through
		// updPassword in the success branch.
		gateway.setRemotePassword(firstPwd);
		// The command carries the uid, the old and new passwords and the app's current session id;
		// a null command shows the sysCrash toast before any dialog is shown.
		byte[] modifyPwdCmd=CmdUtil.getModifyRemotePasswordCmd(uid, oldPwd,firstPwd,IrHostApp.getInstance().getSessionId(this));
		if(modifyPwdCmd==null){
			ToastUtil.showToast(context, R.string.sysCrash);
			return ;
		}else{
			// 震动
			VibratorUtil.setVirbrator(context);
			MyDialog.show(context, progDialog);	
			new MpControl(){
				public void mpResult(String gatewayUid,int resultCode){
					// A result for another gateway, or a null uid, is ignored and leaves the
					// dialog showing.
					if(gatewayUid==null||!gatewayUid.equals(uid)){
						return ;
					}
					mHandler.sendEmptyMessage(0);
					// 0 saves the new password and closes the screen, 6 reports a wrong old
					// password, and -18 picks the offline toast when the stored device status is
					// 2, otherwise timeout.
					switch(resultCode){
					case 0:
						ToastUtil.show(context,mHandler,R.string.modifyRemotePwd_success,Toast.LENGTH_LONG);
						new GatewayDao(context).updPassword(gatewayUid, firstPwd);
						finish();
						break;
					case -18:
						int deviceStatus = new GatewayDao(context)
						.queryStatusByUid(gatewayUid);
						if (deviceStatus == 2) {
							ToastUtil.show(context, mHandler,
									R.string.offline, Toast.LENGTH_LONG);
						} else {
							ToastUtil.show(context, mHandler,
									R.string.timeout, Toast.LENGTH_LONG);
						}
						break;
					case 6:
						ToastUtil.show(context,mHandler,R.string.modifyRemotePwd_oldpwd_fail,Toast.LENGTH_LONG);
						break;
					default:
						String info = context.getString(R.string.modifyRemotePwd_fail); 
						info+="["+resultCode+"]";
						// For these codes the status lookup runs on a new thread before choosing
						// the offline or timeout toast, and the text with the appended code is not
						// shown; other codes show it, e.g. "...[7]".
						if(resultCode==-14 
								||resultCode==-12 
								||resultCode==-13
								||resultCode==-18
								||resultCode==8 
								){
							new Thread() {
								@Override
								public void run() {
									int deviceStatus = new GatewayDao(context)
											.queryStatusByUid(uid);
									if (deviceStatus == 2) {
										ToastUtil.show(context, mHandler,
												R.string.offline, Toast.LENGTH_LONG);
									} else {
										ToastUtil.show(context, mHandler,
												R.string.timeout, Toast.LENGTH_LONG);
									}
								}
							}.start();
						} else {
							ToastUtil.show(context,mHandler,info,Toast.LENGTH_LONG);
						}
						break;
					}
						
				}
			}.modify(context, uid, modifyPwdCmd, true);
		}
	}
	
	public void back(View v) {
		finish(); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also dismisses the dialog if the screen closes while a request is still pending.
		MyDialog.dismiss(progDialog);
	}
}
