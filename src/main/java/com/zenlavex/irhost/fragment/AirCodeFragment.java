/*
 * Shows an air conditioner's state (power, temperature, mode, fan speed, swing) and sends it as an
 * infrared control command. The state is first loaded from the cached 7-character command and
 * drawn into the icons and the arc bar. Buttons or the temperature arc then change it, and it is
 * encoded back as "2"+power+mode+windValue+windDir+temp and sent through icControl. The icResult
 * callback saves the command on success and posts messages to mHandler, which dismisses the
 * progress dialog and starts or stops the fan animation. A "rename" broadcast updates the shown
 * device name.
 */
package com.zenlavex.irhost.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.InfraredProduct;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.control.IcControl;
import com.zenlavex.irhost.control.InfraredLearn;
import com.zenlavex.irhost.data.CommandCache;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.ArcProgressbar;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.util.List;

public class AirCodeFragment extends BaseDeviceFragment implements ArcProgressbar.Tchangelistener, View.OnClickListener {

	private static final String TAG = AirCodeFragment.class.getSimpleName();

	private Dialog progDialog;
	private View parentView;
	private Context context;
	private LinearLayout bt_temp;
	private ImageView bt_power;
	private Button bt_mode;
	private Button bt_windValue;
	private Button bt_windDir;
	private AnimationDrawable anim;
	private ArcProgressbar bar;
	private TextView devicename;
	private ImageView icon_temp, icon_mode, icon_windValue, icon_windDir;
	/**
	 * Power 1 means off, as both isPowerOff and doAnim read it; checkPower sets 2 or 0, and the
	 * handler sets 1 or 2. Temperature must stay in 16–30, because it indexes icons_temp as temp -
	 * 16.
	 */
	private int power, temp, mode, windValue, windDir;// 开关,温度,模式,风力,风向
	private String command;
	private static final int WHAT_ANIM = 1;// 播放风扇动画

	/**
	 * There are 15 icons for 16–30 degrees; for example, temp 23 gives index 7, which is
	 * icon_air_temp_23.
	 */
	private int[] icons_temp = { R.drawable.icon_air_temp_16, R.drawable.icon_air_temp_17, R.drawable.icon_air_temp_18,
			R.drawable.icon_air_temp_19, R.drawable.icon_air_temp_20, R.drawable.icon_air_temp_21,
			R.drawable.icon_air_temp_22, R.drawable.icon_air_temp_23, R.drawable.icon_air_temp_24,
			R.drawable.icon_air_temp_25, R.drawable.icon_air_temp_26, R.drawable.icon_air_temp_27,
			R.drawable.icon_air_temp_28, R.drawable.icon_air_temp_29, R.drawable.icon_air_temp_30 };
	/**
	 * The array's length bounds the mode values, so onClick cycles mode through 0..4 and wraps
	 * back to 0.
	 */
	private int[] icons_mode = { R.drawable.icon_air_wind_speed_auto, R.drawable.icon_air_zhileng,
			R.drawable.icon_air_choushi, R.drawable.icon_air_songfeng, R.drawable.icon_air_zhire };
	private int[] icons_windValue = { R.drawable.icon_air_wind_speed_auto, R.drawable.icon_air_wind_speed_low,
			R.drawable.icon_air_wind_speed_middle, R.drawable.icon_air_wind_speed_high };
	private int[] icons_windDir = { R.drawable.icon_air_wind_swing, R.drawable.icon_air_wind_swing_stop };

	public AirCodeFragment() {
		super();
	}

	public AirCodeFragment(Device device) {
		super(device);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.aircode_layout, container, false);
		context = getActivity();
		initDevice(savedInstanceState);
		if (mDevice != null) {
			// The cached command seeds the fields and also becomes command, so the first
			// checkPower call compares against the last command sent to this device.
			String lastCommand = CommandCache.getCommand(context, mDevice.getUid(),
					mDevice.getDeviceIndex());
			initLastCommand(lastCommand);
			command = lastCommand;
		}
		init();
		refresh();
		return parentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mDevice != null) {
			outState.putSerializable("device", mDevice);
		}
		super.onSaveInstanceState(outState);
	}

	private void initDevice(Bundle savedInstanceState) {
		if (mDevice == null) {
			// Restores the device stored by onSaveInstanceState when the fragment is recreated
			// through the no-argument constructor.
			mDevice = (Device) savedInstanceState.getSerializable("device");
		}
	}

	protected void initLastCommand(String lastCommand) {
		LogUtil.d(TAG, "initLastCommand()-lasCommand:" + lastCommand);
		// The digits are: index 0 is the prefix, then power, mode, windValue, windDir, and a
		// two-digit temperature. For example, "2102024" gives power 1, mode 0, windValue 2,
		// windDir 0, temp 24.
		if (lastCommand != null && lastCommand.length() == 7) {
			mode = Integer.valueOf(lastCommand.substring(2, 3));
			power = Integer.valueOf(lastCommand.substring(1, 2));
			windDir = Integer.valueOf(lastCommand.substring(4, 5));
			windValue = Integer.valueOf(lastCommand.substring(3, 4));
			temp = Integer.valueOf(lastCommand.substring(5, 7));
		} else {
			// With no usable cache, the state starts as off at 23 degrees, with every other index
			// at 0.
			mode = 0;
			windDir = 0;
			windValue = 0;
			power = 1;
			temp = 23;
		}
	}

	/**
	 * Needs the views from init, so it must run after init.
	 */
	private void refresh() {
		bar.setTemperture(temp);
		icon_temp.setBackgroundResource(icons_temp[temp - 16]);
		icon_mode.setBackgroundResource(icons_mode[mode]);
		icon_windValue.setBackgroundResource(icons_windValue[windValue]);
		icon_windDir.setBackgroundResource(icons_windDir[windDir]);
		doAnim(power);
	}

	private void init() {
		progDialog = MyDialog.getMyDialog(context);
		devicename = (TextView) parentView.findViewById(R.id.device_name);
		icon_temp = (ImageView) parentView.findViewById(R.id.air_icon_temp);
		icon_mode = (ImageView) parentView.findViewById(R.id.air_icon_mode);
		icon_windValue = (ImageView) parentView.findViewById(R.id.air_icon_windValue);
		icon_windDir = (ImageView) parentView.findViewById(R.id.air_icon_windDir);
		bar = (ArcProgressbar) parentView.findViewById(R.id.air_bar);

		bt_temp = (LinearLayout) parentView.findViewById(R.id.bt_temp);
		bt_power = (ImageView) parentView.findViewById(R.id.bt_power);
		bt_mode = (Button) parentView.findViewById(R.id.bt_mode);
		bt_windValue = (Button) parentView.findViewById(R.id.bt_windValue);
		bt_windDir = (Button) parentView.findViewById(R.id.bt_windDir);

		if (mDevice.getName() != null && !mDevice.getName().equals("")) {
			devicename.setText(mDevice.getName());
		} else {
			devicename.setText(context.getString(R.string.newOutlet));
		}
		anim = (AnimationDrawable) parentView.findViewById(R.id.air_anim).getBackground();

		bt_temp.setOnClickListener(this);
		bt_power.setOnClickListener(this);
		bt_mode.setOnClickListener(this);
		bt_windValue.setOnClickListener(this);
		bt_windDir.setOnClickListener(this);
		bar.setOnTchangelistener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unregistering before registering keeps repeated resumes from stacking duplicate
		// registrations.
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		BroadcastUtil.recBroadcast(rfReceiver, context, "rename");
	}

	@Override
	public void onDestroy() {
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		super.onDestroy();
	}

	protected void moveToChoicedTemp(int progress) {
	};

	@Override
	public void onTchange(int temperature) {
		// Changing the temperature gives power a non-off value: 2 if the last command was off,
		// otherwise 0.
		checkPower(command);
		temp = temperature;
		icon_temp.setBackgroundResource(icons_temp[temperature - 16]);
		ircontrol(getCommand());
	}

	/**
	 * 根据状态码，获取控制命令 2+开关+模式+风力+风向+温度
	 */
	private String getCommand() {
		// For example, power 0, mode 1, windValue 2, windDir 0 and temp 26 give "2012026".
		return "2" + power + mode + windValue + windDir + temp;
	}

	/**
	 * 发送控制命令
	 */
	private void ircontrol(String commandText) {
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
		} else {
			// Command is updated only when a send actually happens, so icResult saves exactly what
			// was sent.
			command = commandText;
			MyDialog.show(context, progDialog);
			icControl.control(context, mDevice.getUid(), mDevice.getDeviceIndex(), command, true);
		}
	}

	/**
	 * 风叶动画
	 * 
	 * @param power 1为关，停止动画
	 */
	private void doAnim(int power) {
		// The else belongs to the inner if: the animation stops for power 1 and runs for any other
		// value.
		if (anim != null)// 风叶动画
			if (power == 1) {
				if (anim.isRunning()) {
					anim.stop();
				}
			} else if (!anim.isRunning()) {
				anim.start();
			}
	}

	@Override
	public void onClick(View v) {
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
		} else {
			// The power button toggles between 1 and 2. Every other button first runs checkPower,
			// so adjusting the unit while it is off also switches it on with power 2.
			if (v == bt_power) {
				if (power == 1) {
					power = 2;
				} else {
					power = 1;
				}
			} else {
				checkPower(command);
				if (v == bt_mode) {
					mode++;
					if (mode >= icons_mode.length) {
						mode = 0;
					}
				} else if (v == bt_windValue) {
					windValue++;
					if (windValue >= icons_windValue.length) {
						windValue = 0;
					}
				} else if (v == bt_windDir) {
					windDir++;
					if (windDir >= icons_windDir.length) {
						windDir = 0;
					}
				}
			}
			command = getCommand();
			String previousCommand = CommandCache.getCommand(context, mDevice.getUid(), mDevice.getDeviceIndex());
			LogUtil.d(TAG, "onClick()-command:" + command + ",previousCommand:" + previousCommand);
			// If the new command and the cached one are both off, the command sent becomes
			// CommandCache.getPreviousCommand's value for this device instead.
			if(isPowerOff(command) && isPowerOff(previousCommand)){
				command = CommandCache.getPreviousCommand(context, mDevice.getUid(), mDevice.getDeviceIndex());
			}
			LogUtil.d(TAG, "onClick()-command:" + command);
			VibratorUtil.setVirbrator(context);
			MyDialog.show(context, progDialog);
			icControl.control(context, mDevice.getUid(), mDevice.getDeviceIndex(), command, true);
			// Redraws from the fields rather than from command, so the icons show the new state
			// even when a cached command was sent.
			refresh();
		}
	}

	/**
	 * A null command counts as on. Any other length than 7 counts as off. Otherwise the power
	 * digit decides: "2123024" is off, while "2023024" is on.
	 */
	private boolean isPowerOff(String command) {
		boolean isOff = true;
		if (command != null) {
			if (command.length() == 7) {
				int power = Integer.valueOf(command.substring(1, 2));
				if(power != 1){
					isOff = false;
				}
			}
		} else {
			isOff = false;
		}
		return isOff;
	}

	private void checkPower(String previousCommand) {
		// Because null counts as on, a missing previous command leads to power 0.
		if (isPowerOff(previousCommand)) {// 上一条命令为关
			power = 2;
		} else {
			power = 0;
		}
	}

	/**
	 * Registered for the "rename" action in onResume. An empty or absent name is ignored.
	 */
	private BroadcastReceiver rfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent.getStringExtra("name");
			if (name != null && !(name.equals(""))) {
				mDevice.setName(name);
				devicename.setText(name);
			}
		}
	};

	protected InfraredLearn infraredLearn = new InfraredLearn() {

		@Override
		public void onInfraredProduces(List<InfraredProduct> infraredProducts) {
		}
	};

	/**
	 * Results for other device uids are ignored. Result 0 saves the command and triggers the
	 * animation, -23 means the code has not been learned, and other codes go to ControlTools.
	 * Every matching result then sends 40 to close the dialog.
	 */
	IcControl icControl = new IcControl() {
		@Override
		public void icResult(String icUid, int result) {
			if (icUid != null && mDevice != null) {
				if (icUid.equals(mDevice.getUid())) {
					if (result == 0) {
						ToastUtil.show(context, mHandler, R.string.success_ctrl, Toast.LENGTH_LONG);
						// 保存命令
						CommandCache.saveCommand(context, mDevice.getUid(), mDevice.getDeviceIndex(), command);
						// 动画
						if (mHandler != null) {
							LogUtil.d(TAG, "icResult()-command:" + command);
							Message msg = mHandler.obtainMessage();
							msg.what = WHAT_ANIM;
							// Passes 1 for an off command and 2 otherwise, and the handler copies
							// this into power.
							msg.arg1 = isPowerOff(command)? 1 : 2;
							mHandler.sendMessage(msg);
						}
					} else if (result == -23) {
						ToastUtil.show(context, mHandler, R.string.ir_not_learned, Toast.LENGTH_LONG);
					} else {
						ControlTools.dcErrorToastUtil(context, mHandler, icUid, result);
					}
					if (mHandler != null) {
						mHandler.sendEmptyMessage(40);
					}
				}
			}
		}
	};

	/**
	 * Code 40 dismisses the progress dialog; WHAT_ANIM replaces power with the value derived from
	 * the confirmed command and updates the fan animation.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (mHandler != null) {
				switch (msg.what) {
				case 40:
					MyDialog.dismiss(progDialog);
					break;
				case WHAT_ANIM:
					power = msg.arg1;
					LogUtil.d(TAG, "handleMessage()-power:" + power);
					doAnim(power);
					break;
				default:
					break;
				}
			}
		}
	};

}
