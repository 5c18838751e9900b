/*
 * This screen is shown after a crash, carrying the error text in its intent. It lets the user
 * choose whether to upload a report and then restarts the app. Reporting is switched on in
 * onCreate, and the checkbox handler toggles the static flag. On restart, if reporting is on, a
 * full-screen progress popup covers the screen while a worker thread posts device details and the
 * error. The HTTP result code then reaches handler, which logs it, closes the popup and restarts.
 * Restart launches the package's launch intent and exits the process.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.zenlavex.irhost.util.HttpUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.PhoneUtil;
import com.zenlavex.irhost.util.PopupWindowUtil;
import com.zenlavex.smartcontrol.R;

import java.util.HashMap;
import java.util.Map;

public class CrashActivity extends Activity {
	
	/**
	 * Static, so it is shared by all instances; onCreate sets it true, so a report is sent unless
	 * the box is unchecked.
	 */
	private static boolean isReportCrash = false;//是否发送异常信息到服务器
	
	private PopupWindow progress_popup;
	
	private final String TAG = "CrashActivity";
	
	/**
	 * The base address comes from the irhost.crash system property or its fallback, and the JSP
	 * path is appended.
	 */
	private final String errReportUrl = System.getProperty("irhost.crash", "http://crash-report.example") + "/jsp/errormsg.jsp";

	private String error = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crash_popup);
		try {
			// If the extra is missing, error stays null and the report text ends with "null"
			// through string concatenation.
			error = getIntent().getStringExtra("error");
		} catch (Exception e) {
			e.printStackTrace();
		}
		isReportCrash = true;
	}
	
	
	public void reportCrash(View v){
		// Must be wired to a CheckBox, because the view is cast without a check.
		CheckBox cb = (CheckBox) v;
		if (cb.isChecked()) {
			LogUtil.d(TAG, "发送异常信息到服务器");
			isReportCrash = true;
		}else {
			LogUtil.d(TAG, "不发送异常信息到服务器");
			isReportCrash = false;
		}
	}
	
	public void restartWiwo(View v){
		LogUtil.d(TAG, "重启APP");
		if (isReportCrash) {
			LogUtil.d(TAG, "发送错误信息到服务器");
			View progress_view = (View) LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
			progress_popup = null;
			// A MATCH_PARENT popup covers the whole screen while the upload runs.
			progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(progress_popup, this);
			progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			new ReportCrash().start();
		}else {
			LogUtil.d(TAG, "没有选择发送错误信息到服务器");
			restart();
		}
	}
	
	private void restart(){
		// The activity finishes after starting the launch intent, and System.exit then ends this
		// process.
		Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		System.exit(0);
	}
	
	
	private class ReportCrash extends Thread{
		@Override
		public void run() {
			LogUtil.d(TAG, "在线程中发送异常数据到服务器");
			// The network call runs off the main thread; its return code becomes msg.what for
			// handler.
			handler.sendEmptyMessage(HttpUtil.HttpClientDoPost(getErrInfoMap(), errReportUrl));
		};
	} 
	
	private Map<String, String> getErrInfoMap(){
		String model = "phoneModel:" + Build.MODEL;
		String phoneCompany = "company:" + Build.MANUFACTURER;
		String SDK = "SDK:" + Build.VERSION.SDK_INT;
		// The first two entries are used as width and height, so the array must have at least two.
		int temp[] = PhoneUtil.getScreenPixels(this);
		String piexl = "piexl:" + temp[0] + " x " + temp[1];
		String appVersion = PhoneUtil.getVersionName(this);
		String content = model + "\n" + phoneCompany + "\n" + SDK + "\n" + piexl;
		
		content += "\n" + error;
		LogUtil.d(TAG, "发送给服务器的异常信息content:\n" + content);
		Map<String, String> map = new HashMap<String, String>();
		map.put("appName", "WiWo");
		map.put("version", appVersion);
		map.put("errorMessage", content);
		LogUtil.d(TAG, map.toString());
		return map;
	}
	
	/**
	 * Any code, including ones not in the switch, still dismisses the popup and restarts.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 结果码由 HttpUtil.HttpClientDoPost 返回
			switch (msg.what) {
			case 1:
				LogUtil.i(TAG, "提交错误信息成功");
				break;
			case 2:
				LogUtil.e(TAG, "提交错误报告失败");
				break;
			case 3:
				LogUtil.e(TAG, "连接到服务器提交数据后返回码非200");
				break;
			case 4:
				LogUtil.e(TAG, "未能连接到服务器提交数据");
				break;
			case 5:
				LogUtil.e(TAG, "连接到服务器但超时");
				break;
			}
			PopupWindowUtil.disPopup(progress_popup);
			restart();
		}
	};
}
