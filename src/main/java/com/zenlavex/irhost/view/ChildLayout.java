/*
 * Shows one device as a list row with a name, an icon and an action button, plus an edit/delete
 * menu that slides in when the row is dragged left. onTouchEvent decides whether a gesture opens
 * the menu, closes it, or counts as a tap that opens the device screen. open_menu and close_menu
 * start a 500 ms slide and post a delayed message to handler. That message then sets MENU_ISOPEN
 * and ANIM_IS_OK and notifies the ChildMenuListener. The action button calls ctrl, which shows
 * progDialog and sends either an RF command through a CtrlAction created on first use or an IR
 * command through icControl. Their result callbacks post to mHandler to dismiss the dialog.
 */
package com.zenlavex.irhost.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.DeviceEditActivity;
import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Icon;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.control.DcControl;
import com.zenlavex.irhost.control.IcControl;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.data.CommandCache;
import com.zenlavex.irhost.fragment.DeviceFragment;
import com.zenlavex.irhost.ui.DeletePopup;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.DeviceTool;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.smartcontrol.R;

public class ChildLayout extends LinearLayout implements View.OnClickListener {
	private LinearLayout child_menu;//定义子菜单按钮
	private Button edit, delete;
	private TextView name;
	private ImageView icon, bt;
	/**
	 * Position of the last ACTION_DOWN. Later move and up positions are compared with it to tell a
	 * leftward swipe from a tap.
	 */
	private float eventX, eventY;
	private Context context;
	private Device device;
	/**
	 * False while a slide animation runs. open_menu and close_menu refuse to start another slide
	 * until the delayed handler message sets it back to true.
	 */
	private boolean ANIM_IS_OK = true;
	/**
	 * Becomes true only when the open animation has finished. It is cleared by the CLOSE_MENU
	 * message and by onClick.
	 */
	private boolean MENU_ISOPEN = false;
	private final int CLOSE_MENU = 100;
	private final int OPEN_MENU = 101;
	/**
	 * Flipped at the start of every ctrl call, so successive presses alternate between two command
	 * variants. Because it starts true, the first press uses the false branch, which for RF types
	 * passes 0.
	 */
	private boolean CRTL = true;
	private CtrlAction ctrlAction;
	/**
	 * Handles IR control results only for this row's device uid. Each matching result first posts
	 * 40 to mHandler to dismiss the progress dialog. It then shows a success toast for 0, the
	 * not-learned toast for -23, or the mapped error toast for any other code.
	 */
	IcControl icControl = new IcControl() {

		@Override
		public void icResult(String uid, int resault) {
			if (uid == null) {
				return;
			}

			if (device != null &&
					uid.equals(device.getUid())) {
				if (mHandler != null ){
					mHandler.sendEmptyMessage(40);
				}
				if (resault ==  0) {
					ToastUtil.show(context, mHandler, R.string.success_ctrl, Toast.LENGTH_LONG);
				}else if(resault == -23){
					ToastUtil.show(context, mHandler, R.string.ir_not_learned, Toast.LENGTH_LONG);
				}else {
					ControlTools.dcErrorToastUtil(context,mHandler,uid, resault); 
				}
				
			}
		}
	};
	
	private Dialog progDialog ;
	

	/**
	 * The messages arrive 500 ms after a slide starts, matching the animation duration, so the
	 * flags change and the listener is told only once the slide has finished.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CLOSE_MENU) {
				child_menu.setVisibility(View.GONE);
				ANIM_IS_OK = true;
				MENU_ISOPEN = false;
				callBack(false);
			} else if (msg.what == OPEN_MENU) {
				ANIM_IS_OK = true;
				MENU_ISOPEN = true;
				callBack(true);
			}

		};
	};
	
	public ChildLayout(Context context, final Device device) {
		super(context);
		this.context = context;
		this.device = device;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent and added as the only child, so the findViewById calls on this
		// layout below reach the same views.
		View myView = inflater.inflate(R.layout.childlayout, null);
		addView(myView);
		name = (TextView) myView.findViewById(R.id.child_name);
		icon = (ImageView) myView.findViewById(R.id.child_icon);
		bt = (ImageView) myView.findViewById(R.id.child_action);
		edit = (Button) findViewById(R.id.child_edit);
		delete = (Button) findViewById(R.id.child_delete);
		child_menu = (LinearLayout) findViewById(R.id.child_menu);
		bt.setOnClickListener(this);
		delete.setOnClickListener(this);
		edit.setOnClickListener(this);
		delete.setOnClickListener(this);
		
		// Each row owns its own progress dialog. Dismissing or cancelling it calls
		// ctrlAction.dismissDialog, but only once an RF control has created ctrlAction.
		progDialog = MyDialog.getMyDialog(context);
		progDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				if( ctrlAction != null ){
					ctrlAction.dismissDialog();
				}
			}
		});
		progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				if( ctrlAction != null ){
					ctrlAction.dismissDialog();
				}
			}
		});
		
		// Must run after the views are looked up, because setdevice writes the name and icons into
		// them.
		setdevice(device);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view. A down
		// while the menu is open begins the close slide.
		case MotionEvent.ACTION_DOWN:
			eventX = event.getX();
			eventY = event.getY();
			if (MENU_ISOPEN) {
				close_menu();// 关闭菜单
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// A leftward drag of more than 30 px opens the menu. For example, down at x=200 and a
			// move to x=165 gives 35 and opens it, while a rightward drag gives a negative value
			// and never does.
			if ((eventX - event.getX()) > 30) {
				open_menu();// 开启菜单
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			// A release within 20 px on both axes counts as a tap. A cancelled gesture never opens
			// the device screen.
			int disX = (int) Math.abs(eventX - event.getX());
			int disY = (int) Math.abs(eventY - event.getY());
			// MENU_ISOPEN only turns false when the delayed close message arrives. A quick tap
			// that closes the menu therefore does not also open the device screen, unless the
			// release comes after the 500 ms close delay.
			if (!MENU_ISOPEN) {
				if (disX < 20 && disY < 20) {// 允许有稍微的偏移,将TOUCHMOVE当做点击事件，进入操作界面
					Intent intent = new Intent(context, DeviceFragment.class);
	                intent.putExtra("device", device);
					context.startActivity(intent);
				}
			}

		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置当前设备信息
	 * 
	 * @param device
	 */
	public void setdevice(Device device) {
		this.device = device;
		// A null or empty name is replaced with the name of the device type and written back into
		// the passed Device, so the caller's object is changed too.
		if (device.getName() == null || device.getName().length() == 0) {
			device.setName(DeviceTool.getTypeName(context,
					device.getDeviceType()));
		}
		name.setText(device.getName());
		setIcon(device.geticonType(), device.getDeviceType());
		// This is the only place in the class that sets the action button image, so it shows
		// power-off whatever commands are sent.
		bt.setBackgroundResource(R.drawable.icon_power_off);
	}
	
	/**
	 * 设置图标样式
	 * @param iconType
	 * @param deviceType
	 */
	private void setIcon(int iconType, int deviceType) {
		// iconType 0 selects the default image for the device type; any other value is looked up
		// in the custom map. The key must be present in the chosen map, because the result is
		// unboxed directly.
		if (iconType == 0) {
			icon.setBackgroundResource(Icon.defaultMap.get(deviceType)
					.intValue());
		} else {
			icon.setBackgroundResource(Icon.customMap.get(device.geticonType())
					.intValue());	
		}
	}
	
	/**
	 * 打开menu
	 */
	private void open_menu() {
		// Only starts when the menu is closed and no slide is running, so the many ACTION_MOVE
		// events of one swipe start the animation once.
		if (!MENU_ISOPEN && ANIM_IS_OK) {
			ANIM_IS_OK = false;
			child_menu.setVisibility(LinearLayout.VISIBLE);
			// Slides the menu in from 400 px right of its place to 10 px left of it, over 500 ms.
			TranslateAnimation animation_translate1 = new TranslateAnimation(
					400, -10, 0, 0);
			animation_translate1.setDuration(500);
			child_menu.startAnimation(animation_translate1);
			handler.sendEmptyMessageDelayed(OPEN_MENU, 500);
		}
	}
	
	/**
	 * 关闭menu
	 */
	private void close_menu() {
		if (MENU_ISOPEN && ANIM_IS_OK) {
			ANIM_IS_OK = false;
			// Slides the menu 400 px to the right. It stays VISIBLE until the delayed CLOSE_MENU
			// sets it to GONE at the end of the 500 ms animation.
			TranslateAnimation animation_translate1 = new TranslateAnimation(0,
					400, 0, 0);
			animation_translate1.setDuration(500);
			child_menu.startAnimation(animation_translate1);
			handler.sendEmptyMessageDelayed(CLOSE_MENU, 500);
		}
	}

	/**
     * 强制关闭menu
     */
    public void forceCloseMenu() {
        // Removing a pending OPEN_MENU keeps an unfinished open from reopening the menu
        // afterwards. CLOSE_MENU is applied without checking the flags, so it hides the menu,
        // resets both flags and calls the listener even when the menu was already closed.
        handler.removeMessages(OPEN_MENU);
        handler.sendEmptyMessageDelayed(CLOSE_MENU, 0);
    }
	
	@Override
	public void onClick(View v) {
		// 菜单全部归位
		child_menu.setVisibility(View.GONE);
		// A button click resets the menu instantly, with no animation and no ChildMenuListener
		// callback.
		ANIM_IS_OK = true;
		MENU_ISOPEN = false;
		if (v == bt) {// 控制按钮
			// When checkNet returns -1, only a toast is shown and no command is sent.
			if (NetUtil.checkNet(context) == -1) {
				ToastUtil.show(context, R.string.net_not_connect,
						Toast.LENGTH_LONG);
			} else {
				ctrl();
			}
		} else if (v == edit) {// 修改按钮
			Intent intent = new Intent(context, DeviceEditActivity.class);
			intent.putExtra("device", device);
			context.startActivity(intent);
		} else if (v == delete) {
            deletePopup.showPopup(context, R.string.delete_device_about, R.string.confirm, R.string.cancle);
		}
	}
	
	/**
	 * 删除设备确认弹窗
	 */
	private DeletePopup deletePopup = new DeletePopup() {

		@Override
		public void confirm() {
			dismiss();
			DeviceDao deviceDao = new DeviceDao(context);
			deviceDao.delDevice(device.getUid(), device.getDeviceIndex());
			Intent intent = new Intent("refush");
			BroadcastUtil.sendBroadcast(context, intent);
		}
	};

	/**
	 * 控制
	 */
	private void ctrl() {
		
		CRTL = !CRTL;
		// Types 1, 8 and 22 take the RF command builder path using the device's RF key and id.
		// Every other type falls to the default branch.
		switch (device.getDeviceType()) {
		case 1:
		case 8:
		case 22:
			int sessionId = IrHostApp.getInstance().getSessionId(context);
			byte[] sendValues = null;
			// The two branches differ only in the third argument: 1 when CRTL is true, 0
			// otherwise.
			if (CRTL) {
				sendValues = CmdUtil.getRfCtrlCmd(device.getUid(), sessionId,
						1, device.getRfKey(), device.getRfid());
			} else {
				sendValues = CmdUtil.getRfCtrlCmd(device.getUid(), sessionId,
						0, device.getRfKey(), device.getRfid());
			}

			// A null command sends nothing and shows no dialog.
			if (sendValues != null) {
				MyDialog.show(context, progDialog);
				// Created on first use and then reused, so the dialog listeners set in the
				// constructor reach the instance doing the control.
				if (ctrlAction == null) {
					ctrlAction = new CtrlAction();
				}
				ctrlAction.control(context, device.getUid(), sendValues, true,
						device.getDeviceType());
			}
			break;
		default:// 红外遥控器
			String command = null;
			// Each listed type maps to one fixed command string, whatever CRTL is; only type 5
			// depends on CRTL.
			if (device.getDeviceType() == 21) {
				command = "350004";
			} else if (device.getDeviceType() == 20) {
				command = "360008";
			} else if (device.getDeviceType() == 6) {
				command = "310110";
			} else if (device.getDeviceType() == 17) {
				command = "340001";
			} else if (device.getDeviceType() == 18) {
				command = "310210";
			} else if (device.getDeviceType() == 19) {
				command = "330111";
			} else if (device.getDeviceType() == 5) {
				// With standard flag 0, CRTL picks one of two fixed strings. Otherwise the true
				// branch uses the command cached for this uid and index and falls back to a fixed
				// default when nothing is cached.
				if( device.getStandardIRFlag() == 0 ){
					if( CRTL ){
						command = "311004";
					} else {
						command = "311011";
					}
				}else {
					if( CRTL ){
						command = CommandCache.getCommand(context, device.getUid(), device.getDeviceIndex());
						if( command == null || command.equals("") ) command = "" + "2200023";//若无缓存记录,使用默认命令
					}else {
						command = "" + "2100023";
					}
				}
			}else if (device.getDeviceType() == 16) {
				// 不处理
			}
			// Types with no mapping, including 16, leave command null and return before the dialog
			// is shown.
			if (command == null || command.equals("")) {
				return;
			}
			MyDialog.show(context, progDialog);
			icControl.control(context, device.getUid(), device.getDeviceIndex(),
					command, true);
			break;
		}
	}

	/**
	 * Handles RF control results; those whose uid differs from the inherited uid field are
	 * ignored. Nothing happens at all, not even the toast, while mHandler is null.
	 */
	private class CtrlAction extends DcControl {

		@Override
		public void dcResult(String uid, int resault) {
			if (uid == null) {
				return;
			}
			if (uid.equals(this.uid)) {
				if( mHandler != null ){
					mHandler.sendEmptyMessage(1);
					if (resault == 0) {
						ToastUtil.show(context, mHandler,R.string.success_ctrl, Toast.LENGTH_SHORT);
					}else{
						ControlTools.dcErrorToastUtil(context, mHandler, uid, resault);
					}
				}
			}
		}

	}
	
	/**
	 * 判断子菜单是否打开
	 * 
	 */
	public boolean isMenuOpen(){
		return MENU_ISOPEN;
	}
	
	/**
	 * Reports menu changes only when both a listener and a device are set, passing the device's
	 * uid and index.
	 */
	private void callBack(boolean isOpen) {
		if (mChildMenuListener != null && device != null) {
			String uid = device.getUid();
			int deviceIndex = device.getDeviceIndex();
			if (isOpen) {
				mChildMenuListener.onChildMenuOpen(uid, deviceIndex);
				
			}else {
				mChildMenuListener.onChildMenuClose(uid, deviceIndex);
			}
			
		}
	}
	private ChildMenuListener mChildMenuListener;
	
	public void setChildMenuListener(ChildMenuListener childMenuListener) {
		mChildMenuListener = childMenuListener;
	}
	
	public interface ChildMenuListener{
		public void onChildMenuOpen(String uid,int deviceIndex);
		public void onChildMenuClose(String uid, int deviceIndex);
	}



	/**
	 * Dismisses progDialog on what 1 from CtrlAction or 40 from icControl. It is also handed to
	 * ToastUtil and ControlTools along with the result toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://dc
			case 40://ic
				MyDialog.dismiss(progDialog);
				break;

			}
		}
	};
}
