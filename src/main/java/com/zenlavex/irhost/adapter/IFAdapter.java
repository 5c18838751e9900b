/*
 * Shows a grid of buttons, one for each custom infrared command of one device, plus a trailing
 * "add" cell. A tap on a command either sends it through icControl, which shows a progress dialog
 * until icResult arrives, or hands it off as a "control" broadcast. A tap on "add", or a long
 * press on a command, stores a command in the shared command field and opens custonDialog. The
 * dialog's single and combine choices open an editing activity for that command, and its delete
 * choice runs deletePopup. The command field must therefore be set before the dialog is shown,
 * because every later callback reads it.
 */
package com.zenlavex.irhost.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.zenlavex.irhost.CustonCombineActivity;
import com.zenlavex.irhost.CustonSingleActivity;
import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.control.IcControl;
import com.zenlavex.irhost.dao.CustomInfraredActionDao;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.ui.Custondialog;
import com.zenlavex.irhost.ui.DeletePopup;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CommandUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.PhoneUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.util.List;

/**
 * 设备控制适配器
 */

public class IFAdapter extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener{

	private Context context;
	private int buttonHeight;
	private int textsize;
	private Device device;
	private Dialog progDialog;
	private List<CustomInfrared> customInfrareds;
	protected LayoutInflater mInflater;
	/**
	 * The command that the dialog and delete popup act on. onClick sets it to a new value from
	 * CommandUtil for the add cell, and onLongClick sets it to the pressed item's cmd. Both do
	 * this just before the dialog is shown.
	 */
	private String command;
	/**
	 * The single and combine choices each pass the current device, the shared command and an
	 * "Action" extra of "refush" to their activity.
	 */
	private Custondialog custonDialog = new Custondialog() {

		@Override
		public void onSingle() {//单键
			Intent eintent = new Intent(context, CustonSingleActivity.class);
			eintent.putExtra("device", device);
			eintent.putExtra("command", command);
			eintent.putExtra("Action", "refush");
			context.startActivity(eintent);

		}

		@Override
		public void onCombine() {//组合		
			Intent eintent = new Intent(context, CustonCombineActivity.class);
			eintent.putExtra("device", device);
			eintent.putExtra("command", command);
			eintent.putExtra("Action", "refush");
			context.startActivity(eintent);
		}

		@Override
		public void onDelete() {//删除
			// Only asks for confirmation here; the records are deleted in deletePopup.confirm.
			deletePopup.showPopup(context, R.string.delete_custon_about,
					R.string.confirm, R.string.cancle);
		}
		
	};
	
	static class LableHolder {
		Button bt;
	}
	
	public IFAdapter(Context context, List<CustomInfrared> customInfrareds,Device device) {
		super();
		this.context = context;
		this.customInfrareds = customInfrareds;
		this.device=device;
		buttonHeight = PhoneUtil.dip2px(context, 60);
		textsize = PhoneUtil.dip2px(context, 12);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		progDialog=MyDialog.getMyDialog(context);
	}

	@Override
	public int getCount() {
		// One row more than the list, for the add cell. For example, 3 commands give a count of 4,
		// and position 3 is the add button.
		return customInfrareds.size()+1;
	}
	/**
	 * True only at the index equal to the list size, which is the last row that getCount reports.
	 */
	public boolean is_Add(int position){
		if(position==customInfrareds.size()){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		LableHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.if_item, null);
			holder = new LableHolder();
			holder.bt = (Button) convertView.findViewById(R.id.if_item_bt);
			convertView.setTag(holder);
		}else{
			holder = (LableHolder) convertView.getTag();
		}
		// Rows are recycled, so each branch resets the background, the text and the long-click
		// listener. Without this, the add cell could keep a long-click listener left over from a
		// reused command row.
		if(is_Add(position)){
			holder.bt.setBackgroundResource(R.drawable.icon_voice_up);
			holder.bt.setText("");
			holder.bt.setOnLongClickListener(null);
		}else{
			CustomInfrared c=customInfrareds.get(position);
			holder.bt.setBackgroundResource(R.drawable.crtl_bt_selector);
			holder.bt.setText(c.getName());//设置文字			
			holder.bt.setOnLongClickListener(this);	
		}
		holder.bt.setOnClickListener(this);	
		// The button id is overwritten with the row position so that onClick and onLongClick can
		// use getId() as an index into customInfrareds.
		holder.bt.setId(position);
		return convertView;
	}
	
	
	
	/**
	 * 刷新数据
	 * */
	public void setdate(List<CustomInfrared> mcustomInfrareds){
		// After notifyDataSetChanged, getCount and is_Add follow the size of the new list.
		this.customInfrareds=mcustomInfrareds;
		notifyDataSetChanged();
	}
	@Override
	public void onClick(View arg0) {
		int arg=arg0.getId();
		if(is_Add(arg)){			
			// The add path needs a fresh command before the dialog opens in the mode selected by
			// true.
			command=CommandUtil.getCustomCommand();
			custonDialog.show(context,true);			
		}else{			
			CustomInfrared custon=customInfrareds.get(arg);	
			int tag=custon.getTag();
			// A tag of 0 sends the command directly through irControl. Any other tag sends a
			// "control" broadcast carrying the uid, the deviceIndex, the cmd and toast=true
			// instead.
			if(tag==0){
				irControl(custon.getCmd());				
			}else{
				Intent bintent =new Intent("control");
				bintent.putExtra("uid", device.getUid());
				bintent.putExtra("deviceIndex", device.getDeviceIndex());
				bintent.putExtra("cmd", custon.getCmd());
				bintent.putExtra("toast", true);
				BroadcastUtil.sendBroadcast(context, bintent);
			}
		}
	}
	
	@Override
	public boolean onLongClick(View view) {
		int arg=view.getId();
		// Long clicks are only registered on command rows in getView, so this id is a list index,
		// as long as the list has not changed since the row was bound.
		CustomInfrared custon=customInfrareds.get(arg);
		command=custon.getCmd();		
		custonDialog.show(context,false);	
		// Returning true consumes the long press, so the framework does not deliver onClick on
		// release.
		return true;
	}
	private DeletePopup deletePopup = new DeletePopup() {

		@Override
		public void confirm() {
			// Removes the custom infrared and its actions, both keyed by uid, deviceIndex and
			// command, then broadcasts "refush" so that listeners can reload.
			dismiss();
			CustomInfraredDao cinfraredDao = new CustomInfraredDao(context);
			cinfraredDao.delCustomInfrared(device.getUid(),
					device.getDeviceIndex(), command);
			CustomInfraredActionDao infraredActionDao = new CustomInfraredActionDao(
					context);
			infraredActionDao.delCustomInfraredActions(device.getUid(),
					device.getDeviceIndex(), command);
			Intent intent = new Intent("refush");
			BroadcastUtil.sendBroadcast(context, intent);

		}
	};
	
	IcControl icControl = new IcControl() {

		@Override
		public void icResult(String uid, int dResult) {
			// Results for another device, or with no uid or device, are ignored.
			if(uid == null || device == null || !uid.equals(device.getUid())){
				return;
			}
			if(mHandler != null){
				// Message 40 makes mHandler dismiss the progress dialog that irControl showed.
				mHandler.sendEmptyMessage(40);//结果通知
			}
			// 0 means success and -23 means the code was never learned or matched; every other
			// result goes to ControlTools for its message.
			if(dResult == 0){//操作成功
				ToastUtil.show(context, mHandler, R.string.success_ctrl, Toast.LENGTH_LONG);
			}else if(dResult == -23){//没学习或匹配过
				ToastUtil.show(context, mHandler, R.string.ir_not_learned, Toast.LENGTH_LONG);
			}else{
				ControlTools.dcErrorToastUtil(context, mHandler, uid, dResult);
			}
		}
	};
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(mHandler != null){
				switch (msg.what) {
				case 40:
					MyDialog.dismiss(progDialog);
					break;
				}
			}
		}
	};
	/**
	 * When checkNet returns -1, only a toast is shown and no dialog opens. Otherwise the phone
	 * vibrates, the progress dialog appears and the command is sent; the dialog stays until
	 * icResult posts message 40.
	 */
	public void irControl(String commandType){
		if(NetUtil.checkNet(context) == -1){
			ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
		}else{
			VibratorUtil.setVirbrator(context);
			MyDialog.show(context, progDialog);
			icControl.control(context, device.getUid(), device.getDeviceIndex(),commandType, true);
		}

	}

}
