/*
 * Set-top-box remote picker: tapping a key sends its tag as the command to irControl. irControl
 * requires a learned code in InfraredDao, then acts on choiceType: it broadcasts the command as an
 * action choice, saves it as a SceneBind, or saves it as a CustomInfraredAction for the passed
 * custom entry, and then closes. Two custom buttons take their names and tags from
 * CustomInfraredDao in a background task, and only a tag of "0" lets them feed irControl with
 * their fixed commands. A number-pad toggle slides stb_down_layout with a TranslateAnimation, and
 * ACTION_FINISH blocks new toggles until the current slide has ended.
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

public class ChooseSTBActivity extends Activity implements View.OnClickListener {
	
    public static final int CHANG_NUMBER1 = 100;
    public static final int CHANG_NUMBER2 = 200;
    public static final int CHANG_NUMBER3 = 300;
    public static final int CHANG_NUMBER4 = 400;
    public static final int CHANG_NUMBER5 = 500;
    public static final int CHANG_FINISH = 600;
	private Context context;
	private Device device;
	private TextView devicename;
    private Button right;
    private LinearLayout number_line1_ll;
    private ImageView shounumber_bt;
    private LinearLayout number_layout;
    private AnimationDrawable anim;
    /**
     * ACTION_FINISH is false while a slide runs, and NUMBER_IS_SHOW tracks whether the number pad
     * is open.
     */
    private boolean ACTION_FINISH = true, NUMBER_IS_SHOW = false;
    private LinearLayout stb_down_layout;
    private Button stb_custon1,stb_custon2;
	private View bottomView;
    /**
     * This value is set by the runnable posted in init and stays 0 until that runs, so an earlier
     * toggle slides by zero.
     */
    private int numberViewHeight;
  	private InfraredDao infraredDao;
	private String command;
    protected int choiceType = 0;// 0 = scene, 1 = action, 2 = custom infrared action;
    protected int sceneIndex;
	protected int scenebindIndex;

	/**
	 * A non-null action is edited in mode 2; a null one is created from custon, which must then be
	 * present.
	 */
	private CustomInfraredAction action;
	private CustomInfrared custon;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stb_layout);
		context = this;
		device = (Device) getIntent().getSerializableExtra("device");
		choiceType = getIntent().getIntExtra("choosetype", 0);
		sceneIndex = getIntent().getIntExtra("sceneIndex", -1);
		scenebindIndex = getIntent().getIntExtra("scenebindIndex", -1);
		action = (CustomInfraredAction) getIntent().getSerializableExtra("action");
		custon = (CustomInfrared) getIntent().getSerializableExtra("custon");
		infraredDao = new InfraredDao(this);
		init();
		setcuston();
	}

    private void init() {
    	bottomView = findViewById(R.id.bottomView);
    	// The bottom view starts hidden to match NUMBER_IS_SHOW false, and it is shown only while
    	// the pad is open.
    	bottomView.setVisibility(View.GONE);
        number_line1_ll = (LinearLayout) findViewById(R.id.line1_ll);
        // height of the number pad: three rows plus spacing
        number_line1_ll.post(new Runnable() {
            @Override
            public void run() {
                // This runs after layout, when getHeight is non-zero; for example, 60-pixel rows
                // give 60 * 3 + 20 = 200.
                numberViewHeight = number_line1_ll.getHeight() * 3 + 20;
            }
        });

        stb_custon1 = (Button) findViewById(R.id.stb_custon1);
        stb_custon2 = (Button) findViewById(R.id.stb_custon2);
        // Both buttons keep this generic label unless setcuston finds a stored entry for them.
        stb_custon1.setText(context.getString(R.string.custon));
    	stb_custon2.setText(context.getString(R.string.custon));
		
		stb_down_layout = (LinearLayout) findViewById(R.id.stb_down_layout);
		right = (Button) findViewById(R.id.device_right);
		right.setBackgroundDrawable(null);
		devicename = (TextView) findViewById(R.id.device_name);
		if(device.getName() != null && !device.getName().equals("")){
			devicename.setText(device.getName());
		}else{
			devicename.setText(context.getString(R.string.newOutlet));
		}
		
		findViewById(R.id.stb_custon1).setClickable(false);
		findViewById(R.id.stb_custon2).setClickable(false);
        shounumber_bt = (ImageView) findViewById(R.id.shounumber_iv);
        number_layout = (LinearLayout) findViewById(R.id.stb_number_ll);
        shounumber_bt.setImageResource(R.drawable.show_number_anim);
        // anim must be re-read after every setImageResource, because that call replaces the
        // drawable.
        anim = (AnimationDrawable) shounumber_bt.getDrawable();
        
        shounumber_bt.setOnClickListener(this);
        stb_custon1.setOnClickListener(this);
        stb_custon2.setOnClickListener(this);
    }
	
	private void setcuston(){
		new AsyncTask<Void, Void, List<CustomInfrared>>(){

			@Override
			protected List<CustomInfrared> doInBackground(Void... params) {
				// This loads every custom entry for the device's uid and index.
				List<CustomInfrared> result = new CustomInfraredDao(context).selCustomInfrareds(device.getUid(),device.getDeviceIndex());
				return result;
			}

			@Override
			protected void onPostExecute(List<CustomInfrared> result) {
				for (CustomInfrared customInfrared : result) {
					// Only these two fixed cmd values map to a button. The tag is stored as a
					// string so onClick can compare it with "0".
					if(customInfrared.getCmd().equals("310248")){
						stb_custon1.setText(customInfrared.getName());
						stb_custon1.setTag(customInfrared.getTag()+"");
					}else if(customInfrared.getCmd().equals("310249")){
						stb_custon2.setText(customInfrared.getName());
						stb_custon2.setTag(customInfrared.getTag()+"");
					}
				}
			}
			
		}.execute();
	}
	
	public void back(View v){
		finish();
	}
	
	public void openright(View v){
		
	}

	public void irControl(View v){
		// A view without a tag is ignored.
		command = (String) v.getTag();
		if(command != null){
			// Every mode needs a learned code for this command. Without one, a toast is shown and
			// the screen stays open.
			Infrared infrared = infraredDao.queryInfrared(device.getUid(), device.getDeviceIndex(), command);
			if (infrared != null) {
				// Mode 1 only broadcasts the command with tasktype 1 and saves nothing.
				if (choiceType == 1) {
					Intent intent = new Intent("chooseaction");
					intent.putExtra("command", command);
					intent.putExtra("tasktype", 1);
					BroadcastUtil.sendBroadcast(context, intent);
				} else if(choiceType == 0) {
					SceneBind sceneBind = new SceneBind();
					sceneBind.setCommand(command);
					sceneBind.setDelay(0);
					sceneBind.setDeviceIndex(device.getDeviceIndex());
					sceneBind.setDeviceName(device.getName());
					sceneBind.setRfid(device.getRfid());
					sceneBind.setSceneIndex(sceneIndex);
					sceneBind.setUid(device.getUid());
					// -1 means a new scene bind is inserted; otherwise the given bind index is
					// updated.
					if (scenebindIndex == -1) {
						new SceneBindDao(context).insSceneBind(sceneBind);
					} else {
						sceneBind.setScenebindIndex(scenebindIndex);
						new SceneBindDao(context).updSceneBind(sceneBind);
					}
					
					Intent intent = new Intent("SceneChoiceDeviceListActivity");
					BroadcastUtil.sendBroadcast(context, intent);
				}else if (choiceType == 2) {
					// A new action gets a fresh index from Tools.getIndex and copies cmd, custom
					// index, device index and uid from custon. Relay is reset to 0 in both
					// branches.
					if(action == null){
						action = new CustomInfraredAction();
						action.setCustomInfraredActionIndex(Tools.getIndex());
						action.setCmd(custon.getCmd());
						action.setCommand(command);
						action.setCustomInfraedIndex(custon.getCustomInfraredIndex());
						action.setDeviceIndex(custon.getDeviceIndex());
						action.setRelay(0);
						action.setUid(custon.getUid());
						new CustomInfraredActionDao(context).insCustominfraredAction(action);
					}else{
						action.setCommand(command);
						action.setRelay(0);
						new CustomInfraredActionDao(context).updCustominfraredAction(action);
					}
					
					// A "refush" broadcast follows a save of the custom action.
					Intent intent = new Intent("refush");
					BroadcastUtil.sendBroadcast(context, intent);
				}
				// Reached for every choiceType once a learned code is found, including values
				// other than 0, 1 and 2, which save nothing.
				finish();
			}else {
				ToastUtil.show(context, R.string.ir_not_learned, 1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == shounumber_bt) {
			// Taps during a running slide are ignored, and onAnimationEnd sets the flag back to
			// true.
			if (ACTION_FINISH) {
				ACTION_FINISH = false;
				if (NUMBER_IS_SHOW) {
					bottomView.setVisibility(View.GONE);
					// When closing, the close animation drawable replaces the show one before
					// being started.
					shounumber_bt.setImageResource(R.drawable.close_number_anim);
					anim = (AnimationDrawable) shounumber_bt.getDrawable();
					hideNumberlayout();
					NUMBER_IS_SHOW = false;
					anim.start();
				} else {
					bottomView.setVisibility(View.VISIBLE);
					shounumber_bt.setImageResource(R.drawable.show_number_anim);
					anim = (AnimationDrawable) shounumber_bt.getDrawable();
					showNumberlayout();
					NUMBER_IS_SHOW = true;
					anim.start();
				}
			}
		} else if(v == stb_custon1){
			// Only the tag "0" (built by getTag()+"" in setcuston) allows a choice. A throwaway
			// View carries the fixed command so irControl follows the same path as the keys.
			if(((String)stb_custon1.getTag()).equals("0")){
				View button = new View(context);
				button.setTag("310248");
				irControl(button);
			}else{
				ToastUtil.show(context, R.string.unable_select_combine, 1);
			}
		} else if(v == stb_custon2){
			if(((String)stb_custon2.getTag()).equals("0")){
				View button = new View(context);
				button.setTag("310249");
				irControl(button);
			}else{
				ToastUtil.show(context, R.string.unable_select_combine, 1);
			}
		}
	}

    private void showNumberlayout() {
        // Showing slides from 0 down by numberViewHeight, and hiding reverses the same distance.
        numberViewAnimation(0, numberViewHeight);
    }

    private void hideNumberlayout() {
        numberViewAnimation(numberViewHeight, 0);
    }

	/**
	 * fromy and toy are vertical offsets in pixels, relative to the layout's current position.
	 */
	public void numberViewAnimation(float fromy, final float toy) {
		final float fromY = fromy;
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toy);
        animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // keep the layout at the animated position
                int l = stb_down_layout.getLeft();
                // layout uses t as the absolute top. With a height of 200, showing gives top 200.
                // Hiding gives t = -200, and because 200 + -200 <= 0, t is clamped to 0.
                int t = (int) (toy - fromY);
                if (stb_down_layout.getTop() + t <= 0) {
                    t = 0;
                }
                int r = stb_down_layout.getWidth();
                int b = stb_down_layout.getHeight();
                // The animation is cleared before the new bounds are set, so the view is drawn
                // only at its laid-out position.
                stb_down_layout.clearAnimation();
                stb_down_layout.layout(l, t, l + r, t + b);
                // This re-enables the toggle in onClick once the slide has completed.
                ACTION_FINISH = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        stb_down_layout.startAnimation(animation);
    }
}
