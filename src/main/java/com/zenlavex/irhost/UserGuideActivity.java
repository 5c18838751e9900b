/*
 * Shows a bundled HTML user guide in a transparent WebView. It loads guide.html when the en string
 * resource reads en and guide_cn.html otherwise, and it restarts the app on any configuration
 * change it receives.
 */
package com.zenlavex.irhost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.smartcontrol.R;

public class UserGuideActivity extends Activity {
	@SuppressWarnings("unused")
	private static final String TAG = "UserGuideActivity";

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide);

		WebView userGuide_wv = (WebView) findViewById(R.id.userGuide_wv);
		userGuide_wv.setBackgroundColor(0);
		// The background may be missing, so any error while making it transparent is ignored and
		// the page still loads.
		try {
			userGuide_wv.getBackground().setAlpha(0);
		} catch (Exception e) {

		}

		if (getString(R.string.en).equals("en")) {
			userGuide_wv.loadUrl("file:///android_asset/guide.html");
		} else {
			userGuide_wv.loadUrl("file:///android_asset/guide_cn.html");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppTool.reStartApp(this);
	}

	public void back(View v) {
		onDestroy();
		finish();
	}
}
