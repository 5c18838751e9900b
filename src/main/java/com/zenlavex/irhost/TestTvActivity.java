/*
 * Acts as a TV remote screen that shows the device name and sends infrared commands stored as tags
 * on its key views through the inherited irControl. A toggle button slides the lower key layout
 * down or back up by the measured height of the number keypad. ACTION_FINISH stops a new toggle
 * until the running TranslateAnimation ends. onAnimationEnd then moves the layout's real bounds to
 * match. The save button calls the inherited confirmChoiceInfrared, and onCreate must read the
 * device before init uses it.
 */
package com.zenlavex.irhost;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.util.PhoneUtil;
import com.zenlavex.smartcontrol.R;

/**
 * 电视机各种按钮状态界面
 */
public class TestTvActivity extends BaseTestCloudInfraredActivity implements View.OnClickListener {

	private Context context;

	private TextView devicename;

	private Button right;
	private InfraredDao infraredDao;

	private ImageView shounumber_bt;
	private AnimationDrawable anim;
	private Device device;
	private String command;
	private LinearLayout number_layout;
	private View bottomView;
	/** 收缩动画是否已执行完毕 */
	private boolean ACTION_FINISH = true;
	/** 是否显示数字键盘 */
	private boolean NUMBER_IS_SHOW = false;
	private LinearLayout  tv_down_layout;
	/**
	 * Set by the posted runnable in init once layout is done; it stays 0 until then, so a toggle
	 * before that slides by 0.
	 */
	private int numberViewHeight;
	/**
	 * Message codes for mHandler: the first five set the keypad height in steps, and CHANG_FINISH
	 * ends a toggle.
	 */
	public static final int CHANG_NUMBER1 = 100;
	public static final int CHANG_NUMBER2 = 200;
	public static final int CHANG_NUMBER3 = 300;
	public static final int CHANG_NUMBER4 = 400;
	public static final int CHANG_NUMBER5 = 500;
	public static final int CHANG_FINISH = 600;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each step sets number_layout to a fixed dp height: 0, 50, 100, 150 and then 190.
			if (msg.what == CHANG_NUMBER1) {
				changenumberlayout(0);
			} else if (msg.what == CHANG_NUMBER2) {
				changenumberlayout(50);
			} else if (msg.what == CHANG_NUMBER3) {
				changenumberlayout(100);
			} else if (msg.what == CHANG_NUMBER4) {
				changenumberlayout(150);
			} else if (msg.what == CHANG_NUMBER5) {
				changenumberlayout(190);
			} else if (msg.what == CHANG_FINISH) {
				// Flips the shown flag, re-allows toggling, and swaps the toggle icon to the
				// animation for the next direction.
				NUMBER_IS_SHOW = !NUMBER_IS_SHOW;
				ACTION_FINISH = true;
				if (NUMBER_IS_SHOW) {
					shounumber_bt.setImageResource(R.drawable.close_number_anim);
					anim = (AnimationDrawable) shounumber_bt.getDrawable();
				} else {
					shounumber_bt.setImageResource(R.drawable.show_number_anim);
					anim = (AnimationDrawable) shounumber_bt.getDrawable();
				}
			}
		}

		private void changenumberlayout(int num) {
			// Converts the dp value to pixels and applies it as the layout's height, with full
			// parent width.
			int width = PhoneUtil.dip2px(context, num);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					width);
			number_layout.setLayoutParams(layoutParams);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_layout);
		context = this;
		device = (Device) getIntent().getSerializableExtra("device");
		loadIr = getIntent().getIntExtra("LoadIr", 0);
		infraredDao = new InfraredDao(this);
		init();
	}

	private void init() {
		bottomView = (View) findViewById(R.id.bottomView);
		bottomView.setVisibility(View.GONE);
		tv_down_layout = (LinearLayout) findViewById(R.id.tv_down_layout);
		number_layout = (LinearLayout) findViewById(R.id.number_layout);
		// Posting defers the read until the view has been laid out, because getHeight returns 0
		// before that.
		number_layout.post(new Runnable() {

			@Override
			public void run() {
				int height = number_layout.getHeight();
				// Adds a 20-pixel margin to the measured keypad height, and that sum is the slide
				// distance.
				numberViewHeight = height + 20;
			}
		});
		devicename = (TextView) findViewById(R.id.device_name);

		if (device.getName() != null && !device.getName().equals(""))
			devicename.setText(device.getName());
		else
			devicename.setText(context.getString(R.string.newOutlet));
		((View) findViewById(R.id.tv_custon1)).setClickable(false);
		((View) findViewById(R.id.tv_custon2)).setClickable(false);
		((View) findViewById(R.id.tv_custon3)).setClickable(false);
		shounumber_bt = (ImageView) findViewById(R.id.shounumber_iv);
		// The toggle starts on the show animation because the keypad starts hidden.
		shounumber_bt.setImageResource(R.drawable.show_number_anim);
		anim = (AnimationDrawable) shounumber_bt.getDrawable();

		right = (Button) findViewById(R.id.device_right);
		right.setText(context.getString(R.string.save));
		right.setBackgroundDrawable(null);

		shounumber_bt.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	public void back(View v) {
		finish();

	}

	public void openright(View v) {

	}

	/**
	 * Sends the tag string of the tapped view as the command; a view without a tag sends nothing.
	 */
	public void irControl(View v) {
		command = (String) v.getTag();
		if (command != null)
			irControl(command);
	}

	@Override
	public void onClick(View v) {
		if (v == shounumber_bt) {
			// ACTION_FINISH is cleared here and only set back in onAnimationEnd, so taps during a
			// slide are ignored.
			if (ACTION_FINISH) {
				ACTION_FINISH = false;
				if (NUMBER_IS_SHOW) {
					// 数字键盘布局收起
					bottomView.setVisibility(View.GONE);
					shounumber_bt.setImageResource(R.drawable.close_number_anim);
					anim = (AnimationDrawable) shounumber_bt.getDrawable();
					hideNumberlayout();
					NUMBER_IS_SHOW = false;
					anim.start();
				} else {
					// 数字键盘布局展开
					bottomView.setVisibility(View.VISIBLE);
					shounumber_bt.setImageResource(R.drawable.show_number_anim);
					anim = (AnimationDrawable) shounumber_bt.getDrawable();
					showNumberlayout();
					NUMBER_IS_SHOW = true;
					anim.start();
				}
			}
		} else if (v == right) {
			confirmChoiceInfrared();
		}
	}

	private void showNumberlayout() {
		// Slides down by numberViewHeight to make room for the keypad.
		numberViewAnimation(0, numberViewHeight);
	}

	private void hideNumberlayout() {
		// Slides back up by the same distance.
		numberViewAnimation(numberViewHeight, 0);
	}

	/**
	 * 数字显示或隐藏动画
	 * 
	 * @param fromY
	 *            起始位置
	 * @param toY
	 *            终止位置
	 */
	public void numberViewAnimation(final float fromY, final float toY) {
		// Moves only the drawn image vertically over 500 ms; the real layout bounds stay put until
		// onAnimationEnd.
		TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int left = tv_down_layout.getLeft();
				// The new top is the slide delta, not the old top plus the delta; for a height of
				// 220, showing gives 220 and hiding gives -220.
				int top = (int) (toY - fromY);
				// Clamps the top at 0. When hiding from top 220, 220 + (-220) = 0, so the layout
				// returns to the top.
				if (tv_down_layout.getTop() + top <= 0) {
					top = 0;
				}
				int width = tv_down_layout.getWidth();
				int height = tv_down_layout.getHeight();
				// Clears the animation before the real relayout, so the translation is not drawn
				// on top of the new position.
				tv_down_layout.clearAnimation();
				tv_down_layout.layout(left, top, left + width, top + height);
				ACTION_FINISH = true;
			}
		});
		tv_down_layout.startAnimation(animation);
	}
}
