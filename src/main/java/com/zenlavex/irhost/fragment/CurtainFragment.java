/*
 * Controls a curtain with open, close and stop buttons, each click building an RF control command
 * and sending it through a DcControl subclass while a progress dialog is shown. onCreateView
 * recovers the Device, and init then sets the label, the buttons, the dialog and the CtrlAction.
 * When dcResult sees a matching uid it posts message 1 to mHandler, which closes the dialog, and
 * any dismissal or cancel of the dialog calls ctrlAction.dismissDialog. A "rename" broadcast,
 * registered while resumed, updates the Device name and the label.
 */
package com.zenlavex.irhost.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.control.DcControl;
import com.zenlavex.irhost.residemenu.ResideMenu;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

public class CurtainFragment extends BaseDeviceFragment implements OnClickListener{
	private TextView devicename;
	private Button open,close,stop;
	private ResideMenu resideMenu; 
	private Context context;
	private Dialog progDialog;
	/**
	 * This instance serves the dialog listeners, and onClick sends each command through it.
	 */
	private CtrlAction ctrlAction;
	
	public CurtainFragment() {
    
	}

	public CurtainFragment(Device device) {
		super(device);
	}
	
	private View parentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.curtain_layout, container, false);
		context = getActivity();
		// initDevice must run before init reads mDevice; the bundle is only read when no Device
		// came through the constructor.
		initDevice(savedInstanceState);
		init();
		return parentView;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(mDevice != null){
			// Saved under "device", the key initDevice reads back when the fragment is recreated.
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
		open = (Button) parentView.findViewById(R.id.curtain_open);
		close= (Button) parentView.findViewById(R.id.curtain_close);
		stop = (Button) parentView.findViewById(R.id.curtain_stop);
		// A null or empty name falls back to the newOutlet string.
		if(mDevice.getName()!=null && !mDevice.getName().equals("")){
			devicename.setText(mDevice.getName());
		}else{
			devicename.setText(context.getString(R.string.newOutlet));
		}
		
		open.setOnClickListener(this);
		close.setOnClickListener(this);
		stop.setOnClickListener(this);
		
		// ctrlAction is created before the dialog listeners that use it, though those listeners
		// still check it for null.
		ctrlAction = new CtrlAction();
		progDialog = MyDialog.getMyDialog(getActivity());
		// Dismissal and cancel both go to ctrlAction.dismissDialog, so closing the dialog either
		// way reaches the control object.
		progDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (ctrlAction != null) {
					ctrlAction.dismissDialog();
				}
			}
		});
		
		progDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (ctrlAction != null) {
					ctrlAction.dismissDialog();
				}
			}
		});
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
	public void onClick(View v) {
		
		// The dialog is shown before the command is built, and mHandler closes it when a matching
		// result arrives.
		MyDialog.show(context, progDialog);
		byte []dcCmd = null;
		// The session id from the app instance goes into every command, together with the device
		// uid, rfKey and rfid.
		int sessionId = IrHostApp.getInstance().getSessionId(getActivity());
		// The third argument picks the action: 1 for open, 0 for close, 6 for stop. A view
		// matching none of them leaves dcCmd null, so nothing is sent.
		if(v == open){
			dcCmd = CmdUtil.getRfCtrlCmd(mDevice.getUid(),sessionId, 1,
					mDevice.getRfKey(), mDevice.getRfid());
		}else if(v == close){
			dcCmd = CmdUtil.getRfCtrlCmd(mDevice.getUid(),sessionId, 0,
					mDevice.getRfKey(), mDevice.getRfid());
		}else if(v == stop){
			dcCmd = CmdUtil.getRfCtrlCmd(mDevice.getUid(),sessionId, 6,
					mDevice.getRfKey(), mDevice.getRfid());
		}
		
		if(dcCmd!=null){
			ctrlAction.control(context, 
						mDevice.getUid(), dcCmd, true, mDevice.getDeviceType());
		}

	}
	private class CtrlAction extends DcControl{

		@Override
		public void dcResult(String ctrlUid, int result) {
			
			// Results for any uid other than the one in DcControl's uid field are ignored.
			if(ctrlUid !=  null && ctrlUid.equals(uid)){
				if (mHandler != null) {
					// Message 1 closes the progress dialog through handleMessage; after that,
					// result 0 shows the success toast and any other code goes to
					// ControlTools.dcErrorToastUtil.
					mHandler.sendEmptyMessage(1);
					if (result == 0) {
						ToastUtil.show(context, mHandler, R.string.success, 0);
					} else {
						ControlTools.dcErrorToastUtil(context, mHandler, ctrlUid, result);
					}
				}
			}
		}
		
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Only what 1 is handled, and it dismisses progDialog.
			if(msg.what == 1){
				MyDialog.dismiss(progDialog);
			}
		}
	};
}
