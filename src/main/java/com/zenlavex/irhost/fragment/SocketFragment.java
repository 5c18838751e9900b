/*
 * Shows one socket device and toggles it on tap. Its on or off state is drawn as an animated image
 * and a green or red background, which is refreshed from GatewayDao on resume and from "sf"
 * broadcasts. A tap reads the stored status, builds the opposite command with CmdUtil and sends it
 * through a DcControl subclass; dcResult then flips the shown state on success. ACTION_FINISH
 * blocks new taps from the moment one is accepted until dcResult runs. A "rename" broadcast
 * updates the shown name.
 */
package com.zenlavex.irhost.fragment;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.control.DcControl;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.smartcontrol.R;

public class SocketFragment extends BaseDeviceFragment implements View.OnClickListener {
	private final static String TAG = SocketFragment.class.getSimpleName();
	public SocketFragment(){
	}

	/**
	 * The device handed in here is kept in mDevice; the no-argument constructor relies on
	 * initDevice restoring it from saved state.
	 */
	public SocketFragment(Device device){
		super(device);
	}

	private Context context;
	private GatewayDao mGatewayDao;
	private TextView devicename;
	private View parentView;
	/**
	 * Status read from the database just before a command is sent; dcResult derives the new value
	 * from it.
	 */
	private int previousStatus;
	private ImageView socketAction;
	/**
	 * True while no command is pending; onClick sets it to false and dcResult sets it back.
	 */
	private boolean ACTION_FINISH = true;
	/**
	 * Must be re-read after every setImageResource, because each image swap installs a new
	 * drawable.
	 */
	private AnimationDrawable anim;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.parentView = inflater.inflate(R.layout.socket_layout, container, false);
		this.context = getActivity();
		mGatewayDao = new GatewayDao(context);
		initDevice(savedInstanceState);
		init();
		return parentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mDevice != null) {
			// Saved under "device", the key initDevice reads back after recreation.
			outState.putSerializable("device", mDevice);
		}
		super.onSaveInstanceState(outState);
	}

	private void initDevice(Bundle savedInstanceState) {
		if (mDevice == null) {
			// Reached only when the fragment was rebuilt without a device, so savedInstanceState
			// must hold the "device" entry written by onSaveInstanceState.
			mDevice = (Device) savedInstanceState.getSerializable("device");
		}
	}

	private void init(){
		devicename = (TextView) parentView.findViewById(R.id.device_name);
		socketAction = (ImageView) parentView.findViewById(R.id.socket_action_bt);
		if (mDevice.getName() != null && !mDevice.getName().equals("")) {
			devicename.setText(mDevice.getName());
		} else {
			// An empty or null name falls back to the newOutlet string.
			devicename.setText(this.context.getString(R.string.newOutlet));
		}
		socketAction.setOnClickListener(this);
		// Only a value of 1 counts as on; 0, -1 or any other value draws the off state.
		if(mDevice.getValue() == 1){
			socketAction.setImageResource(R.drawable.socket_on_anim);
			parentView.setBackgroundResource(R.color.green);
		}else{
			socketAction.setImageResource(R.drawable.socket_off_anim);
			parentView.setBackgroundResource(R.color.red);
		}
		anim = (AnimationDrawable)socketAction.getDrawable();
	}

	/**
	 * 接收插座操作状态广播
	 */
	private BroadcastReceiver sfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action!=null&&action.equals("sf")){
				String sfUid = intent.getStringExtra("uid");
				// Defaults to -1 when the extra is missing, which then shows the socket as off.
				int sfStatus = intent.getIntExtra("status",-1);
				if (sfUid.equals(mDevice.getUid())){
					mDevice.setValue(sfStatus);
				}
				// The redraw runs even when the uid did not match, using the value mDevice already
				// held.
				if(mDevice.getValue() == 1){
					socketAction.setImageResource(R.drawable.socket_on_anim);
					parentView.setBackgroundResource(R.color.green);
				}else{
					socketAction.setImageResource(R.drawable.socket_off_anim);
					parentView.setBackgroundResource(R.color.red);
				}

				anim = (AnimationDrawable)socketAction.getDrawable();

			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so "sf" updates are only handled while the
		// fragment is in the foreground.
		BroadcastUtil.unregisterBroadcast(sfReceiver, context);
	}

	/**
	 * 接收更新数据广播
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

	@Override
	public void onResume() {
		super.onResume();
		// sfReceiver is registered on every resume and unregistered in onPause; rfReceiver stays
		// registered until onDestroy.
		BroadcastUtil.recBroadcast(sfReceiver, context, "sf");
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		BroadcastUtil.recBroadcast(rfReceiver, context , "rename");
		LogUtil.e(TAG, "onResume()-device:" + mDevice);
		// Reloads the stored status, because "sf" broadcasts sent while paused were not received.
		setStatus();
	}

	@Override
	public void onDestroy() {
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		super.onDestroy();
	}

	/**
	 * 在数据库查询插座状态并设置
	 */
	private void setStatus(){
		//启动数据库查询
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				//查询数据库
				return mGatewayDao.queryStatusByUid(mDevice.getUid());
			}

			protected void onPostExecute(Integer status) {
				// The stored status is only used for drawing here; mDevice's value is left
				// unchanged.
				if(status == 1){
					socketAction.setImageResource(R.drawable.socket_on_anim);
					parentView.setBackgroundResource(R.color.green);
				}else{
					socketAction.setImageResource(R.drawable.socket_off_anim);
					parentView.setBackgroundResource(R.color.red);
				}
				anim = (AnimationDrawable)socketAction.getDrawable();
			}
		}.execute();
	}

	/** 设备操作Handler*/
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {

			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == socketAction) {
			if(ACTION_FINISH){
				ACTION_FINISH = false;
				// Stopping first makes the animation restart from its first frame.
				anim.stop();
				anim.start();
				//启动数据库查询
				new AsyncTask<Void, Void, Integer>() {

					@Override
					protected Integer doInBackground(Void... arg0) {
						//查询数据库
						return mGatewayDao.queryStatusByUid(mDevice.getUid());
					}

					protected void onPostExecute(Integer status) {
						if (status != null) {
							int sessionId=IrHostApp.getInstance().getSessionId(context);
							previousStatus = status;
							// The command asks for the opposite of the stored status. For example,
							// stored 0 gives a request for 1 (on), and stored 1 or any other value
							// gives a request for 0.
							byte[] dcCmd=CmdUtil.getSocketCtrlCmd(mDevice.getUid(), status==0?1:0, sessionId);

							if (dcCmd !=null) {
								CtrlAction ctrlAction = new CtrlAction();
								// The final argument is -1 here, where SwitchFragment passes the
								// device type.
								ctrlAction.control(context, mDevice.getUid(), dcCmd, true,-1);
							}
						}
					}
				}.execute();
			}
		}
	}

	/**
	 * 控制回调类
	 */
	private class CtrlAction extends DcControl {
		@Override
		public void dcResult(String ctrlUid, int result) {
			LogUtil.d(TAG, "dcResult()-ctrlUid:" + ctrlUid + ",result:" + result);
			// Reset before the uid check, so a result for any uid lets the socket be tapped again.
			ACTION_FINISH = true;//将插座操作状态设置为结束
			// uid is the field inherited from DcControl; results for other devices are ignored
			// apart from the reset above.
			if (ctrlUid != null && ctrlUid.equals(uid)) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(1);
					anim.stop();
					if (result == 0) {
						// On success the value is flipped from previousStatus. For example,
						// previousStatus 0 gives a new value of 1 and a green on image;
						// previousStatus 1 gives 0 and a red off image.
						mDevice.setValue(previousStatus==1?0:1);
						if(mDevice.getValue() == 1){
							socketAction.setImageResource(R.drawable.socket_on_anim);
							parentView.setBackgroundResource(R.color.green);
						}else{
							socketAction.setImageResource(R.drawable.socket_off_anim);
							parentView.setBackgroundResource(R.color.red);
						}

						anim = (AnimationDrawable)socketAction.getDrawable();
						ToastUtil.showToast(context, R.string.success);
					} else {
						// On failure the shown state stays as it was and ControlTools reports the
						// error code.
						ControlTools.dcErrorToastUtil(context, mHandler, ctrlUid, result);
					}
				}
			}
		}
	}
}
