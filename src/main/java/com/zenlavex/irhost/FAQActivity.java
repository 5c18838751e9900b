/*
 * Shows a bundled FAQ page in a WebView with a transparent background. It chooses the English or
 * Chinese asset, and any configuration change restarts the app.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.smartcontrol.R;

public class FAQActivity extends Activity {
	private static final String TAG = "FAQActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		 WebView faq_wv = (WebView) findViewById(R.id.faq_wv);
		faq_wv.setBackgroundColor(0); // 设置背景色
		try {
			// Any exception from this call, such as a null background, is swallowed so that the
			// page still loads.
			faq_wv.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
		} catch (Exception e) {
		}
		// The language is taken from the resolved value of the en string resource. Only an exact
		// "en" selects faq.html; every other value loads faq_cn.html.
		if(getString(R.string.en).equals("en")){
			faq_wv.loadUrl("file:///android_asset/faq.html");
		}else{
			faq_wv.loadUrl("file:///android_asset/faq_cn.html");
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		AppTool.reStartApp(this);
	}
	public void back(View v){
		finish();
	}
}
