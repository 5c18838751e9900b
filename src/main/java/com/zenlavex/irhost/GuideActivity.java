/*
 * Shows the three-page guide pager with its dot indicators as a standalone screen, and closes when
 * the try-now button is pressed. The Guide helper built in onCreate is released in onDestroy.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavex.irhost.view.Guide;
import com.zenlavex.smartcontrol.R;

public class GuideActivity extends Activity {
	private Guide mGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_viewpager);
		ImageView[] dots = { (ImageView) findViewById(R.id.a_iv), (ImageView) findViewById(R.id.b_iv),
				(ImageView) findViewById(R.id.c_iv) };
		((RelativeLayout) findViewById(R.id.guide_rl)).setVisibility(View.VISIBLE);
		mGuide = new Guide(this, (ViewPager) findViewById(R.id.guide_vp), dots, true);
	}

	@Override
	protected void onDestroy() {
		// Releases the pager resources held by the Guide before the activity is destroyed.
		mGuide.clearResource();
		super.onDestroy();
	}

	public void tryNow(View v) {
		finish();
	}
}
