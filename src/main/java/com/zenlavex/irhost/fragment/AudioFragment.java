/*
 * Shows one audio device as a name label, a running animation and nine buttons whose long press
 * sends the button's tagged command through an InfraredLearn. onCreateView recovers the Device,
 * and init then fills the label, starts the animation and wires the buttons. A "rename" broadcast,
 * registered while the fragment is resumed, updates both the Device name and the label. A long
 * press must pass network, connection-model and device checks before learn is called, and device
 * type 5 commands can also pass a temperature to moveToChoicedTemp.
 */
package com.zenlavex.irhost.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.InfraredProduct;
import com.zenlavex.irhost.control.InfraredLearn;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.smartcontrol.R;

import java.util.List;

public class AudioFragment extends BaseDeviceFragment implements OnLongClickListener {
	private TextView devicename;
	private Context context;
	private AnimationDrawable anim;
	
	public AudioFragment() {
	
	}

	public AudioFragment(Device device) {
		super(device);
	}
	
	private View parentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.audio_layout, container, false);
		context = getActivity();
		// initDevice must run before init, which reads mDevice's name; the bundle is only read
		// when no Device came through the constructor.
		initDevice(savedInstanceState);
		init();
		return parentView;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(mDevice != null){
			// Stored under "device", the key initDevice reads back when the fragment is recreated.
			outState.putSerializable("device", mDevice);
		}
		super.onSaveInstanceState(outState);
	}

	private void initDevice(Bundle savedInstanceState){
		if(mDevice == null){
			mDevice = (Device) savedInstanceState.getSerializable("device");
		}
	}
	
	private void init(){
		devicename = (TextView)parentView.findViewById(R.id.device_name);
		
		// A null or empty name falls back to the newOutlet string.
		if(mDevice.getName()!=null && !mDevice.getName().equals("")){
			devicename.setText(mDevice.getName());
		}else{
			devicename.setText(context.getString(R.string.newOutlet));
		}
		// The background of audio_anim is cast to AnimationDrawable and started as soon as the
		// view is built.
		anim = (AnimationDrawable) parentView.findViewById(R.id.audio_anim).getBackground();
		anim.start();
		setlongchick();
	}
	
	private void setlongchick(){
		// All nine buttons share this fragment as listener, and onLongClick tells them apart only
		// by each view's tag.
		parentView.findViewById(R.id.bt1).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt2).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt3).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt4).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt5).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt6).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt7).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt8).setOnLongClickListener(this);
		parentView.findViewById(R.id.bt9).setOnLongClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Unregistering before registering keeps repeated resumes from stacking registrations of
		// rfReceiver.
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		BroadcastUtil.recBroadcast(rfReceiver, context, "rename");
	}

	@Override
	public void onDestroy() {
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		super.onDestroy();
	}
	
	
	
	private BroadcastReceiver rfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent.getStringExtra("name");
			// Null or empty names are ignored and the current label stays.
			if(name != null && !name.equals("")){
				mDevice.setName(name);
				devicename.setText(name);
			}
		}
	};
	@Override
	public boolean onLongClick(View v) {
		// The tag holds the command string; a view without a tag gives null, which is still passed
		// to learn but skips the temperature step.
		String command = (String)v.getTag();
		int netStatus = NetUtil.checkNet(getActivity());
		// Only status 1 passes; -1 gets the not-connected toast and any other value gets the
		// not-Wi-Fi toast.
		if (netStatus == -1) {
			ToastUtil.show(context, R.string.net_not_connect,Toast.LENGTH_LONG);
		}else if (netStatus != 1) {
			ToastUtil.show(context, R.string.not_wifi,Toast.LENGTH_LONG);
		}else if(mDevice != null){
			// The cached model for the device uid must be 1 before any command is sent.
			if(SocketModelCahce.getModel(context, mDevice.getUid()) != 1){
				ToastUtil.show(context, R.string.tcp_error, Toast.LENGTH_LONG);
			}else{
				infraredLearn.learn(context, mDevice, command, 0);
				// device type 5: the last two characters of a 6-character command hold the temperature
				if(mDevice.getDeviceType() == 5 
						&& command!=null 
						&& command.length() == 6){
					// For example, a command ending in "24" gives temp 24, which is within 16 to
					// 28, so moveToChoicedTemp(24) runs; a command ending in "30" is skipped.
					int temp = Integer.valueOf(command.substring(4));
					if(temp>=16 && temp<=28){
						moveToChoicedTemp(temp);
					}
				}
			}
		}
		// Returning true consumes the long press on every path, including those that only showed a
		// toast.
		return true;
	}
	
	/**
	 * Does nothing here; a subclass can override it to react to the chosen temperature.
	 */
	protected void moveToChoicedTemp(int temp){
		
	}
	
	protected InfraredLearn infraredLearn = new InfraredLearn() {
		@Override
		public void onInfraredProduces(List<InfraredProduct> infraredProducts) {
		}
	};
}
