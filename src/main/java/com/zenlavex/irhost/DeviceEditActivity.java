/*
 * Lets the user rename, re-icon or delete one device, which arrives in the launching intent as a
 * serialized "device" extra. Each change is written through DeviceDao, keyed by the device's uid
 * and index, and is followed by a "refush" broadcast. Renames and deletes also send "rename" and
 * "delete" broadcasts. A rename starts from the name field's finish-composing callback, which
 * posts delayed messages to mHandler. The handler then checks the text with DeviceTool.checkName
 * and saves it only if it differs from the stored name.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.ui.DeletePopup;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.DeviceTool;
import com.zenlavex.irhost.util.InputUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.irhost.view.NameEditText;
import com.zenlavex.smartcontrol.R;

public class DeviceEditActivity extends Activity {
	private Context context;
	protected Dialog progDialog;
	protected NameEditText name_et;
	/**
	 * Set only by back(). Once it is true, onDismissInput stops scheduling saves, so leaving
	 * through the back button does not start a rename.
	 */
	private boolean ISBACK = false;
	/**
	 * The eleven icon slots. seticon maps stored icon types to them out of numeric order; for
	 * example, type 1 highlights icon9.
	 */
	private ImageButton icon1,icon2,icon3,icon4,icon5,icon6,icon7,icon8,icon9,icon10,icon11;
	protected Device device;
	/**
	 * Message code that makes mHandler read the name field and save it if it is valid and changed.
	 */
	protected static final int MODIFY_NAME_WHAT = 3;
	protected static final int DISMISS_DIALOG = 2;
	private DeletePopup deletePopup = new DeletePopup() {
		
		@Override
		public void confirm() {
			// The popup is closed before the record is deleted; finish() runs only after both
			// broadcasts have gone out.
			dismiss();
			
			//删除设备
			DeviceDao deviceDao = new DeviceDao(context);
			deviceDao.delDevice(device.getUid(),device.getDeviceIndex());
			Intent intent = new Intent("refush");
			BroadcastUtil.sendBroadcast(context, intent);
			intent = new Intent("delete");
			BroadcastUtil.sendBroadcast(context, intent);
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceedit_layout);
		context = this;
		// Precondition: the intent must carry a Device under "device", because init dereferences
		// it at once.
		device = (Device) getIntent().getSerializableExtra("device");
		
		init();
	}
	
	private void init(){
		progDialog = MyDialog.getMyDialog(context);
		name_et = (NameEditText) findViewById(R.id.name_et);
		String name = device.getName();
		// A null or empty stored name is shown as the newOutlet string. The device itself keeps
		// its old name until a rename is saved.
		if(name == null || name.equals("")){
			name = getString(R.string.newOutlet);
		}
		
		name_et.setText(name);
		// Puts the cursor after the last character so typing appends to the name.
		name_et.setSelection(name.length());
		name_et.setOnFinishComposingListener(new NameEditText.OnFinishComposingListener() {
			
			@Override
			public void finishComposing() {
				onDismissInput();
			}
		});
		icon1 = (ImageButton) findViewById(R.id.edit_icon1);
		icon2 = (ImageButton) findViewById(R.id.edit_icon2);
		icon3 = (ImageButton) findViewById(R.id.edit_icon3);
		icon4 = (ImageButton) findViewById(R.id.edit_icon4);
		icon5 = (ImageButton) findViewById(R.id.edit_icon5);
		icon6 = (ImageButton) findViewById(R.id.edit_icon6);
		icon7 = (ImageButton) findViewById(R.id.edit_icon7);
		icon8 = (ImageButton) findViewById(R.id.edit_icon8);
		icon9 = (ImageButton) findViewById(R.id.edit_icon9);
		icon10 = (ImageButton) findViewById(R.id.edit_icon10);
		icon11 = (ImageButton) findViewById(R.id.edit_icon11);
		// All slots are cleared first. An icon type of zero or less leaves none highlighted.
		setdefault();
		if(device.geticonType() > 0){
			seticon(device.geticonType());
		}
		
	}
	
	/**
	 * Debounces renames: while a save (code 3) or the 3-second marker (code 5) is still queued, a
	 * new event does nothing. Otherwise it hides the keyboard, schedules the save after 500 ms and
	 * the marker after 3000 ms. Example: two finish events 1 s apart produce one save, because the
	 * marker from the first is still pending. Code 5 has no case in the handler; it only matters
	 * while it sits in the queue.
	 */
	protected void onDismissInput() {
		if (ISBACK) {
			return;
		} else {
			if(mHandler.hasMessages(MODIFY_NAME_WHAT) || mHandler.hasMessages(5)){
				return;
			}
			InputUtil.hideInput(DeviceEditActivity.this);
			//延迟3秒
			mHandler.sendEmptyMessageDelayed(5, 3000);
			mHandler.sendEmptyMessageDelayed(MODIFY_NAME_WHAT, 500);
		}
	}
	
	/**
	 * Created during field initialisation on the UI thread, so messages are handled there and may
	 * touch views. Code 40 closes the progress dialog.
	 */
	Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			if(mHandler == null){
				return;
			}
			
			switch (msg.what) {
			case 40:
				MyDialog.dismiss(progDialog);
				break;
			case MODIFY_NAME_WHAT:
				String newName = name_et.getText().toString();
				String oldName = device.getName();
				// checkName decides whether newName is acceptable. A valid name equal to the old
				// one is ignored, so nothing is written and nothing is broadcast.
				if (DeviceTool.checkName(context, newName, oldName)) {
					if (!newName.equals(oldName)) {
						// 修改设备名称
						VibratorUtil.setVirbrator(context);
						MyDialog.show(context, progDialog);
						DeviceDao deviceDao = new DeviceDao(context);
						deviceDao.updDeviceName(device.getUid(), device.getDeviceIndex(), newName);
						//更新内存中的设备名称
						device.setName(newName);
						MyDialog.dismiss(progDialog);
						ToastUtil.show(context, R.string.modifyOutlet_success, 0);
						//发送广播刷新列表
						Intent intent = new Intent("refush");
						BroadcastUtil.sendBroadcast(context, intent);
						intent = new Intent("rename");
						// The field text is read again here and sent along with the rename
						// broadcast.
						intent.putExtra("name", name_et.getText().toString());
						BroadcastUtil.sendBroadcast(context, intent);
					}
				}
				break;
			}
		};
	};
	
	public void back(View v) {
		ISBACK = true;
		finish();
	}
	
	public void delete(View v) {
		deletePopup.showPopup(context, R.string.delete_device_about, R.string.confirm, R.string.cancle);
	}
	
	  public void chooseicon(View v)
	  {
	    // The tapped button's tag must be a decimal string such as "7". The Integer(String)
	    // constructor throws NumberFormatException otherwise. The highlight is redrawn before the
	    // new type is stored and the list is refreshed.
	    Integer icontype = new Integer((String)v.getTag());
	    setdefault();
	    seticon(icontype.intValue());
	    DeviceDao deviceDao = new DeviceDao(this.context);
	    deviceDao.updDeviceIcon(device.getUid(), device.getDeviceIndex(), icontype);
	    Intent intent = new Intent("refush");
	    BroadcastUtil.sendBroadcast(this.context, intent);
	  }

	  /**
	   * Removes the selection marker from all eleven slots. seticon relies on this so that only
	   * one slot stays marked.
	   */
	  private void setdefault()
	  {
	    this.icon1.setImageBitmap(null);
	    this.icon2.setImageBitmap(null);
	    this.icon3.setImageBitmap(null);
	    this.icon4.setImageBitmap(null);
	    this.icon5.setImageBitmap(null);
	    this.icon6.setImageBitmap(null);
	    this.icon7.setImageBitmap(null);
	    this.icon8.setImageBitmap(null);
	    this.icon9.setImageBitmap(null);
	    this.icon10.setImageBitmap(null);
	    this.icon11.setImageBitmap(null);
	  }

	  /**
	   * Only types 1–9, 11 and 14 have a slot. Any other value, such as 10, leaves every slot
	   * cleared. Example: 14 marks icon6 and 7 marks icon1.
	   */
	  private void seticon(int type)
	  {
	    switch (type)
	    {
	    case 1:
	      this.icon9.setImageResource(R.drawable.bg_icon_seleckted);

	      break;
	    case 2:
	      this.icon2.setImageResource(R.drawable.bg_icon_seleckted);

	      break;
	    case 3:
	      this.icon3.setImageResource(R.drawable.bg_icon_seleckted);

	      break;
	    case 4:
	      this.icon4.setImageResource(R.drawable.bg_icon_seleckted);

	      break;
	    case 5:
	      this.icon5.setImageResource(R.drawable.bg_icon_seleckted);

	      break;
	    case 6:
	      this.icon7.setImageResource(R.drawable.bg_icon_seleckted);

	      break;
	    case 7:
	      this.icon1.setImageResource(R.drawable.bg_icon_seleckted);

	      break;
	    case 8:
	      this.icon8.setImageResource(R.drawable.bg_icon_seleckted);

	      break;
	    case 9:
	      this.icon11.setImageResource(R.drawable.bg_icon_seleckted);

	      break;
	    case 11:
	      this.icon10.setImageResource(R.drawable.bg_icon_seleckted);

	      break;
	    case 14:
	      this.icon6.setImageResource(R.drawable.bg_icon_seleckted);

	      break;
	    default:
	      break;
	    }
	  }
}
