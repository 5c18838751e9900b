/*
 * This is a screen for picking one learned infrared command for a device and storing the choice in
 * the way the caller asked for. onCreate reads the device, the mode (choosetype), the scene
 * indices and an optional custom action and custom record from the intent, then builds the views.
 * A background load fills in the labels and tags of three custom buttons. Every key press ends in
 * irControl, which checks that the command was learned and then broadcasts, saves a SceneBind or
 * saves a CustomInfraredAction before closing. A toggle image slides the lower layout by the
 * measured height of the number pad.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class ChooseTVActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds this activity, for the DAOs, string lookups, toasts and broadcasts.
	 */
	private Context context;
	private LinearLayout tv_number_layout;
	/**
	 * Set only after the first layout pass (see init); until then it is 0, so a slide moves
	 * nothing.
	 */
	private int numberViewHeight;

	private View bottomView;
	private LinearLayout tv_down_layout;
	private ImageView shounumber_iv;
	private TextView devicename;
	private Button right;
	private Button tv_custon1;
	private Button tv_custon2;
	private Button tv_custon3;
	private Device device;
	private InfraredDao infraredDao;

	/*
	 * ACTION_FINISH为标识隐藏或展开动画是否完成 false表示动画进行中,true表示未开始,或已完成
	 */
	private boolean ACTION_FINISH = true;
	/**
	 * Tracks whether the number pad is shown; onClick flips it together with bottomView's
	 * visibility.
	 */
	private boolean NUMBER_IS_SHOW = false;
	private AnimationDrawable anim;
	protected int choiceType = 0;// 0-情景列表跳转过来，1-编辑任务列表跳转过来，2-自定义按钮设置自定义按钮跳转过来
	public static final int CHANG_NUMBER1 = 100;
	public static final int CHANG_NUMBER2 = 200;
	public static final int CHANG_NUMBER3 = 300;
	public static final int CHANG_NUMBER4 = 400;
	public static final int CHANG_NUMBER5 = 500;
	public static final int CHANG_FINISH = 600;

	/**
	 * Both are -1 when the intent lacks the extra; for scenebindIndex, -1 means a new binding is
	 * inserted instead of updated.
	 */
	protected int sceneIndex;
	protected int scenebindIndex;
	private String command;
	/**
	 * In mode 2 this is the action being edited; null means irControl creates a new one from
	 * custon.
	 */
	private CustomInfraredAction action;
	private CustomInfrared custon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_layout);
		context = this;
		// The device extra must be present, because init reads device.getName() right away.
		device = (Device) getIntent().getSerializableExtra("device");
		choiceType = getIntent().getIntExtra("choosetype", 0);
		sceneIndex = getIntent().getIntExtra("sceneIndex", -1);
		scenebindIndex = getIntent().getIntExtra("scenebindIndex", -1);
		action = (CustomInfraredAction) getIntent().getSerializableExtra(
				"action");
		custon = (CustomInfrared) getIntent().getSerializableExtra("custon");
		infraredDao = new InfraredDao(this);
		init();
		setcuston();
	}

	private void init() {
		bottomView = findViewById(R.id.bottomView);
		bottomView.setVisibility(View.GONE);
		tv_number_layout = (LinearLayout) findViewById(R.id.number_layout);
		// The post runs after layout, so getHeight returns the measured height; the extra 20 gives
		// slide distance, e.g. 300 becomes 320.
		tv_number_layout.post(new Runnable() {

			@Override
			public void run() {
				numberViewHeight = tv_number_layout.getHeight() + 20;
			}
		});

		tv_custon1 = (Button) findViewById(R.id.tv_custon1);
		tv_custon2 = (Button) findViewById(R.id.tv_custon2);
		tv_custon3 = (Button) findViewById(R.id.tv_custon3);

		tv_custon1.setText(context.getString(R.string.custon));
		tv_custon2.setText(context.getString(R.string.custon));
		tv_custon3.setText(context.getString(R.string.custon));
		tv_down_layout = (LinearLayout) findViewById(R.id.tv_down_layout);
		devicename = (TextView) findViewById(R.id.device_name);
		// A null or empty name falls back to the newOutlet string.
		if (device.getName() != null && !device.getName().equals("")) {
			devicename.setText(device.getName());
		} else {
			devicename.setText(context.getString(R.string.newOutlet));
		}
		// setOnClickListener below makes these buttons clickable again, since Android's View sets
		// clickable when a listener is attached.
		findViewById(R.id.tv_custon1).setClickable(false);
		findViewById(R.id.tv_custon2).setClickable(false);
		findViewById(R.id.tv_custon3).setClickable(false);
		shounumber_iv = (ImageView) findViewById(R.id.shounumber_iv);
		right = (Button) findViewById(R.id.device_right);
		// Loaded here so anim already holds a drawable before the first toggle.
		shounumber_iv.setImageResource(R.drawable.show_number_anim);
		anim = (AnimationDrawable) shounumber_iv.getDrawable();
		right.setBackgroundDrawable(null);
		shounumber_iv.setOnClickListener(this);
		tv_custon1.setOnClickListener(this);
		tv_custon2.setOnClickListener(this);
		tv_custon3.setOnClickListener(this);
	}

	private void setcuston() {
		new AsyncTask<Void, Void, List<CustomInfrared>>() {

			@Override
			protected List<CustomInfrared> doInBackground(Void... params) {
				// The database query runs on AsyncTask's worker thread; onPostExecute then updates
				// the buttons on the main thread.
				List<CustomInfrared> listcustomInfrareds = new CustomInfraredDao(
						context).selCustomInfrareds(device.getUid(),
						device.getDeviceIndex());
				return listcustomInfrareds;
			}

			protected void onPostExecute(List<CustomInfrared> result) {
				// Records are matched to buttons by exact cmd string, and other records are
				// ignored. The tag is stored as a String so onClick can compare it with "0". A
				// later record with the same cmd overwrites an earlier one.
				for (CustomInfrared item : result) {
					if (item.getCmd().equals("310132")) {
						tv_custon1.setText(item.getName());
						tv_custon1.setTag(item.getTag() + "");
					} else if (item.getCmd().equals("310133")) {
						tv_custon2.setText(item.getName());
						tv_custon2.setTag(item.getTag() + "");
					} else if (item.getCmd().equals("310134")) {
						tv_custon3.setText(item.getName());
						tv_custon3.setTag(item.getTag() + "");
					}
				}
			};
		}.execute();

	}

	public void back(View v) {
		finish();
	}

	public void openright(View v) {

	}

	/*
	 * 点击一个红外红外任务
	 */
	public void irControl(View v) {
		// The view's tag is the command string; a view without a tag does nothing.
		command = (String) v.getTag();
		if (command != null) {
			// Only a command learned for this device (uid plus deviceIndex) is accepted; otherwise
			// a toast is shown and the screen stays open.
			Infrared infraredTemp = infraredDao.queryInfrared(
					device.getUid(), device.getDeviceIndex(), command);
			if (infraredTemp != null) {
				// 判断是哪个类型跳转过来的，0 情景列表跳转过来，1 编辑任务列表跳转过来
				if (choiceType == 1) {
					// 动作选择界面选择的是哪般的
					Intent intent = new Intent("chooseaction");
					// Mode 1 stores nothing here; it only broadcasts the command with tasktype 1
					// for a receiver to handle.
					intent.putExtra("command", command);
					intent.putExtra("tasktype", 1);
					BroadcastUtil.sendBroadcast(context, intent);
				} else if (choiceType == 0) {
					// 新加列表动作
					SceneBind s = new SceneBind();
					s.setCommand(command);
					s.setDelay(0);
					s.setDeviceIndex(device.getDeviceIndex());
					s.setDeviceName(device.getName());
					s.setRfid(device.getRfid());
					s.setSceneIndex(sceneIndex);
					s.setUid(device.getUid());
					// Example: opened with no scenebindIndex extra, so -1 leads to insert; with 7,
					// the binding with index 7 is updated.
					if (scenebindIndex == -1) {
						// 新加动作
						new SceneBindDao(context).insSceneBind(s);
					} else {
						s.setScenebindIndex(scenebindIndex);
						new SceneBindDao(context).updSceneBind(s);
					}
					Intent intent = new Intent("SceneChoiceDeviceListActivity");
					BroadcastUtil.sendBroadcast(context, intent);
				} else if (choiceType == 2) {
					// A new action copies its cmd, owner and device from custon, so custon must be
					// present in mode 2.
					if (action == null) {
						// 新加
						action = new CustomInfraredAction();
						action.setCustomInfraredActionIndex(Tools.getIndex());
						action.setCmd(custon.getCmd());
						action.setCommand(command);
						action.setCustomInfraedIndex(custon
								.getCustomInfraredIndex());
						action.setDeviceIndex(custon.getDeviceIndex());
						action.setRelay(0);
						action.setUid(custon.getUid());
						CustomInfraredActionDao customInfraredActiondao = new CustomInfraredActionDao(
								context);
						customInfraredActiondao
								.insCustominfraredAction(action);
					} else {
						action.setCommand(command);
						action.setRelay(0);
						CustomInfraredActionDao customInfraredActiondao = new CustomInfraredActionDao(
								context);
						customInfraredActiondao.updCustominfraredAction(action);
					}
					Intent intent = new Intent("refush");
					BroadcastUtil.sendBroadcast(context, intent);
				}
				// Runs for any choiceType once the command is learned; with a value other than 0,
				// 1 or 2 nothing is saved, but the screen still closes.
				finish();
			} else {
				// 需要提示没有学习的命令不能选择
				ToastUtil.show(context, R.string.ir_not_learned,1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == shounumber_iv) {
			// While a 500 ms slide runs, ACTION_FINISH is false and taps on the toggle are
			// ignored; onAnimationEnd sets it back.
			if (ACTION_FINISH) {
				ACTION_FINISH = false;
				if (NUMBER_IS_SHOW) {
					bottomView.setVisibility(View.GONE);
					shounumber_iv
							.setImageResource(R.drawable.close_number_anim);
					// setImageResource replaces the drawable, so anim must be fetched again before
					// start.
					anim = (AnimationDrawable) shounumber_iv.getDrawable();
					hideNumberlayout();
					NUMBER_IS_SHOW = false;
					anim.start();
				} else {
					bottomView.setVisibility(View.VISIBLE);
					shounumber_iv
							.setImageResource(R.drawable.show_number_anim);
					anim = (AnimationDrawable) shounumber_iv.getDrawable();
					showNumberlayout();
					NUMBER_IS_SHOW = true;
					anim.start();
				}
			}
		} else if (v == tv_custon1) {
			// Only tag "0" is selectable. Any other tag, or null when no record was loaded for
			// that button, shows unable_select_combine.
			if ("0".equals(tv_custon1.getTag())) {
				// A throwaway view carries the command tag so irControl can read it like a layout
				// button.
				View infrareds = new View(context);
				infrareds.setTag("310132");
				irControl(infrareds);
			} else {
				ToastUtil.show(context, R.string.unable_select_combine,1);
			}
		} else if (v == tv_custon2) {
			if ("0".equals(tv_custon2.getTag())) {
				View infrareds = new View(context);
				infrareds.setTag("310133");
				irControl(infrareds);
			} else {
				ToastUtil.show(context, R.string.unable_select_combine,1);
			}
		} else if (v == tv_custon3) {
			if ("0".equals(tv_custon3.getTag())) {
				View infrareds = new View(context);
				infrareds.setTag("310134");
				irControl(infrareds);
			} else {
				ToastUtil.show(context, R.string.unable_select_combine,1);
			}
		}
	}

	private void showNumberlayout() {
		numberViewAnimation(0, numberViewHeight);
	}

	private void hideNumberlayout() {
		numberViewAnimation(numberViewHeight, 0);
	}

	/**
	 * TranslateAnimation moves only the drawing. onAnimationEnd therefore lays the view out at its
	 * end position, so it stays there and receives touches there.
	 */
	public void numberViewAnimation(final float fromY, final float toY) {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				fromY, toY);
		translateAnimation.setDuration(500);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int left = tv_down_layout.getLeft();
				// Show 0→320 gives 320, and the new top is 320. Hide 320→0 gives -320; the top
				// then becomes 320-320=0, which is ≤0, so it is clamped to 0.
				int tempTop = (int) (toY - fromY);
				if ((tv_down_layout.getTop() + tempTop) <= 0) {
					tempTop = 0;
				}
				int top = tempTop;
				int wigth = tv_down_layout.getWidth();
				int height = tv_down_layout.getHeight();
				// The animation is cleared before the layout call so its final offset is not drawn
				// on top of the new position.
				tv_down_layout.clearAnimation();
				tv_down_layout.layout(left, top, left + wigth, top + height);
				ACTION_FINISH = true;
			}
		});
		tv_down_layout.startAnimation(translateAnimation);
	}

}
