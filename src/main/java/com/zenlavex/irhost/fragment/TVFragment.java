/*
 * Runs a TV remote screen for one device, sending infrared command codes and letting the user
 * learn or customise keys. onCreateView restores the device, wires the buttons and loads the three
 * custom-key labels from CustomInfraredDao on a background task. A tap on a custom key either
 * sends its code through irControl, which shows a progress dialog until icResult reports back
 * through mHandler, or broadcasts a "control" intent. A long press on a numbered key starts
 * infrared learning, while a long press on a custom key opens a dialog leading to the single or
 * combined customisation activities. Two receivers keep the custom labels and the device name up
 * to date.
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

public class TVFragment extends BaseDeviceFragment implements
		View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = TVFragment.class.getSimpleName();

	/**
	 * Action string scReceiver listens for; also passed as the "Action" extra to the customisation
	 * activities.
	 */
	public static final String SC = "setcuston";
	public static final int CHANG_NUMBER1 = 100;
	public static final int CHANG_NUMBER2 = 200;
	public static final int CHANG_NUMBER3 = 300;
	public static final int CHANG_NUMBER4 = 400;
	public static final int CHANG_NUMBER5 = 500;
	public static final int CHANG_FINISH = 600;

	private View parentView;

	private Context context;

	private LinearLayout tv_down_layout;
	private LinearLayout tv_number_layout;

	/**
	 * Slide distance for the number panel: its measured height plus 20 pixels, set after the first
	 * layout pass.
	 */
	private int numberViewHeight;

	private AnimationDrawable anim;
	private Button tv_custon1, tv_custon2, tv_custon3;
	private ImageView shounumber_bt;

	private View bottomView;
	private Dialog progDialog;

	/**
	 * True while the number panel is shown; onClick flips it on each accepted toggle.
	 */
	private boolean NUMBER_IS_SHOW = false;
	/**
	 * Gate for the show/hide toggle: cleared when a slide starts and set again in onAnimationEnd,
	 * so taps during the 500 ms slide are ignored.
	 */
	private boolean ACTION_FINISH = true;

	private TextView devicename;

	public TVFragment() {

	}

	public TVFragment(Device device) {
		super(device);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflation and the context must come before init(), which looks up every view and reads
		// strings through context.
		parentView = inflater.inflate(R.layout.tv_layout, container, false);
		context = getActivity();
		// Needs either a device from the constructor or a bundle saved by onSaveInstanceState
		// under "device".
		initDevice(savedInstanceState);
		init();
		BroadcastUtil.recBroadcast(scReceiver, context, SC);
		LogUtil.d(TAG, "onCreateView()");
		return parentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mDevice != null) {
			outState.putSerializable("device", mDevice);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.d(TAG, "onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.d(TAG, "onStop()");
	}

	@Override
	public void onDestroy() {
		// rfReceiver is registered in onResume and scReceiver in onCreateView; both are removed
		// here.
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		BroadcastUtil.unregisterBroadcast(scReceiver, context);
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy()");
	}

	private void initDevice(Bundle savedInstanceState) {
		if (mDevice == null) {
			// Reads the same "device" key that onSaveInstanceState writes.
			mDevice = (Device) savedInstanceState.getSerializable("device");
		}
	}

	private void init() {
		bottomView = parentView.findViewById(R.id.bottomView);
		bottomView.setVisibility(View.GONE);
		tv_down_layout = parentView.findViewById(R.id.tv_down_layout);
		tv_number_layout = parentView.findViewById(R.id.number_layout);
		// getHeight() is 0 until layout, so the measurement is posted to run after the view is
		// laid out; a toggle before then slides by 0.
		tv_number_layout.post(new Runnable() {

			@Override
			public void run() {
				numberViewHeight = tv_number_layout.getHeight() + 20;
			}
		});
		tv_custon1 = parentView.findViewById(R.id.tv_custon1);
		tv_custon2 = parentView.findViewById(R.id.tv_custon2);
		tv_custon3 = parentView.findViewById(R.id.tv_custon3);
		// Default label for each custom key; setcuston later replaces it for keys that have a
		// stored record.
		tv_custon1.setText(context.getString(R.string.custon));
		tv_custon2.setText(context.getString(R.string.custon));
		tv_custon3.setText(context.getString(R.string.custon));
		progDialog = MyDialog.getMyDialog(context);
		devicename = parentView.findViewById(R.id.device_name);
		// An empty or null device name falls back to the newOutlet string.
		if(mDevice.getName() != null && !mDevice.getName().equals("")){
			devicename.setText(mDevice.getName());
		}else{
			devicename.setText(context.getString(R.string.newOutlet));
		}
		shounumber_bt = parentView.findViewById(R.id.shounumber_iv);
		tv_number_layout = parentView.findViewById(R.id.number_layout);
		tv_down_layout = parentView.findViewById(R.id.tv_down_layout);
		shounumber_bt.setImageResource(R.drawable.show_number_anim);
		// The cast holds only while the image resource is an animation-list drawable.
		anim = (AnimationDrawable) shounumber_bt.getDrawable();
		shounumber_bt.setOnClickListener(this);
		tv_custon1.setOnClickListener(this);
		tv_custon2.setOnClickListener(this);
		tv_custon3.setOnClickListener(this);

		tv_custon1.setOnLongClickListener(this);
		tv_custon2.setOnLongClickListener(this);
		tv_custon3.setOnLongClickListener(this);
		setlongchick();
		setcuston();
	}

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
	}

	/**
	 * Queries stored custom keys for this device's uid and index off the main thread, then applies
	 * them on the UI thread in onPostExecute.
	 */
	private void setcuston() {
		new AsyncTask<Void, Void, List<CustomInfrared>>() {

			@Override
			protected List<CustomInfrared> doInBackground(Void... params) {
				List<CustomInfrared> customInfrareds = new CustomInfraredDao(
						context).selCustomInfrareds(mDevice.getUid(),mDevice.getDeviceIndex());
				return customInfrareds;
			}

			protected void onPostExecute(List<CustomInfrared> customInfrareds) {
				// Each record is matched to a key by its command code; records with other codes
				// are skipped, and a null code is only logged.
				for (CustomInfrared item : customInfrareds) {
					String cmd = item.getCmd();
					LogUtil.d(TAG, "setcuston()-item:" + item);
					if (cmd == null) {
						LogUtil.e(TAG, "setcuston()-item:" + item);
					} else {
						if (cmd.equals("310132")) {
							tv_custon1.setText(item.getName());
							// The tag is stored as a String so onClick can compare it with "0".
							tv_custon1.setTag(item.getTag()+"");
						} else if (cmd.equals("310133")) {
							tv_custon2.setText(item.getName());
							tv_custon2.setTag(item.getTag()+"");
						} else if (cmd.equals("310134")) {
							tv_custon3.setText(item.getName());
							tv_custon3.setTag(item.getTag()+"");
						}
					}
				}
			};
		}.execute();
	}

	private BroadcastReceiver scReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the custom-key labels whenever the SC action is broadcast.
			setcuston();
		}
	};
	private BroadcastReceiver rfReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent.getStringExtra("name");
			// A null or empty "name" extra leaves the current name unchanged.
			if(name != null && !name.equals("")){
				mDevice.setName(name);
				devicename.setText(name);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume()");
		// Unregistering first keeps repeated onResume calls from registering the same receiver
		// twice.
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		BroadcastUtil.recBroadcast(rfReceiver, context, "rename");
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 40 is the message icResult sends once a control result arrives for this device; it
			// closes the dialog opened by irControl.
			if(msg.what == 40){
				MyDialog.dismiss(progDialog);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == shounumber_bt) {
			if (ACTION_FINISH) {
				LogUtil.d(TAG, "onClick()-numberViewHeight:" + numberViewHeight);
				ACTION_FINISH = false;
				if (NUMBER_IS_SHOW) {
					// Hiding: the bottom view is removed at once, then the close animation plays
					// while the panel slides back.
					bottomView.setVisibility(View.GONE);
					shounumber_bt
							.setImageResource(R.drawable.close_number_anim);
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
		} else if (v == tv_custon1) {
			// A tag of "0" sends the code straight through irControl; any other tag hands the code
			// to whatever handles the "control" broadcast, with toast enabled.
			if (((String)tv_custon1.getTag()).equals("0")) {
				irControl("310132");
			} else {
				Intent intent = new Intent("control");
				intent.putExtra("uid", mDevice.getUid());
				intent.putExtra("deviceIndex", mDevice.getDeviceIndex());
				intent.putExtra("cmd", "310132");
				intent.putExtra("toast", true);
				BroadcastUtil.sendBroadcast(context, intent);
			}
		} else if (v == tv_custon2) {
			if (((String)tv_custon2.getTag()).equals("0")) {
				irControl("310133");
			} else {
				Intent intent = new Intent("control");
				intent.putExtra("uid", mDevice.getUid());
				intent.putExtra("deviceIndex", mDevice.getDeviceIndex());
				intent.putExtra("cmd", "310133");
				intent.putExtra("toast", true);
				BroadcastUtil.sendBroadcast(context, intent);
			}
		} else if (v == tv_custon3) {
			if (((String)tv_custon3.getTag()).equals("0")) {
				irControl("310134");
			} else {
				Intent intent = new Intent("control");
				intent.putExtra("uid", mDevice.getUid());
				intent.putExtra("deviceIndex", mDevice.getDeviceIndex());
				intent.putExtra("cmd", "310134");
				intent.putExtra("toast", true);
				BroadcastUtil.sendBroadcast(context, intent);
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
	 * TranslateAnimation only moves what is drawn, so onAnimationEnd lays tv_down_layout out again
	 * at the end position, making the move last.
	 */
	public void numberViewAnimation(final float fromY, final float toY) {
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
				// Example: with a panel 300 high, numberViewHeight is 320; showing gives top = 320
				// - 0 = 320, and hiding gives -320, which is clamped to 0 when the current top
				// plus -320 is 0 or less.
				int top = (int) (toY - fromY);
				if (tv_down_layout.getTop() + top <= 0) {
					top = 0;
				}
				int width = tv_down_layout.getWidth();
				int height = tv_down_layout.getHeight();
				// The animation is cleared before layout() so the finished translation is not
				// drawn on top of the new position.
				tv_down_layout.clearAnimation();
				tv_down_layout.layout(left, top, left + width, top + height);
				ACTION_FINISH = true;
			}
		});
		tv_down_layout.startAnimation(animation);
	}

	/**
	 * Both choices open a customisation activity carrying the device, the command chosen by the
	 * last long press, and SC as the action.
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
			Intent intent = new Intent(context, CustonCombineActivity.class);
			intent.putExtra("device", mDevice);
			intent.putExtra("command", command);
			intent.putExtra("Action", SC);
			context.startActivity(intent);
		}

	};
	/**
	 * Set by onLongClick on a custom key just before custonDialog is shown; custonDialog reads it
	 * when a choice is made.
	 */
	private String command;
	protected InfraredLearn infraredLearn = new InfraredLearn() {

		@Override
		public void onInfraredProduces(List<InfraredProduct> infraredProducts) {
		}
	};

	@Override
	public boolean onLongClick(View v) {
		// Long press on a custom key picks its command code and opens the single/combined choice
		// dialog; long press on any other key learns the code in its tag.
		if (v == tv_custon1) {
			command = "310132";
			custonDialog.show(context, true);
		} else if (v == tv_custon2) {
			command = "310133";
			custonDialog.show(context, true);
		} else if (v == tv_custon3) {
			command = "310134";
			custonDialog.show(context, true);
		} else {
			// This local shadows the command field, so learning here does not change what
			// custonDialog will send.
			String command = (String) v.getTag();
			int netStatus = NetUtil.checkNet(getActivity());
			// A status of -1 shows the not-connected toast; any status other than 1 shows the
			// not_wifi toast; learning proceeds only on status 1.
			if (netStatus == -1) {
				ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
			} else if (netStatus != 1) {
				ToastUtil.show(context, R.string.not_wifi, Toast.LENGTH_LONG);
			} else if (mDevice != null) {
				int tcpModel = SocketModelCahce.getModel(context, mDevice.getUid());
				// Learning also needs the cached socket model for this uid to be 1; any other
				// value shows tcp_error.
				if (tcpModel != 1) {
					ToastUtil.show(context, R.string.tcp_error, Toast.LENGTH_LONG);
				} else {
					infraredLearn.learn(context, mDevice, command, 0);
					if (mDevice.getDeviceType() == 5) {
						if (command != null && command.length() == 6) {
							// For a device of type 5 the last two characters of a six-character
							// code give a temperature: a code ending in "22" gives 22, which lies
							// in 16..28 and is passed to moveToChoicedTemp.
							int temp = Integer.valueOf(command.substring(4));
							if (temp >= 16 && temp <= 28) {
								moveToChoicedTemp(temp);
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Empty here; a subclass can override it to react to the learned temperature.
	 */
	protected void moveToChoicedTemp(int temp) {

	}

	/**
	 * 发送控制命令
	 *
	 * @param cmd
	 */
	public void irControl(String cmd) {
		// Only the -1 status blocks sending here, unlike learning, which also requires status 1
		// and the socket model check.
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_not_connect,
					Toast.LENGTH_LONG);
		} else {
			VibratorUtil.setVirbrator(context);
			// The dialog stays up until icResult posts message 40 to mHandler.
			MyDialog.show(context, progDialog);
			icControl.control(context, mDevice.getUid(), mDevice.getDeviceIndex(), cmd, true);
		}
	}

	IcControl icControl = new IcControl() {

		@Override
		public void icResult(String icUid, int result) {
			// Results for other uids are ignored, so each fragment reacts only to its own device.
			if (icUid != null && mDevice != null && icUid.equals(mDevice.getUid())) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(40);
				}
				// 0 shows success, -23 shows ir_not_learned, and any other code goes to
				// ControlTools.dcErrorToastUtil; toasts are shown through mHandler.
				if (result == 0) {
					ToastUtil.show(context, mHandler, R.string.success_ctrl, Toast.LENGTH_LONG);
				} else if (result == -23) {
					ToastUtil.show(context, mHandler, R.string.ir_not_learned, Toast.LENGTH_LONG);
				} else {
					ControlTools.dcErrorToastUtil(context, mHandler, icUid, result);
				}
			}
		}
	};

}
