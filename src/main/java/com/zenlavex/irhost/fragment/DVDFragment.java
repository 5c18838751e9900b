/*
 * A DVD remote-control screen for one infrared device. It inflates the layout, restores the device
 * from saved state, and wires long clicks on the 33 numbered buttons to infrared learning. The two
 * custom buttons either send a fixed command through IcControl or broadcast a "control" intent,
 * depending on their stored tag. Their labels load from CustomInfraredDao in the background and
 * reload when the SC broadcast arrives, and a "rename" broadcast updates the title. A slide
 * animation pulls a number panel in and out, guarded by ACTION_FINISH, and the send result comes
 * back through icControl, which dismisses the progress dialog via mHandler message 40.
 */
package com.zenlavex.irhost.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.CustonCombineActivity;
import com.zenlavex.irhost.CustonSingleActivity;
import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.InfraredProduct;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.control.IcControl;
import com.zenlavex.irhost.control.InfraredLearn;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.ui.Custondialog;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.util.List;

public class DVDFragment extends BaseDeviceFragment implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Custom buttons; each tag is the string form of the stored record's tag, where "0" makes a
	 * click call irControl directly and any other value broadcasts a "control" intent instead.
	 */
	private Button dvd_custon1, dvd_custon2;
	private static final String TAG = DVDFragment.class.getSimpleName();
	private Context context;
	private View parentView;
	/**
	 * Set by onLongClick on a custom button just before custonDialog opens, and read by both
	 * dialog callbacks when they launch the editing activity.
	 */
	private String command;
	private Dialog progDialog;
	private TextView devicename;
	/**
	 * Action that scReceiver listens on, also passed as the "Action" extra to both custom-editing
	 * activities.
	 */
	public static final String SC = "setcuston";
	// 按钮特效
	private AnimationDrawable anim;
	private ImageView shounumber_bt;// 拉出二维按钮
	private LinearLayout dvd_number_layout;//要拉出的
	private LinearLayout dvd_down_layout;//拉出后要还原回来的
	private View bottom_view;
	/**
	 * Stays 0 until the posted runnable in init runs; e.g. a 300 px bottom_view gives 320.
	 */
	private int numberViewHeight;//按下操作拉出二维表高度
	/**
	 * Stays false while a panel animation runs so repeated taps on shounumber_bt are ignored until
	 * onAnimationEnd sets it back.
	 */
	private boolean ACTION_FINISH = true;
	private boolean NUMBER_IS_SHOW = false;

	public static final int CHANG_NUMBER1 = 100;
	public static final int CHANG_NUMBER2 = 200;
	public static final int CHANG_NUMBER3 = 300;
	public static final int CHANG_NUMBER4 = 400;
	public static final int CHANG_NUMBER5 = 500;
	public static final int CHANG_FINISH = 600;

	/**
	 * With this constructor mDevice is not supplied here, so initDevice must find it in the saved
	 * bundle.
	 */
	public DVDFragment() {
	}

	public DVDFragment(Device device) {
		super(device);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 获取fragment布局层
		parentView = inflater.inflate(R.layout.dvd_layout, container, false);
		context = getActivity();
		// Must run before init, which reads mDevice.getName().
		initDevice(savedInstanceState);
		// 初始化控件
		init();
		// register receiver
		BroadcastUtil.recBroadcast(scReceiver, context, SC);
		return parentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mDevice != null) {
			// Stored under "device" so initDevice can restore it when the fragment is recreated.
			outState.putSerializable("device", mDevice);
		}
		super.onSaveInstanceState(outState);
	}

	private void initDevice(Bundle savedInstanceState) {
		// Only reads the bundle when no device was passed in, so savedInstanceState must be
		// non-null in that case.
		if (mDevice == null) {
			mDevice = (Device) savedInstanceState.getSerializable("device");
		}
	}

	private void init() {
		// 底层
		bottom_view = parentView.findViewById(R.id.bottom_view);
		//当bottom_view的高度测量完成后移动，移到屏幕外面
		bottom_view.post(new Runnable() {
			@Override
			public void run() {
				numberViewHeight = bottom_view.getHeight() + 20;
				bottom_view.setVisibility(View.GONE);
			}
		});
		dvd_custon1 = (Button) parentView.findViewById(R.id.dvd_custon1);
		dvd_custon2 = (Button) parentView.findViewById(R.id.dvd_custon2);
		// Default labels, kept when no stored record matches a button.
		dvd_custon1.setText(context.getString(R.string.custon));
		dvd_custon2.setText(context.getString(R.string.custon));

		progDialog = MyDialog.getMyDialog(context);

		devicename = (TextView) parentView.findViewById(R.id.device_name);
		// A null or empty name falls back to the generic outlet label.
		if (mDevice.getName() != null && !mDevice.getName().equals("")) {
			devicename.setText(mDevice.getName());
		} else {
			devicename.setText(context.getString(R.string.newOutlet));
		}

		shounumber_bt = (ImageView) parentView.findViewById(R.id.shounumber_iv);
		dvd_number_layout = (LinearLayout) parentView.findViewById(R.id.dvd_number_layout);
		dvd_down_layout = (LinearLayout) parentView.findViewById(R.id.dvd_down_layout);
		shounumber_bt.setImageResource(R.drawable.show_number_anim);
		anim = (AnimationDrawable) shounumber_bt
				.getDrawable();// 按钮
		shounumber_bt.setOnClickListener(this);
		dvd_custon1.setOnClickListener(this);
		dvd_custon2.setOnClickListener(this);
		dvd_custon1.setOnLongClickListener(this);
		dvd_custon2.setOnLongClickListener(this);
		setlongchick();
		setcuston();
	}

	/**
	 * The database query runs off the main thread, and onPostExecute applies the results on the UI
	 * thread. Records with command "330146" go to the first button and "330147" to the second; any
	 * other record is ignored, and a later record with the same command overwrites an earlier one.
	 */
	private void setcuston() {
		new AsyncTask<Void, Void, List<CustomInfrared>>() {
			@Override
			protected List<CustomInfrared> doInBackground(Void... params) {
				CustomInfraredDao customInfraredDao = new CustomInfraredDao(context);
				List<CustomInfrared> customInfrareds = customInfraredDao.selCustomInfrareds(mDevice.getUid(), mDevice.getDeviceIndex());
				return customInfrareds;
			}

			protected void onPostExecute(List<CustomInfrared> result) {
				for (CustomInfrared customInfrared : result) {
					if (customInfrared.getCmd().equals("330146")) {
						dvd_custon1.setText(customInfrared.getName());
						dvd_custon1.setTag(customInfrared.getTag() + "");
					} else if (customInfrared.getCmd().equals("330147")) {
						dvd_custon2.setText(customInfrared.getName());
						dvd_custon2.setTag(customInfrared.getTag() + "");
					}
				}
			}
		}.execute();
	}

	/**
	 * Each of these buttons carries its learn command in its view tag, which onLongClick reads.
	 */
	private void setlongchick() {
		parentView.findViewById(R.id.bt1).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt2).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt3).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt4).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt5).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt6).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt7).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt8).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt9).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt10).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt11).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt12).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt13).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt14).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt15).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt16).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt17).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt18).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt19).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt20).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt21).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt22).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt23).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt24).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt25).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt26).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt27).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt28).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt29).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt30).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt31).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt32).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt33).setOnLongClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// register receiver
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		BroadcastUtil.recBroadcast(rfReceiver, context, "rename");
	}

	@Override
	public void onDestroy() {
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		BroadcastUtil.unregisterBroadcast(scReceiver, context);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == shounumber_bt) {
			if (ACTION_FINISH) {
				LogUtil.d(TAG, "onClick()-numberViewHeight:" + numberViewHeight);
				ACTION_FINISH = false;
				// If the panel is shown, this hides it: it restores bottom_view and plays the
				// close animation; otherwise it hides bottom_view and slides the panel down. The
				// flag flips before the animation ends, and ACTION_FINISH blocks further taps
				// until then.
				if (NUMBER_IS_SHOW) {
					bottom_view.setVisibility(View.VISIBLE);
					shounumber_bt.setImageResource(R.drawable.close_number_anim);
					anim = (AnimationDrawable) shounumber_bt.getDrawable();
					hideNumberlayout();
					NUMBER_IS_SHOW = false;
					anim.start();
				} else {
					bottom_view.setVisibility(View.GONE);
					shounumber_bt.setImageResource(R.drawable.show_number_anim);
					anim = (AnimationDrawable) shounumber_bt.getDrawable();
					showNumberlayout();
					NUMBER_IS_SHOW = true;
					anim.start();
				}
			}
		} else if (v == dvd_custon1) {
			if (((String) dvd_custon1.getTag()).equals("0")) {
				irControl("330146");
			} else {
				// Tags other than "0" hand the command to another component by broadcast; the
				// "toast" extra asks for the toast-style callback.
				Intent intent = new Intent("control");
				intent.putExtra("uid", mDevice.getUid());
				intent.putExtra("deviceIndex", mDevice.getDeviceIndex());
				intent.putExtra("cmd", "330146");
				intent.putExtra("toast", true);// 是否使用带toast的回调
				BroadcastUtil.sendBroadcast(context, intent);
			}
		} else if (v == dvd_custon2) {
			if (((String) dvd_custon2.getTag()).equals("0")) {
				irControl("330147");
			} else {
				Intent intent = new Intent("control");
				intent.putExtra("uid", mDevice.getUid());
				intent.putExtra("deviceIndex", mDevice.getDeviceIndex());
				intent.putExtra("cmd", "330147");
				intent.putExtra("toast", true);// 是否使用带toast的回调
				BroadcastUtil.sendBroadcast(context, intent);
			}
		}
	}

	/**
	 * 显示二维按钮表格
	 */
	private void showNumberlayout() {
		numberViewAnimation(0,numberViewHeight);
	}

	/**
	 * 隐藏二维按钮表格
	 */
	private void hideNumberlayout() {
		numberViewAnimation(numberViewHeight,0);
	}

	/**
	 * A TranslateAnimation only moves the drawing, so onAnimationEnd clears it and calls layout to
	 * place dvd_down_layout for real. The new top is toY minus fromY. With height 320, showing
	 * gives top 320. Hiding gives -320, and since the current top plus -320 is at most 0, top is
	 * clamped to 0.
	 */
	public  void numberViewAnimation(final float fromY, final float toY){
		TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				int left = dvd_down_layout.getLeft();
				int top = (int) (toY - fromY);//二维表目标位置减去初始位置
				if (dvd_down_layout.getTop() + top <= 0) {//如果移动后顶部位置小于等于0
					top = 0;
				}
				int width = dvd_down_layout.getWidth();
				int height = dvd_down_layout.getHeight();
				dvd_down_layout.clearAnimation();
				dvd_down_layout.layout(left, top, left + width, top + height);
				ACTION_FINISH = true;
			}
		});
		dvd_down_layout.startAnimation(animation);
	}

	@Override
	public boolean onLongClick(View v) {
		// Long-pressing a custom button opens the single/combine choice instead of learning; the
		// code is kept in the field for the dialog callbacks.
		if (v == dvd_custon1) {
			command = "330146";
			custonDialog.show(context, true);
		} else if (v == dvd_custon2) {
			command = "330147";
			custonDialog.show(context, true);
		} else {
			// This local variable shadows the field and holds the pressed button's tag as the
			// learn command.
			String command = (String) v.getTag();
			// Learning needs checkNet to return exactly 1; -1 shows "not connected" and any other
			// value shows the not-Wi-Fi message.
			int i = NetUtil.checkNet(getActivity());
			if (i == -1) {
				ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
			} else if (i != 1) {
				ToastUtil.show(context, R.string.not_wifi, Toast.LENGTH_LONG);
			} else {
				if (mDevice != null) {
					// Learning also requires the cached socket model for this device's uid to be
					// 1.
					if(SocketModelCahce.getModel(context, mDevice.getUid()) != 1){
						ToastUtil.show(context, R.string.tcp_error, Toast.LENGTH_LONG);
					}else{
						infraredLearn.learn(context, mDevice, command,0);
						// Only for device type 5 is the command inspected: for a six-character
						// code, the last two digits are parsed, e.g. "330124" gives 24, and values
						// 16 to 28 move the temperature display.
						if (mDevice.getDeviceType() == 5) {
							if(command != null){
								if(command.length() == 6){
									int temp = Integer.valueOf(command.substring(4));
									// 当且仅当学习的是空调的开关温度，或减温度按键才做下面的操作
									if (temp >= 16 && temp <= 28) {
										moveToChoicedTemp(temp);
									}
								}
							}
						}
					}
				}
			}
		}
		// Returning true consumes the long press, so onClick does not also fire for it.
		return true;
	}

	/**
	 * Air使用 dvd不使用
	 * 
	 * @param temp
	 */
	protected void moveToChoicedTemp(int temp) {
	}

	/**
	 * Both choices start an activity with the device, the pending command and SC as "Action", the
	 * same action that scReceiver listens on.
	 */
	private Custondialog custonDialog = new Custondialog() {
		@Override
		public void onSingle() {
			Intent intent = new Intent(context, CustonSingleActivity.class);
			intent.putExtra("device", mDevice);
			intent.putExtra("command", command);
			intent.putExtra("Action", SC);
			context.startActivity(intent);
		}

		@Override
		public void onCombine() {
			// 获取一键控制列表
			Intent intent = new Intent(context, CustonCombineActivity.class);
			intent.putExtra("device", mDevice);
			intent.putExtra("command", command);
			intent.putExtra("Action", SC);
			context.startActivity(intent);
		}
	};

	/**
	 * The learn callback that delivers infrared products does nothing here.
	 */
	protected InfraredLearn infraredLearn = new InfraredLearn() {// 当红外学习的时候
		@Override
		public void onInfraredProduces(List<InfraredProduct> infraredProducts) {
		}
	};

	/**
	 * Any SC broadcast reloads the custom button labels and tags from the database.
	 */
	private BroadcastReceiver scReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setcuston();
		}
	};

	/**
	 * A null or empty "name" extra is ignored; otherwise the device name and title both change.
	 */
	private BroadcastReceiver rfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent.getStringExtra("name");
			if (name != null && !name.equals("")) {
				mDevice.setName(name);
				devicename.setText(name);
			}
		}
	};

	/**
	 * Message 40 closes the progress dialog opened by irControl; the handler is also passed to
	 * ToastUtil and ControlTools.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40:
				MyDialog.dismiss(progDialog);
				break;
			}

		}
	};

	/**
	 * Only the no-network case (-1) blocks sending; otherwise it vibrates, shows the progress
	 * dialog and sends, and the result arrives through icControl.
	 */
	public void irControl(String cmd){
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
		}else{
			VibratorUtil.setVirbrator(context);
			MyDialog.show(context, progDialog);
			icControl.control(context, mDevice.getUid(), mDevice.getDeviceIndex(), cmd, true);
		}
	}
	
	/**
	 * Results for other uids are ignored. Result 0 shows success, -23 shows that the code has not
	 * been learned, and any other value goes to ControlTools for its error message. In every
	 * matching case the progress dialog is dismissed first.
	 */
	IcControl icControl = new IcControl(){
		@Override
		public void icResult(String uid, int result) {
			if(uid != null && mDevice != null && uid.equals(mDevice.getUid())){
				if(mHandler != null){
					mHandler.sendEmptyMessage(40);
				}
				if(result == 0){
					ToastUtil.show(context,mHandler, R.string.success_ctrl, Toast.LENGTH_LONG);
				}else if(result == -23){
					ToastUtil.show(context,mHandler, R.string.ir_not_learned, Toast.LENGTH_LONG);
				}else{
					ControlTools.dcErrorToastUtil(context, mHandler, uid, result);
				}
			}
		}
	};
}
