/*
 * Shows one timing entry of a device as a list row: the time as HH:mm:ss, the week days and the
 * command name. Dragging left slides in an edit/delete menu. A short tap, or the edit button,
 * opens AddTimingActivity for this timing. Delete asks for confirmation, shows a progress dialog
 * and sends a table-modify command through tmControl. tmResult then closes the dialog via handler
 * message 40 and, for this timing's uid, removes the entry locally and broadcasts "refush", or
 * shows an error toast. The flags ANIM_IS_OK and MENU_ISOPEN are shared by the touch handling, the
 * animations, the clicks and the handler.
 */
package com.zenlavex.irhost.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.AddTimingActivity;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Timing;
import com.zenlavex.irhost.control.TmControl;
import com.zenlavex.irhost.core.TableManager;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.dao.TimingDao;
import com.zenlavex.irhost.ui.DeletePopup;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CommandUtil;
import com.zenlavex.irhost.util.TableUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.util.WeekUtil;
import com.zenlavex.smartcontrol.R;

import java.io.UnsupportedEncodingException;

//定时的layout

public class TimingLayout extends LinearLayout implements View.OnClickListener {
	private Context context;
	private Dialog progDialog;
	/**
	 * Posted 500 ms after a slide animation starts, so the state changes only once the animation
	 * ends.
	 */
	private final int CLOSE_MENU = 100;
	private final int OPEN_MENU = 101;
	/**
	 * False while a slide animation runs; open_menu and close_menu do nothing until the handler
	 * sets it back to true.
	 */
	private boolean ANIM_IS_OK = true;
	private boolean MENU_ISOPEN = false;
	private LinearLayout child_menu;
	private Button edit, delete;
	private TextView timingTime;
	private TextView timingWeek;
	private TextView timingAction;
	private Handler handler;
	private Timing timing;
	private Device device;
	private float eventX, eventY;
	/**
	 * Table name looked up once from TableUtil and used by every delete command this class builds.
	 */
	private static final String TABLENAME = TableUtil
			.getTableNameByTableNo(3);
	private DeletePopup deletePopup;

	public TimingLayout(Context context, Timing timing, Device device) {
		super(context);
		this.context = context;
		this.timing = timing;
		this.device = device;
		this.progDialog = MyDialog.getMyDialog(context);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == CLOSE_MENU) {
					// The menu is hidden only after the close animation, so it stays visible while
					// it slides out.
					child_menu.setVisibility(View.GONE);
					ANIM_IS_OK = true;
					MENU_ISOPEN = false;
				} else if (msg.what == OPEN_MENU) {
					ANIM_IS_OK = true;
					MENU_ISOPEN = true;
				}
				// 关闭加载框
				else if (msg.what == 40) {
					MyDialog.dismiss(progDialog);

				}
			};
		};

		View myView = LayoutInflater.from(context).inflate(
				R.layout.timing_item, null);
		this.addView(myView);
		timingTime = (TextView) findViewById(R.id.time_tv);
		timingWeek = (TextView) findViewById(R.id.week_tv);
		timingAction = (TextView) findViewById(R.id.onOff_tv);
		edit = (Button) findViewById(R.id.timing_edit);
		delete = (Button) findViewById(R.id.timing_delete);
		child_menu = (LinearLayout) findViewById(R.id.timing_menu);
		edit.setOnClickListener(this);
		delete.setOnClickListener(this);

		// setTiming reads device.getUid(), so device must not be null when this row is built.
		setTiming(timing);
	}

	// 触屏事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean response = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			eventX = event.getX();
			eventY = event.getY();
			// Any new touch starts closing a menu that is open.
			if (MENU_ISOPEN) {
				close_menu();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a leftward drag of more than 30 px opens the menu. Example: down at x=200 and
			// move to x=160 gives 40, so the menu opens; a rightward drag never opens it.
			if (eventX - event.getX() > 30.0) {
				open_menu();
				break;
			}
			response = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			int dx = (int) Math.abs(eventX - event.getX());
			int dy = (int) Math.abs(eventY - event.getY());
			// CANCEL shares the distance code, but only an UP with a closed menu counts as a tap.
			// Example: dx=5 and dy=3 opens the editor.
			if (MENU_ISOPEN == false
					&& event.getAction() == MotionEvent.ACTION_UP) {
				if (dx < 20 && dy < 20) {
					Intent intent = new Intent(context, AddTimingActivity.class);
					intent.putExtra("device", device);
					intent.putExtra("timing", timing);
					intent.putExtra("action", timingAction.getText().toString());
					context.startActivity(intent);
				}
			}
			response = super.onTouchEvent(event);
			break;
		default:
			response = super.onTouchEvent(event);
			break;
		}
		return response;
	}

	public void setTiming(Timing timing) {
		this.timing = timing;
		String time = getTimeText(timing);
		String week = WeekUtil.getWeeks(context, timing.getWeek());
		String action = CommandUtil.getCommandName(context,
				device.getUid(), device.getDeviceIndex(), timing.getCommand());

		timingTime.setText(time);
		timingWeek.setText(week);
		timingAction.setText(action);

	}

	/**
	 * Each of hour, minute and second is padded to two digits; for example 7, 5 and 30 give
	 * "07:05:30".
	 */
	private String getTimeText(Timing timingInfo) {

		StringBuilder s = new StringBuilder();
		if (timing.getHour() < 10) {
			s.append("0" + timing.getHour());
		} else {
			s.append(timing.getHour());
		}
		s.append(":");
		if (timing.getMinute() < 10) {
			s.append("0" + timing.getMinute());
		} else {
			s.append(timing.getMinute());
		}
		s.append(":");
		if (timing.getSecond() < 10) {
			s.append("0" + timing.getSecond());
		} else {
			s.append(timing.getSecond());
		}
		return s.toString();
	}

	private void open_menu() {
		if (MENU_ISOPEN == false && ANIM_IS_OK == true) {
			ANIM_IS_OK = false;
			child_menu.setVisibility(View.VISIBLE);
			// Slides the menu in from 400 px to the right to 10 px left of its place over 500 ms,
			// matching the OPEN_MENU delay.
			TranslateAnimation animation_translate1 = new TranslateAnimation(
					400, -10, 0, 0);
			animation_translate1.setDuration(500);
			child_menu.startAnimation(animation_translate1);
			handler.sendEmptyMessageDelayed(OPEN_MENU, 500);

		}
	}

	private void close_menu() {
		if (MENU_ISOPEN == true && ANIM_IS_OK == true) {
			ANIM_IS_OK = false;
			TranslateAnimation animation_translate1 = new TranslateAnimation(0,
					400, 0, 0);
			animation_translate1.setDuration(500);
			child_menu.startAnimation(animation_translate1);
			handler.sendEmptyMessageDelayed(CLOSE_MENU, 500);

		}
	}

	@Override
	public void onClick(View v) {
		// Any click hides the menu at once, without animation, and resets both flags.
		child_menu.setVisibility(View.GONE);
		ANIM_IS_OK = true;
		MENU_ISOPEN = false;
		if (v == edit) {
			Intent intent = new Intent(context, AddTimingActivity.class);
			intent.putExtra("device", device);
			intent.putExtra("timing", timing);
			// 先获取命令名称
			if (device != null && timing != null) {
				String action = CommandUtil.getCommandName(context,
						device.getUid(), device.getDeviceIndex(),
						timing.getCommand());

				intent.putExtra("action", action);
			}
			context.startActivity(intent);
		} else if (v == delete) {
			deletePopup = new DeletePopup() {
				public void confirm() {
					deletePopup.dismiss();
					try {
						VibratorUtil.setVirbrator(context);
						// The dialog shown here stays up until tmResult posts message 40.
						MyDialog.show(context, progDialog);
						TableManager tableManager = new TableManager();
						byte[] msg = tableManager.getModifyTableCmd(
								2, timing, TABLENAME);
						tmControl.modify(context, device.getUid(), msg, true);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						ToastUtil.show(context, R.string.operationFailed,
								Toast.LENGTH_LONG);
					}
				};
			};
			deletePopup.showPopup(context, R.string.delete_timing_about,
					R.string.confirm, R.string.cancle);
		}
	}

	/**
	 * Receives the result of the delete command.
	 */
	private TmControl tmControl = new TmControl() {
		public void tmResult(String uid, int result) {
			// The dialog is dismissed for every result, before the uid check.
			handler.sendEmptyMessage(40);
			// Results whose uid does not match this row's timing are ignored apart from dismissing
			// the dialog.
			if (timing != null && uid != null && uid.length() > 0
					&& uid.equals(timing.getUid())) {
				TimingDao timingDao = new TimingDao(context);
				if (result == 0) {
					timingDao.delTimingByUid(timing.getUid(),
							timing.getTimingNo());
					ToastUtil.show(context, handler,
							R.string.deleteTimingSuccess, Toast.LENGTH_LONG);
					Intent intent = new Intent("refush");
					BroadcastUtil.sendBroadcast(context, intent);
				} else if (result == 250) {
					timingDao.delTimingByUid(timing.getUid(),
							timing.getTimingNo());
					ToastUtil.show(context, handler,
							R.string.deleteTimingSuccess, Toast.LENGTH_LONG);
					Intent intent = new Intent("refush");
					BroadcastUtil.sendBroadcast(context, intent);
				} else if (result == -19
						|| result == -13
						|| result == -12) {
					GatewayDao gatewayDao = new GatewayDao(context);
					int status = gatewayDao.queryStatusByUid(uid);
					if (status == 2) {// 不在线
						ToastUtil.show(context, handler, R.string.offline,
								Toast.LENGTH_LONG);
					} else {// 在线或者状态未知
						ToastUtil.show(context, handler,
								R.string.timeout, Toast.LENGTH_LONG);
					}
				} else {
					GatewayDao gatewayDao = new GatewayDao(context);
					int status = gatewayDao.queryStatusByUid(uid);
					if (status == 2) {// 不在线
						ToastUtil.show(context, handler, R.string.offline,
								Toast.LENGTH_LONG);
					} else {
						// Any other code is shown after the failure text in brackets; for example,
						// result 5 gives "...[5]".
						String resultInfo = context
								.getString(R.string.operationFailed) + "["
								+ result + "]";
						ToastUtil.show(context, handler, resultInfo,
								Toast.LENGTH_LONG);
					}
				}
			}
		};
	};
}
