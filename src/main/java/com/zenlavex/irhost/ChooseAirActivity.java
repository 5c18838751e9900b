/*
 * Lets the user pick one air-conditioner infrared command, which is then either broadcast or saved
 * as a scene action. onCreate reads the device and the scene indexes from the launching Intent.
 * init then wires the temperature arc and the temperature button, and initmenu hides the three
 * pop-out button groups. Turning the arc stores a command string in bt_t's tag, and tapping bt_t
 * passes that tag to irControl, which acts only when the infrared database already holds a
 * matching record. The mode, swing and speed buttons show or hide their groups one button at a
 * time through delayed Handler messages, and FINISH_ANIM blocks new toggles until the last message
 * of a run has flipped that group's open flag.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.view.ArcProgressbar;
import com.zenlavex.smartcontrol.R;

public class ChooseAirActivity extends Activity implements View.OnClickListener,ArcProgressbar.Tchangelistener{
	
	private Context context;
	private Device device;
	private ArcProgressbar bar;
	private LinearLayout bt_t;
	private ImageView icon_T;
	private Button bt_mode;
	private Button bt_speed;
	private Button bt_swing;
	private Button bt1;
	private Button bt2;
	private ImageView bt3;
	private ImageView bt4;
	private ImageView bt5;
	private ImageView bt6;
	private ImageView bt7;
	private ImageView bt8;
	private ImageView bt9;
	private ImageView bt10;
	private ImageView bt11;
	private ImageView bt12;
	private ImageView bt13;
	
	private InfraredDao infraredDao;
	private Button right;
	private TextView devicename;
	private String command;
	
	/**
	 * Whether each pop-out group is shown. Only the FINISH_* messages flip these, at the end of a
	 * run, so onClick always reads the state from before the current run.
	 */
	private boolean OPEN_MODE;
	private boolean OPEN_SWING;
	private boolean OPEN_SPEED;
	/**
	 * False while a show or hide run is queued. onClick ignores all three group buttons until a
	 * FINISH_* message sets it back, so two runs never interleave their visibility changes.
	 */
	private boolean FINISH_ANIM;
	/** 0:保存为情景动作, 1:广播所选动作(chooseaction)*/
	protected int choiceType=0;
	
	protected int sceneIndex;		//情景Index
	protected int scenebindIndex;	//情景动作Index

	
	/**
	 * One drawable per whole degree, indexed by temperature minus 16, so it covers 16 through 30;
	 * onTchange depends on this offset.
	 */
	private int[] icons_T = {R.drawable.icon_air_temp_16,R.drawable.icon_air_temp_17,R.drawable.icon_air_temp_18,R.drawable.icon_air_temp_19,R.drawable.icon_air_temp_20,R.drawable.icon_air_temp_21,R.drawable.icon_air_temp_22,R.drawable.icon_air_temp_23,R.drawable.icon_air_temp_24,R.drawable.icon_air_temp_25,R.drawable.icon_air_temp_26,R.drawable.icon_air_temp_27,R.drawable.icon_air_temp_28,R.drawable.icon_air_temp_29,R.drawable.icon_air_temp_30};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_layout);
		context=this;
		// Missing extras fall back to 0 for choiceType and -1 for both indexes; a scenebindIndex
		// of -1 later makes irControl insert a binding rather than update one.
		device=(Device) getIntent().getSerializableExtra("device");
		choiceType=getIntent().getIntExtra("choosetype", 0);
		sceneIndex=getIntent().getIntExtra("sceneIndex",-1);
		scenebindIndex=getIntent().getIntExtra("scenebindIndex", -1);
		infraredDao=new InfraredDao(this);
		
		init();
		
	}
	
	private void init() {
		devicename=(TextView) findViewById(R.id.device_name);
		icon_T=(ImageView) findViewById(R.id.air_icon_t);
		bar=(ArcProgressbar) findViewById(R.id.air_bar);
		right=(Button) findViewById(R.id.device_right);
		right.setBackgroundDrawable(null);
		bt_t=(LinearLayout) findViewById(R.id.air_bt_t);
		bt_mode=(Button) findViewById(R.id.bt_mode);
		bt_swing=(Button) findViewById(R.id.bt_swing);
		bt_speed=(Button) findViewById(R.id.bt_speed);
		
		bt1=(Button) findViewById(R.id.bt1);
		bt2=(Button) findViewById(R.id.bt2);
		bt3=(ImageView) findViewById(R.id.bt3);
		bt4=(ImageView) findViewById(R.id.bt4);
		bt5=(ImageView) findViewById(R.id.bt5);
		bt6=(ImageView) findViewById(R.id.bt6);
		bt7=(ImageView) findViewById(R.id.bt7);
		bt8=(ImageView) findViewById(R.id.bt8);
		bt9=(ImageView) findViewById(R.id.bt9);
		bt10=(ImageView) findViewById(R.id.bt10);
		bt11=(ImageView) findViewById(R.id.bt11);
		bt12=(ImageView) findViewById(R.id.bt12);
		bt13=(ImageView) findViewById(R.id.bt13);
		
		// A null or empty device name shows the newOutlet string instead.
		if (device.getName()!=null && !device.getName().equals("")) {
			devicename.setText(device.getName());
		}else {
			devicename.setText(context.getString(R.string.newOutlet));
		}
		
		// The tag is seeded with the 23-degree command, so tapping before the arc moves still
		// yields a command; air_t starts at the same value.
		bt_t.setTag(getCommand(23));
		bt_t.setOnClickListener(this);
		bar.setOnTchangelistener(this);
		
		initmenu();

	}
	
	private void initmenu(){
		
		bt_mode.setOnClickListener(this);
		bt_swing.setOnClickListener(this);
		bt_speed.setOnClickListener(this);
		
		// All groups start closed and hidden, matching the flags that the click handler toggles.
		OPEN_MODE=false;
		OPEN_SWING=false;
		OPEN_SPEED=false;
		FINISH_ANIM=true;
		
		bt3.setVisibility(View.INVISIBLE);
		bt4.setVisibility(View.INVISIBLE);
		bt5.setVisibility(View.INVISIBLE);
		bt6.setVisibility(View.INVISIBLE);
		bt7.setVisibility(View.INVISIBLE);
		
		bt8.setVisibility(View.INVISIBLE);
		bt9.setVisibility(View.INVISIBLE);
		
		bt10.setVisibility(View.INVISIBLE);
		bt11.setVisibility(View.INVISIBLE);
		bt12.setVisibility(View.INVISIBLE);
		bt13.setVisibility(View.INVISIBLE);
		
	}
	
	public void back(View v) {
		finish();
	}
	
	public void openright(View v) {
		return;
	}
	
	/**
	 * Appends the temperature to a fixed prefix, so 23 gives "311023"; irControl uses this string
	 * as the lookup key for the infrared record.
	 */
	private String getCommand(int temp){

		return "3110"+temp;
	}
	
	@Override
	public void onClick(View v) {
		// A group button toggles only when no run is in progress; a tap during an animation is
		// dropped, not queued.
		if ((Object)v==bt_mode) {
			if (FINISH_ANIM) {
				if (OPEN_MODE==false) {
					openmode();
				}else {
					closemode();
				}
			}
		}else if ((Object)v==bt_swing) {
			if (FINISH_ANIM) {
				if (OPEN_SWING==false) {
					openswing();
				}else {
					closeswing();
				}
			}
		}else if ((Object)v==bt_speed) {
			if (FINISH_ANIM) {
				if (OPEN_SPEED==false) {
					openspeed();
				}else {
					closespeed();
				}
			}
		}else if ((Object)v==bt_t) {
			irControl(bt_t);
		}
	}
	
	private int air_t=23;
	
	/**
	 * Called by the arc bar with the chosen temperature, which must lie in 16..30 for the icon
	 * index to be valid. For t=25 the icon index is 9 and the tag becomes "311025". The command
	 * comes from the tag, not from air_t.
	 */
	@Override
	public void onTchange(int t) {
		air_t=t;
		icon_T.setBackgroundResource(icons_T[t-16]);
		bt_t.setTag(getCommand(t));
		
	}
	/**按钮事件*/
	public void irControl(View v) {
		// The command is read from the view's tag, so any view whose tag holds a command string
		// can be passed here.
		command=(String) v.getTag();
		if (command!=null) {
			// Only a command already stored for this device's uid and index is accepted; otherwise
			// a toast is shown and the screen stays open.
			Infrared air=infraredDao.queryInfrared(device.getUid(), device.getDeviceIndex(), command);
			if (air!=null) {
				// choiceType 1 broadcasts the command with tasktype 1, and choiceType 0 saves it
				// as a scene action; any other value just closes the screen.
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
					// The Intent default of -1 means a new scene action; any other index updates
					// that existing binding.
					if (scenebindIndex==-1) {
						new SceneBindDao(context).insSceneBind(scene);
					}else {
						//修改
						scene.setScenebindIndex(scenebindIndex);
						new SceneBindDao(context).updSceneBind(scene);
					}
					// Lets the scene device list reload after the insert or update.
					Intent intentreflush = new Intent("SceneChoiceDeviceListActivity");
					BroadcastUtil.sendBroadcast(context, intentreflush);
				}
				// The screen closes for every choice type once a matching record was found.
				finish();
			}else {
				ToastUtil.show(context, R.string.ir_not_learned, 1);
					
			}	
		}	
	}
	/**模式开关*/
	private void openmode(){
		// Queues five reveals 200 ms apart. FINISH_MODE shares OPEN_MODE5's delay but is queued
		// after it, so the flag flips only after the last button appears.
		FINISH_ANIM=false;
		mHandler.sendEmptyMessageDelayed(OPEN_MODE1, 200);
		mHandler.sendEmptyMessageDelayed(OPEN_MODE2, 400);
		mHandler.sendEmptyMessageDelayed(OPEN_MODE3, 600);
		mHandler.sendEmptyMessageDelayed(OPEN_MODE4, 800);
		mHandler.sendEmptyMessageDelayed(OPEN_MODE5, 1000);
		mHandler.sendEmptyMessageDelayed(FINISH_MODE, 1000);	
	}
	
	/**
	 * Follows the same pattern as openmode with two buttons 300 ms apart, and FINISH_SWING is
	 * queued after OPEN_SWING2 at 600 ms.
	 */
	private void openswing(){
		FINISH_ANIM=false;
		mHandler.sendEmptyMessageDelayed(OPEN_SWING1, 300);
		mHandler.sendEmptyMessageDelayed(OPEN_SWING2, 600);
		mHandler.sendEmptyMessageDelayed(FINISH_SWING, 600);
	}
	
	/**
	 * Shows four speed buttons 200 ms apart; FINISH_SPEED at 800 ms follows OPEN_SPEED4.
	 */
	private void openspeed(){
		FINISH_ANIM=false;
		mHandler.sendEmptyMessageDelayed(OPEN_SPEED1, 200);
		mHandler.sendEmptyMessageDelayed(OPEN_SPEED2, 400);
		mHandler.sendEmptyMessageDelayed(OPEN_SPEED3, 600);
		mHandler.sendEmptyMessageDelayed(OPEN_SPEED4, 800);
		mHandler.sendEmptyMessageDelayed(FINISH_SPEED, 800);
	}
	
	/**
	 * Mirrors openmode, hiding bt3 to bt7 in the same order and timing; the same FINISH_MODE
	 * message toggles OPEN_MODE back to false.
	 */
	private void closemode(){
		FINISH_ANIM=false;
		mHandler.sendEmptyMessageDelayed(CLOSE_MODE1, 200);
		mHandler.sendEmptyMessageDelayed(CLOSE_MODE2, 400);
		mHandler.sendEmptyMessageDelayed(CLOSE_MODE3, 600);
		mHandler.sendEmptyMessageDelayed(CLOSE_MODE4, 800);
		mHandler.sendEmptyMessageDelayed(CLOSE_MODE5, 1000);
		mHandler.sendEmptyMessageDelayed(FINISH_MODE, 1000);
	}
	
	private void closeswing(){
		FINISH_ANIM=false;
		mHandler.sendEmptyMessageDelayed(CLOSE_SWING1, 300);
		mHandler.sendEmptyMessageDelayed(CLOSE_SWING2, 600);
		mHandler.sendEmptyMessageDelayed(FINISH_SWING, 600);
	}
	
	private void closespeed(){
		FINISH_ANIM=false;
		mHandler.sendEmptyMessageDelayed(CLOSE_SPEED1, 200);
		mHandler.sendEmptyMessageDelayed(CLOSE_SPEED2, 400);
		mHandler.sendEmptyMessageDelayed(CLOSE_SPEED3, 600);
		mHandler.sendEmptyMessageDelayed(CLOSE_SPEED4, 800);
		mHandler.sendEmptyMessageDelayed(FINISH_SPEED, 800);
	}
	

	/**
	 * Created during activity construction, so the Handler is bound to that thread's looper and
	 * the view changes run there. Each message changes one button's visibility or ends a run.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (mHandler!=null) {
				switch (msg.what) {
				case OPEN_MODE1:bt3.setVisibility(View.VISIBLE);break;
				case OPEN_MODE2:bt4.setVisibility(View.VISIBLE);break;
				case OPEN_MODE3:bt5.setVisibility(View.VISIBLE);break;
				case OPEN_MODE4:bt6.setVisibility(View.VISIBLE);break;
				case OPEN_MODE5:bt7.setVisibility(View.VISIBLE);break;
				
				case OPEN_SWING1:bt8.setVisibility(View.VISIBLE);break;
				case OPEN_SWING2:bt9.setVisibility(View.VISIBLE);break;
				
				case OPEN_SPEED1:bt10.setVisibility(View.VISIBLE);break;
				case OPEN_SPEED2:bt11.setVisibility(View.VISIBLE);break;
				case OPEN_SPEED3:bt12.setVisibility(View.VISIBLE);break;
				case OPEN_SPEED4:bt13.setVisibility(View.VISIBLE);break;
				
				case CLOSE_MODE1:bt3.setVisibility(View.INVISIBLE);break;
				case CLOSE_MODE2:bt4.setVisibility(View.INVISIBLE);break;
				case CLOSE_MODE3:bt5.setVisibility(View.INVISIBLE);break;
				case CLOSE_MODE4:bt6.setVisibility(View.INVISIBLE);break;
				case CLOSE_MODE5:bt7.setVisibility(View.INVISIBLE);break;
				
				case CLOSE_SWING1:bt8.setVisibility(View.INVISIBLE);break;
				case CLOSE_SWING2:bt9.setVisibility(View.INVISIBLE);break;
				
				case CLOSE_SPEED1:bt10.setVisibility(View.INVISIBLE);break;
				case CLOSE_SPEED2:bt11.setVisibility(View.INVISIBLE);break;
				case CLOSE_SPEED3:bt12.setVisibility(View.INVISIBLE);break;
				case CLOSE_SPEED4:bt13.setVisibility(View.INVISIBLE);break;
				
				// The FINISH cases toggle the open flag rather than set it, so each run must
				// deliver exactly one of them.
				case FINISH_MODE: OPEN_MODE=!OPEN_MODE;FINISH_ANIM=true;break;
				case FINISH_SWING:OPEN_SWING=!OPEN_SWING;FINISH_ANIM=true;break;
				case FINISH_SPEED:OPEN_SPEED=!OPEN_SPEED;FINISH_ANIM=true;break;
				}
			}
		}
	};
	
	/**
	 * Message codes. Mode, swing and speed each use their own range, so every case in the switch
	 * is distinct.
	 */
	private static final int OPEN_MODE1=0X65;
	private static final int OPEN_MODE2=0X66;
	private static final int OPEN_MODE3=0X67;
	private static final int OPEN_MODE4=0X68;
	private static final int OPEN_MODE5=0X69;

	private static final int CLOSE_MODE1=0X6A;
	private static final int CLOSE_MODE2=0X6B;
	private static final int CLOSE_MODE3=0X6C;
	private static final int CLOSE_MODE4=0X6D;
	private static final int CLOSE_MODE5=0X6E;
	
	private static final int OPEN_SWING1=0XC9;
	private static final int OPEN_SWING2=0XCA;
	
	private static final int CLOSE_SWING1=0XCB;
	private static final int CLOSE_SWING2=0XCC;
	
	private static final int OPEN_SPEED1=0X12D;
	private static final int OPEN_SPEED2=0X12E;
	private static final int OPEN_SPEED3=0X12F;
	private static final int OPEN_SPEED4=0X130;
	
	private static final int CLOSE_SPEED1=0X131;
	private static final int CLOSE_SPEED2=0X132;
	private static final int CLOSE_SPEED3=0X133;
	private static final int CLOSE_SPEED4=0X134;
	
	private static final int FINISH_MODE=0X64;
	private static final int FINISH_SWING=0XC8;
	private static final int FINISH_SPEED=0X12C;
	
	

}
