/*
 * Startup screen that starts MinaService, switches the socket type to UDP, resets the restart flag
 * and then reads the app start type. Start types 1 and 2 show the guide pager and skip loading
 * until the user presses try-now. Other types go to initLoad. Without a network, initLoad opens
 * MainFragment at once; otherwise it starts Load and opens MainFragment after RELAY_TIME through
 * message 256. Pressing back cancels the pending entry and exits the app on a background task.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.control.Load;
import com.zenlavex.irhost.data.AppCache;
import com.zenlavex.irhost.data.Global;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.mina.SocketType;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.view.Guide;
import com.zenlavex.smartcontrol.R;

public class LoadActivity extends Activity {

	private final String TAG = LoadActivity.class.getSimpleName();
	private Context context;
	/**
	 * Delay in milliseconds before message 256 opens the main screen.
	 */
	private final int RELAY_TIME = 500;
	private Guide mGuide;
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 256:
				enterApp();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(LoadActivity.this, MinaService.class);
		startService(intent);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.load);
		context = this;
		IrHostApp.getInstance().setExitApp(false);
		MinaService.setSocketType(SocketType.UDP, context);
		Global.saveRestart(context, 0);
		int startType = AppCache.checkAppStartType(context);
		LogUtil.d(TAG, "onCreate()-startType:" + startType);

		// Start types 1 and 2 inflate the guide from the ViewStub and return early, so initLoad is
		// not run and tryNow is the way forward.
		if ((startType == 2) || (startType == 1)) {

			ViewStub guideViewStub = (ViewStub) findViewById(R.id.guide_vs);
			guideViewStub.inflate();
			guideViewStub.setVisibility(View.VISIBLE);
			ImageView[] dots = { (ImageView) findViewById(R.id.a_iv), (ImageView) findViewById(R.id.b_iv),
					(ImageView) findViewById(R.id.c_iv) };
			((RelativeLayout) findViewById(R.id.guide_rl)).setVisibility(View.VISIBLE);
			mGuide = new Guide(context, (ViewPager) findViewById(R.id.guide_vp), dots, true);

			// The app version is saved on both paths, before the early return here and below.
			AppCache.saveAppVersion(context);
			return;
		}

		AppCache.saveAppVersion(context);

		initLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initLoad() {
		int checkResult = NetUtil.checkNet(context);
		// -1 means no network: a toast is shown and the main screen opens without loading.
		if (checkResult == -1) {
			ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
			enterApp();
		} else {
			new Load(this).load();
			// Load runs first, then message 256 opens the main screen after 500 ms.
			handler.sendEmptyMessageDelayed(256, RELAY_TIME);
		}
	}

	private void enterApp() {
		Intent intent = new Intent(LoadActivity.this, MainFragment.class);
		startActivity(intent);
		finish();
	}

	public void tryNow(View v) {
		enterApp();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (handler != null) {
				// Clearing and nulling the handler drops a queued 256, so the main screen does not
				// open, and makes a second back press skip the exit task.
				handler.removeCallbacksAndMessages(null);
				handler = null;
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... arg0) {
						AppTool.exitApp(LoadActivity.this);
						return null;
					}

					protected void onPostExecute(Void result) {
						finish();
					}

				}.execute();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mGuide != null) {
			mGuide.clearResource();
			mGuide = null;
		}
		super.onDestroy();
		// The context reference is cleared only after super.onDestroy has run.
		context = null;
		System.gc();
	}

}
