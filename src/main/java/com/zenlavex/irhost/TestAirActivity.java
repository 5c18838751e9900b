/*
 * Acts as an air-conditioner remote screen that keeps the unit's power, mode, wind speed, wind
 * direction and temperature in fields, each with its own icon. A button click or a temperature
 * change on the ArcProgressbar changes one field. ircontrol then packs all five into one command
 * string and hands it to the inherited irControl, behind a vibration and progress dialog. refush
 * redraws the icons from the same fields. The save button instead calls the inherited
 * confirmChoiceInfrared, and every action checks the network first.
 */
package com.zenlavex.irhost;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.ArcProgressbar;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

public class TestAirActivity extends BaseTestCloudInfraredActivity implements View.OnClickListener, ArcProgressbar.Tchangelistener {

	private InfraredDao infraredDao;
	private Context context;

	private TextView devicename;
	private Button right;
	/**
	 * Fifteen icons indexed by temp - 16, so index 0 is 16 and index 14 is 30; temp must stay
	 * within 16..30 or the lookup throws.
	 */
	private int[] icons_temp = { R.drawable.icon_air_temp_16,
			R.drawable.icon_air_temp_17, R.drawable.icon_air_temp_18,
			R.drawable.icon_air_temp_19, R.drawable.icon_air_temp_20,
			R.drawable.icon_air_temp_21, R.drawable.icon_air_temp_22,
			R.drawable.icon_air_temp_23, R.drawable.icon_air_temp_24,
			R.drawable.icon_air_temp_25, R.drawable.icon_air_temp_26,
			R.drawable.icon_air_temp_27, R.drawable.icon_air_temp_28,
			R.drawable.icon_air_temp_29, R.drawable.icon_air_temp_30 };
	/**
	 * Indexed by mode; its length of 5 is the wrap point for mode cycling in onClick.
	 */
	private int[] icons_mode = { R.drawable.icon_air_wind_speed_auto,
			R.drawable.icon_air_zhileng, R.drawable.icon_air_choushi,
			R.drawable.icon_air_songfeng, R.drawable.icon_air_zhire };
	/**
	 * Indexed by windValue; its length of 4 bounds the wind speed cycle.
	 */
	private int[] icons_windValue = { R.drawable.icon_air_wind_speed_auto,
			R.drawable.icon_air_wind_speed_low,
			R.drawable.icon_air_wind_speed_middle,
			R.drawable.icon_air_wind_speed_high };
	/**
	 * Indexed by windDir; with two entries the direction button simply alternates.
	 */
	private int[] icons_windDir = { R.drawable.icon_air_wind_swing,
			R.drawable.icon_air_wind_swing_stop };

	private LinearLayout bt_temp;
	private ImageView bt_power;
	private Button bt_mode, bt_windValue, bt_windDir;
	private ImageView icon_temp, icon_mode, icon_windValue, icon_windDir;
	private ArcProgressbar bar;
	private Device device;
	private AnimationDrawable anim;
	/**
	 * Holds the last string built by getCommand, kept after sending.
	 */
	private String command;
	private int power;// toggled between 1 and 2
	private int mode;// 0:auto 1:zhileng 2:choushi 3:songfeng 4:zhire
	private int windValue;// fengsu 0:auto 1:low 2:middle 3:hign
	private int windDir;// fengxiang 0 swing 1 stop
	private int temp;// wendu
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircode_layout);
		context = this;
		// The device extra must be present, since init dereferences it at once for the name.
		device = (Device) getIntent().getSerializableExtra("device");
		loadIr = getIntent().getIntExtra("LoadIr", 0);
		infraredDao = new InfraredDao(this);
		init();
		// Must run after init, because init sets the state fields that refush uses as array
		// indexes.
		refush();
	}
	private void init() {
		devicename = (TextView) findViewById(R.id.device_name);
		icon_temp = (ImageView) findViewById(R.id.air_icon_temp);
		icon_mode = (ImageView) findViewById(R.id.air_icon_mode);
		icon_windValue = (ImageView) findViewById(R.id.air_icon_windValue);
		icon_windDir = (ImageView) findViewById(R.id.air_icon_windDir);
		bar = (ArcProgressbar) findViewById(R.id.air_bar);

		bt_temp = (LinearLayout) findViewById(R.id.bt_temp);
		bt_power = (ImageView) findViewById(R.id.bt_power);
		bt_mode = (Button) findViewById(R.id.bt_mode);
		bt_windValue = (Button) findViewById(R.id.bt_windValue);
		bt_windDir = (Button) findViewById(R.id.bt_windDir);

		// A null or empty name falls back to the newOutlet string.
		if (device.getName() != null && !device.getName().equals(""))
			devicename.setText(device.getName());
		else
			devicename.setText(context.getString(R.string.newOutlet));

		View air_img = findViewById(R.id.air_anim);
		// The background of air_anim must be an AnimationDrawable, or this cast fails.
		anim = (AnimationDrawable) air_img.getBackground();
		anim.start();

		right = (Button) findViewById(R.id.device_right);
		right.setText(context.getString(R.string.save));
		right.setBackgroundDrawable(null);

		right.setOnClickListener(this);
		bt_temp.setOnClickListener(this);
		bt_power.setOnClickListener(this);
		bt_mode.setOnClickListener(this);
		bt_windValue.setOnClickListener(this);
		bt_windDir.setOnClickListener(this);
		bar.setOnTchangelistener(this);
		
		// Starting state, which getCommand encodes as "2100023".
		power = 1;
		mode=0;
		windValue=0;
		windDir=0;
		temp = 23;
	}

	private void refush() {
		// For the starting temp of 23, this picks index 7.
		icon_temp.setBackgroundResource(icons_temp[temp - 16]);
		icon_mode.setBackgroundResource(icons_mode[mode]);
		icon_windValue.setBackgroundResource(icons_windValue[windValue]);
		icon_windDir.setBackgroundResource(icons_windDir[windDir]);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// When offline, nothing changes: no state update, no send and no save.
		if (NetUtil.checkNet(context) == -1)
			ToastUtil.show(context, R.string.net_not_connect ,Toast.LENGTH_LONG);
		else if (v == right)
			confirmChoiceInfrared();
		else {
			if (v == bt_power) {
				if (power == 2)
					power = 1;
				else
					power = 2;
			} else if (v == bt_mode) {
				// Cycles 0..4 and wraps back to 0 after 4.
				mode++;
				if (mode >= icons_mode.length)
					mode = 0;
			} else if (v == bt_windValue) {
				windValue++;
				if (windValue >= icons_windValue.length)
					windValue = 0;
			} else if (v == bt_windDir) {
				windDir++;
				if (windDir >= icons_windDir.length)
					windDir = 0;
			}
			// bt_temp also reaches here without changing any field, so it resends the current
			// state.
			ircontrol();
			refush();
		}
	}

	@Override
	public void onTchange(int t) {
		// Only the temperature icon changes, so the full refush is skipped; t must be within
		// 16..30 for the icon index.
		temp = t;
		icon_temp.setBackgroundResource(icons_temp[t - 16]);
		ircontrol();
	}

	private String getCommand() {
		// Starts with "2" so every int is appended as decimal text: power 2, mode 1, windValue 3,
		// windDir 0, temp 26 gives "2213026". The string has no separators, and temp always takes
		// the last two digits.
		return "2" + power + mode + windValue + windDir + temp;
	}

	private void ircontrol() {
		// Repeats the network check because onTchange calls this directly, without going through
		// onClick's check.
		if (NetUtil.checkNet(context) == -1)
			ToastUtil.show(context, R.string.net_not_connect ,Toast.LENGTH_LONG);
		else {
			command = getCommand();
			LogUtil.i("youga_air", "command = " + command);
			// Vibrates and shows the inherited progDialog before the command is passed to the
			// inherited irControl.
			VibratorUtil.setVirbrator(context);
			MyDialog.show(context, progDialog);
			irControl(command);
		}
	}
}
