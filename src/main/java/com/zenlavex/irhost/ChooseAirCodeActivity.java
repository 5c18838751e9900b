/*
 * Builds an air-conditioner command from power, mode, wind speed, wind direction and temperature,
 * then on save broadcasts it or stores it as a scene action. onCreate restores these five values
 * by parsing a previous command from the Intent, or falls back to defaults, before init binds the
 * views and refush draws them. Each tap on a setting button advances its value and redraws, while
 * the arc bar updates temp through onTchange. Saving rebuilds the string in getCommand and hands
 * it to choose, which proceeds only if the infrared database already has that command for the
 * device.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.bo.SceneBind;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.dao.SceneBindDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.view.ArcProgressbar;
import com.zenlavex.smartcontrol.R;

/**
 * 空调码库控制Activity
 *
 */
public class ChooseAirCodeActivity extends Activity implements View.OnClickListener,ArcProgressbar.Tchangelistener{

	private Context context;
	private Device device;
	private ArcProgressbar bar;
	private LinearLayout bt_temp;
	private ImageView icon_temp;
	private ImageView icon_mode;
	private ImageView icon_windValue;
	private ImageView icon_windDir;
	private ImageView bt_power;
	private Button bt_mode;
	private Button bt_windValue;
	private Button bt_windDir;
	
	private InfraredDao infraredDao;
	private Button right;
	private TextView devicename;
	private String command;
	
	/**
	 * These are the current settings. Each one indexes its matching icon array, except power,
	 * which switches between 2 and 1 and decides whether the animation runs.
	 */
	private int temp,mode,windValue,windDir,power;
	
	private AnimationDrawable anim;
	/**
	 * Indexed by temp minus 16, so it covers 16 to 30.
	 */
	private int[] icons_temp = {R.drawable.icon_air_temp_16,R.drawable.icon_air_temp_17,
			R.drawable.icon_air_temp_18,R.drawable.icon_air_temp_19,R.drawable.icon_air_temp_20,
			R.drawable.icon_air_temp_21,R.drawable.icon_air_temp_22,R.drawable.icon_air_temp_23,
			R.drawable.icon_air_temp_24,R.drawable.icon_air_temp_25,R.drawable.icon_air_temp_26,
			R.drawable.icon_air_temp_27,R.drawable.icon_air_temp_28,R.drawable.icon_air_temp_29,
			R.drawable.icon_air_temp_30};
	private int[] icons_mode = {R.drawable.icon_air_wind_speed_auto,R.drawable.icon_air_zhileng,
			R.drawable.icon_air_choushi,R.drawable.icon_air_songfeng,R.drawable.icon_air_zhire};
	private int[] icons_windValue = {R.drawable.icon_air_wind_speed_auto,R.drawable.icon_air_wind_speed_low,
			R.drawable.icon_air_wind_speed_middle,R.drawable.icon_air_wind_speed_high};
	private int[] icons_windDir = {R.drawable.icon_air_wind_swing,R.drawable.icon_air_wind_swing_stop};
	/** 0:保存为情景动作, 1:广播所选动作(chooseaction)*/
	protected int choiceType=0;	
	protected int sceneIndex;		//情景Index
	protected int scenebindIndex;	//情景动作Index
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aircode_layout);
		context=this;
		device=(Device) getIntent().getSerializableExtra("device");
		choiceType=getIntent().getIntExtra("choosetype", 0);
		sceneIndex=getIntent().getIntExtra("sceneIndex",-1);
		scenebindIndex=getIntent().getIntExtra("scenebindIndex", -1);
		command=getIntent().getStringExtra("command");
		infraredDao=new InfraredDao(this);
		
		initLastCommand(command);
		init();
		refush();
		
	}
	
	private void initLastCommand(String command){
		// Only a 7-character string laid out as getCommand builds it is accepted. The first
		// character is skipped, the next four are single-digit fields and the last two are temp.
		// For example, "2213025" gives power 2, mode 1, windValue 3, windDir 0 and temp 25. A
		// non-digit character makes Integer.valueOf throw NumberFormatException.
		if (command!=null && command.length()==7) {
			power=Integer.valueOf(command.substring(1, 2));
			mode=Integer.valueOf(command.substring(2, 3));
			windValue=Integer.valueOf(command.substring(3, 4));
			windDir=Integer.valueOf(command.substring(4, 5));
			temp=Integer.valueOf(command.substring(5, 7));
		}else {
			// Without a usable command, power is 2, every index is 0 and temp is 23.
			power=2;
			mode=0;
			windValue=0;
			windDir=0;
			temp=23;
		}
	}
	
	private void init() {
		devicename=(TextView) findViewById(R.id.device_name);
		icon_temp=(ImageView) findViewById(R.id.air_icon_temp);
		icon_mode=(ImageView) findViewById(R.id.air_icon_mode);
		icon_windValue=(ImageView) findViewById(R.id.air_icon_windValue);
		icon_windDir=(ImageView) findViewById(R.id.air_icon_windDir);
		bar=(ArcProgressbar) findViewById(R.id.air_bar);
		bt_temp=(LinearLayout) findViewById(R.id.bt_temp);
		bt_power=(ImageView) findViewById(R.id.bt_power);
		bt_mode=(Button) findViewById(R.id.bt_mode);
		bt_windValue=(Button) findViewById(R.id.bt_windValue);
		bt_windDir=(Button) findViewById(R.id.bt_windDir);
		
		if (device.getName()!=null && !device.getName().equals("")) {
			devicename.setText(device.getName());
		} else {
			devicename.setText(context.getString(R.string.newOutlet));
		}
		
		// The air_anim background must be an AnimationDrawable, or the cast throws. It starts
		// running here, and refush stops it when power is 1.
		anim=(AnimationDrawable) findViewById(R.id.air_anim).getBackground();
		anim.start();

		right=(Button) findViewById(R.id.device_right);
		right.setText(context.getString(R.string.save));
		right.setBackgroundDrawable(null);
		
		right.setOnClickListener(this);
		bt_temp.setOnClickListener(this);
		bt_power.setOnClickListener(this);
		bt_mode.setOnClickListener(this);
		bt_windValue.setOnClickListener(this);
		bt_windDir.setOnClickListener(this);

		bar.setOnTchangelistener(this);
	}
	
	private void refush(){
		// Pushes all five settings to the views; temp must be in 16..30 and each other value
		// inside its array.
		bar.setTemperture(temp);
		icon_temp.setBackgroundResource(icons_temp[temp-16]);

		icon_mode.setBackgroundResource(icons_mode[mode]);

		icon_windValue.setBackgroundResource(icons_windValue[windValue]);

		icon_windDir.setBackgroundResource(icons_windDir[windDir]);
		
		if (power==1) {
			anim.stop();
		}else {
			anim.start();
		}
	}
	
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Every tap, including the setting buttons, is ignored with a toast when NetUtil.checkNet
		// returns -1.
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_not_connect, 1);
			return;
		}

		// Save returns early, so refush is not called after choose may already have finished the
		// activity.
		if ((Object)v==right) {
			choose(getCommand());
			return;
		}else if ((Object)v==bt_power) {
			if (power==2) {
				power=1;
				anim.stop();
			}else {
				power=2;
				anim.start();
			}
		}else if ((Object)v==bt_mode) {
			// The array lengths bound the wrap: mode cycles 0..4, windValue 0..3 and windDir 0..1.
			mode++;
			if (mode>=icons_mode.length) {
				mode=0;
			}	
		}else if ((Object)v==bt_windValue) {
			windValue++;
			if (windValue>=icons_windValue.length) {
				windValue=0;
			}
		}else if ((Object)v==bt_windDir) {
			windDir++;
			if (windDir>=icons_windDir.length) {
				windDir=0;
			}
		}
		refush();
	}
	/**按钮事件*/
	private void choose(String command){
		// Follows the same flow as a direct selection: choiceType 1 broadcasts and choiceType 0
		// saves a scene binding. If no stored infrared record matches, nothing happens and the
		// screen stays open.
		this.command=command;
		if (command!=null) {
			Infrared air=infraredDao.queryInfrared(device.getUid(), device.getDeviceIndex(), command);
			if (air!=null) {
				if (choiceType==1) {
					Intent intent=new Intent("chooseaction");
					intent.putExtra("command", command);
					intent.putExtra("tasktype", 1);
					BroadcastUtil.sendBroadcast(context, intent);
				}else if (choiceType==0) {
					SceneBind scene = new SceneBind();
					scene.setCommand(command);
					scene.setDelay(0);
					scene.setDeviceIndex(device.getDeviceIndex());
					scene.setDeviceName(device.getName());
					scene.setRfid(device.getRfid());
					scene.setSceneIndex(sceneIndex);
					scene.setUid(device.getUid());
					// The Intent default of -1 inserts a new binding; any other value updates that
					// binding.
					if (scenebindIndex==-1) {
						new SceneBindDao(context).insSceneBind(scene);
					}else {
						//修改
						scene.setScenebindIndex(scenebindIndex);
						new SceneBindDao(context).updSceneBind(scene);
					}
					Intent intentreflush = new Intent("SceneChoiceDeviceListActivity");
					BroadcastUtil.sendBroadcast(context, intentreflush);
				}
				finish();
			}	
		}	
	}

	/**
	 * Updates only temp and its icon, because the bar already shows the new value.
	 */
	@Override
	public void onTchange(int t) {
		temp=t;
		icon_temp.setBackgroundResource(icons_temp[t-16]);
	}
	
	/**获取命令*/
	private String getCommand(){
		// Concatenates a fixed "2" with the five settings, so the defaults give "2200023", which
		// initLastCommand parses back field by field. The result is 7 characters only while temp
		// has two digits.
		return "2"+power+mode+windValue+windDir+temp;
	}
	
	
}
