/*
 * Shows a DVD remote whose buttons carry command tags, plus two custom buttons and a number pad
 * that slides in and out. A tapped command must already be saved for the device. A found command
 * is broadcast as a chosen action (choosetype 1), stored as a scene binding (choosetype 0), or
 * saved as a custom infrared action for the custom entry passed in (choosetype 2), and then the
 * screen closes. At start, setcuston loads the device's custom infrared entries in the background
 * and uses them to label and tag the two custom buttons. The number-pad toggle moves
 * dvd_down_layout by the measured height of bottom_view and ignores further toggles until the move
 * ends.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.CustomInfraredAction;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.bo.SceneBind;
import com.zenlavex.irhost.dao.CustomInfraredActionDao;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.dao.SceneBindDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.Tools;
import com.zenlavex.smartcontrol.R;

import java.util.List;

/**
 * 选择二合一遥控器DVD类别界面<br>
 * 
 */
public class ChooseDVDActivity extends Activity implements OnClickListener {
	private static final String TAG = ChooseDVDActivity.class.getSimpleName();
	/**
	 * Cleared when a slide starts and set again in onAnimationEnd, so toggles during the 500 ms
	 * slide are ignored.
	 */
	private boolean ACTION_FINISH = true;
	/**
	 * Flipped on each accepted toggle and decides whether the next toggle shows or hides the pad.
	 */
	private boolean NUMBER_IS_SHOW = false;// 数字键盘按钮的状态
	private TextView devicename;
	private Device device;
	private Context context;
	private Button right;// 右侧的设置按钮
	private InfraredDao infraredDao;
	private String command;
	/**
	 * 0 writes a scene binding, 1 broadcasts a chosen action and 2 saves a custom infrared action.
	 * For 2 without an action extra, the custon extra must be present.
	 */
	protected int choiceType = 0;// 选择遥控器后操作的对象，是场景还是控制二合一
	protected int sceneIndex;
	protected int scenebindIndex;

	private LinearLayout dvd_down_layout;
	private LinearLayout dvd_number_layout;
	private View bottom_view;
	private ImageView shounumber_bt;
	private AnimationDrawable anim;
	private Button dvd_custon1;
	private Button dvd_custon2;
	private CustomInfrared custom;// 自定义界面中的二合一遥控器
	/**
	 * When the intent has no action, the first saved command creates a new one; otherwise the
	 * command of the given action is overwritten.
	 */
	private CustomInfraredAction action;// 二合一内部的具体操作对象
	/**
	 * Slide distance in pixels, filled in after the first layout pass; it stays 0 until then, so
	 * an earlier toggle moves nothing.
	 */
	private int numberViewHeight = 0;

	public static final int CHANG_NUMBER1 = 100;
	public static final int CHANG_NUMBER2 = 200;
	public static final int CHANG_NUMBER3 = 300;
	public static final int CHANG_NUMBER4 = 400;
	public static final int CHANG_NUMBER5 = 500;
	public static final int CHANG_FINISH = 600;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dvd_layout);
		context = this;
		device = (Device) getIntent()
				.getSerializableExtra("device");
		choiceType = getIntent().getIntExtra("choosetype", 0);
		sceneIndex = getIntent().getIntExtra("sceneIndex", -1);
		scenebindIndex = getIntent().getIntExtra("scenebindIndex", -1);
		action = (CustomInfraredAction) getIntent()
				.getSerializableExtra("action");
		custom = (CustomInfrared) getIntent()
				.getSerializableExtra("custon");
		infraredDao = new InfraredDao(this);
		init();
		// Runs after init because its result writes into the dvd_custon1 and dvd_custon2 buttons
		// found there.
		setcuston();
	}

	private void init() {
		bottom_view = findViewById(R.id.bottom_view);
		// Posting waits until bottom_view is laid out, so getHeight returns its real size; a
		// height of 280 gives a slide distance of 300. The view is hidden only after it has been
		// measured.
		bottom_view.post(new Runnable() {
			@Override
			public void run() {
				numberViewHeight = bottom_view.getHeight() + 20;
				bottom_view.setVisibility(View.GONE);
			}
		});

		right = (Button) findViewById(R.id.device_right);
		right.setBackgroundDrawable(null);
		devicename = (TextView) findViewById(R.id.device_name);
		if (device.getName() != null && !device.getName().equals("")) {
			devicename.setText(device.getName());
		} else {
			devicename.setText(context.getString(R.string.newOutlet));
		}
		// Attaching click listeners below makes these buttons clickable again.
		findViewById(R.id.dvd_custon1).setClickable(false);
		findViewById(R.id.dvd_custon2).setClickable(false);
		shounumber_bt = (ImageView) findViewById(R.id.shounumber_iv);
		dvd_down_layout = (LinearLayout) findViewById(R.id.dvd_down_layout);
		dvd_number_layout = (LinearLayout) findViewById(R.id.dvd_number_layout);
		// The pad starts hidden, so the toggle first shows the show animation, which does not
		// start until the first tap.
		shounumber_bt.setImageResource(R.drawable.show_number_anim);
		anim = (AnimationDrawable) shounumber_bt.getDrawable();
		dvd_custon1 = (Button) findViewById(R.id.dvd_custon1);
		dvd_custon2 = (Button) findViewById(R.id.dvd_custon2);
		dvd_custon1.setText(context.getString(R.string.custon));
		dvd_custon2.setText(context.getString(R.string.custon));
		dvd_custon1.setOnClickListener(this);
		dvd_custon2.setOnClickListener(this);
		shounumber_bt.setOnClickListener(this);
	}

	/**
	 * 设置自定义名称
	 */
	private void setcuston() {
		new AsyncTask<Void, Void, List<CustomInfrared>>() {

			@Override
			protected List<CustomInfrared> doInBackground(Void... params) {
				List<CustomInfrared> customInfrareds = new CustomInfraredDao(
						context).selCustomInfrareds(device.getUid(),
						device.getDeviceIndex());
				return customInfrareds;
			}

			@Override
			protected void onPostExecute(List<CustomInfrared> result) {
				// Entries whose cmd is 330146 or 330147 name the first or second custom button.
				// The entry's tag, as a string, becomes the button tag that onClick compares with
				// "0".
				for (CustomInfrared custom : result) {
					if (custom.getCmd().equals("330146")) {
						dvd_custon1.setText(custom.getName());
						dvd_custon1.setTag(custom.getTag() + "");
					} else if (custom.getCmd().equals("330147")) {
						dvd_custon2.setText(custom.getName());
						dvd_custon2.setTag(custom.getTag() + "");
					}
				}
			}

		}.execute();

	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * 打开设置界面
	 * 
	 * @param view
	 */
	public void openright(View view) {

	}

	/**
	 * Also called from onClick with a throwaway View whose tag is the custom button's fixed
	 * command.
	 */
	public void irControl(View view) {
		command = (String) view.getTag();
		if (command != null) {
			Infrared infrared = infraredDao.queryInfrared(device.getUid(),
					device.getDeviceIndex(), command);
			if (infrared != null) {
				if (choiceType == 1) {
					Intent intent = new Intent("chooseaction");
					intent.putExtra("command", command);
					intent.putExtra("tasktype", 1);
					BroadcastUtil.sendBroadcast(context, intent);
				} else if (choiceType == 0) {
					SceneBind sceneBind = new SceneBind();
					sceneBind.setCommand(command);
					sceneBind.setDelay(0);
					sceneBind.setDeviceIndex(device.getDeviceIndex());
					sceneBind.setDeviceName(device.getName());
					sceneBind.setRfid(device.getRfid());
					sceneBind.setSceneIndex(sceneIndex);
					sceneBind.setUid(device.getUid());
					if (scenebindIndex == -1) {
						new SceneBindDao(context).insSceneBind(sceneBind);
					} else {
						sceneBind.setScenebindIndex(scenebindIndex);
						new SceneBindDao(context).updSceneBind(sceneBind);
					}
					Intent intent = new Intent("SceneChoiceDeviceListActivity");
					BroadcastUtil.sendBroadcast(context, intent);
				} else if (choiceType == 2) {
					if (action == null) {
						action = new CustomInfraredAction();
						// A new action takes its index from Tools.getIndex and copies cmd, index,
						// device index and uid from the custom entry, with relay set to 0.
						action.setCustomInfraredActionIndex(Tools.getIndex());
						action.setCmd(custom.getCmd());
						action.setCommand(command);
						action.setCustomInfraedIndex(custom
								.getCustomInfraredIndex());
						action.setDeviceIndex(custom.getDeviceIndex());
						action.setRelay(0);
						action.setUid(custom.getUid());
						new CustomInfraredActionDao(context)
								.insCustominfraredAction(action);
					} else {
						action.setCommand(command);
						action.setRelay(0);
						new CustomInfraredActionDao(context)
								.updCustominfraredAction(action);
					}
					// The refush action is the only broadcast sent for choice 2.
					Intent intent = new Intent("refush");
					BroadcastUtil.sendBroadcast(context, intent);
				}
				finish();
			} else {
				ToastUtil.show(context, R.string.ir_not_learned, Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == shounumber_bt) {
			if (ACTION_FINISH) {
				Log.d(TAG, "onClick()-numberViewHeight:" + numberViewHeight);
				ACTION_FINISH = false;
				// When hiding, bottom_view reappears and the layout slides back by
				// numberViewHeight. When showing, bottom_view is hidden and the layout slides down
				// by that height.
				if (NUMBER_IS_SHOW) {
					bottom_view.setVisibility(View.VISIBLE);
					shounumber_bt
							.setImageResource(R.drawable.close_number_anim);
					anim = (AnimationDrawable) shounumber_bt.getDrawable();
					hideNumberlayout();
					NUMBER_IS_SHOW = false;
					anim.start();
				} else {
					bottom_view.setVisibility(View.GONE);
					shounumber_bt
							.setImageResource(R.drawable.show_number_anim);
					anim = (AnimationDrawable) shounumber_bt.getDrawable();
					showNumberlayout();
					NUMBER_IS_SHOW = true;
					anim.start();
				}
			}
		} else if (view == dvd_custon1) {
			// A tag of "0" lets the button act like a normal key with its fixed command; any other
			// tag only shows unable_select_combine.
			if (((String) dvd_custon1.getTag()).equals("0")) {
				View v = new View(context);
				v.setTag("330146");
				irControl(v);
			} else {
				ToastUtil.show(context, R.string.unable_select_combine, Toast.LENGTH_LONG);
			}
		} else if (view == dvd_custon2) {
			if (((String) dvd_custon2.getTag()).equals("0")) {
				View v = new View(context);
				v.setTag("330147");
				irControl(v);
			} else {
				ToastUtil.show(context, R.string.unable_select_combine, Toast.LENGTH_LONG);
			}
		}
	};

	private void showNumberlayout() {
		numberViewAnimation(0, numberViewHeight);
	}

	private void hideNumberlayout() {

		numberViewAnimation(numberViewHeight, 0);

	}

	/**
	 * TranslateAnimation moves only the drawing over 500 ms, so the end listener then places the
	 * layout at its new position.
	 */
	public void numberViewAnimation(final float fromY, final float toY) {
		TranslateAnimation anim = new TranslateAnimation(0, 0, fromY, toY);
		anim.setDuration(500);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画结束后把布局固定到目标位置
				int l = dvd_down_layout.getLeft();
				// The difference is used as the absolute top. With numberViewHeight 300, showing
				// puts the top at 300. Hiding computes -300, and because 300 - 300 is not above 0,
				// the top is set to 0.
				int t = (int) (toY - fromY);
				if (dvd_down_layout.getTop() + t <= 0) {
					t = 0;
				}

				int w = dvd_down_layout.getWidth();
				int h = dvd_down_layout.getHeight();

				// The animation is cleared before the view is placed at its end position.
				dvd_down_layout.clearAnimation();
				dvd_down_layout.layout(l, t, l + w, t + h);
				// Allows the next toggle.
				ACTION_FINISH = true;

			}

		});

		dvd_down_layout.startAnimation(anim);
	}

}
