package com.zenlavex.irhost.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.CreateNewDeviceActivity;
import com.zenlavex.irhost.GatewayActivity;
import com.zenlavex.irhost.adapter.DeviceExpandableAdapter;
import com.zenlavex.irhost.adapter.SwipeAdapter;
import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Icon;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.fragment.DeviceFragment;
import com.zenlavex.irhost.ui.DeletePopup;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.DeviceTool;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.smartcontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Group row of the home list for a gateway or a socket (root of grouplayout). Child 0 is the bottom
 * menu (group_menu: add, edit, delete), child 1 the surface (icon, name, spacer, arrow). A
 * horizontal drag moves the surface left and uncovers the menu. A tap expands or collapses an IR
 * gateway's group and opens a socket's screen; for a socket the arrow slot is its power button.
 */
public class SwipeLayout extends FrameLayout implements View.OnClickListener {

	public enum Status {
		Open, Middle, Close
	}

	private Context context;
	private Device device;
	private ExpandableListView expandableListView;
	private int position;
	private DeviceExpandableAdapter.CrtlHandler crtlhandler;
	private View menu, surface, add;
	private ImageView icon, arrow;
	private TextView name;
	private final int touchSlop;
	private float downX, downY, startX;
	private boolean dragging;
	private final List<SwipeAdapter.SwipeMemory> swipeListeners = new ArrayList<SwipeAdapter.SwipeMemory>();
	private final List<SwipeAdapter.OnLayoutListener> layoutListeners = new ArrayList<SwipeAdapter.OnLayoutListener>();

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void init(Context context, Device device, ExpandableListView expandableListView, int position,
			DeviceExpandableAdapter.CrtlHandler crtlhandler) {
		this.context = context;
		this.expandableListView = expandableListView;
		this.crtlhandler = crtlhandler;
		menu = findViewById(R.id.group_menu);
		surface = getChildAt(1);
		icon = (ImageView) findViewById(R.id.group_icon);
		name = (TextView) findViewById(R.id.group_name);
		arrow = (ImageView) findViewById(R.id.group_arrow);
		add = findViewById(R.id.group_add);
		add.setOnClickListener(this);
		findViewById(R.id.group_edit).setOnClickListener(this);
		findViewById(R.id.group_delete).setOnClickListener(this);
		arrow.setOnClickListener(this);
		setdevice(device, expandableListView.isGroupExpanded(position), position);
	}

	/**
	 * Binds the row to a gateway (type 255) or socket (type -1). A socket's power image shows its
	 * value (1 on); a gateway's arrow shows whether its group is expanded.
	 */
	public void setdevice(Device device, boolean expanded, int position) {
		this.device = device;
		this.position = position;
		String deviceName = device.getName();
		if (deviceName == null || deviceName.length() == 0) {
			deviceName = DeviceTool.getTypeName(context, device.getDeviceType());
		}
		name.setText(deviceName);
		icon.setBackgroundResource(Icon.defaultMap.get(device.getDeviceType()));
		boolean socket = device.getDeviceType() == -1;
		if (socket) {
			arrow.setImageResource(device.getValue() == 1 ? R.drawable.power_on_selector : R.drawable.power_off_selector);
		} else {
			arrow.setImageResource(expanded ? R.drawable.arrow_to_below : R.drawable.arrow_to_right);
		}
		// 插座下没有设备,不能添加
		add.setVisibility(socket ? View.GONE : View.VISIBLE);
		// The adapter moves the row's listeners to the new position after this call; the layout
		// pass that follows applies the menu state remembered for it.
		requestLayout();
	}

	/** 网关上报(di)时图标闪烁 */
	public void showallone() {
		if (icon.getAnimation() == null) {
			AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
			blink.setDuration(500);
			blink.setRepeatMode(Animation.REVERSE);
			blink.setRepeatCount(Animation.INFINITE);
			icon.startAnimation(blink);
		}
	}

	public void stopAlloneAnim() {
		icon.clearAnimation();
	}

	public void addSwipeListener(SwipeAdapter.SwipeMemory listener) {
		swipeListeners.add(listener);
	}

	public void addOnLayoutListener(SwipeAdapter.OnLayoutListener listener) {
		layoutListeners.add(listener);
	}

	public Status getOpenStatus() {
		float x = surface.getTranslationX();
		if (x == 0) {
			return Status.Close;
		}
		return x <= -menu.getWidth() ? Status.Open : Status.Middle;
	}

	/**
	 * Closes the menu when it is open or half open.
	 *
	 * @return true when there was something to close
	 */
	public boolean closeBottomView() {
		if (getOpenStatus() == Status.Close) {
			return false;
		}
		close(true);
		return true;
	}

	public void open(boolean smooth) {
		moveTo(-menu.getWidth(), smooth);
	}

	public void close(boolean smooth) {
		moveTo(0, smooth);
	}

	/**
	 * A smooth move is the user's (drag, tap, Single mode) and is reported to the swipe listeners
	 * when it starts; a jump only restores the remembered state.
	 */
	private void moveTo(float x, boolean smooth) {
		surface.animate().cancel();
		if (!smooth) {
			surface.setTranslationX(x);
			return;
		}
		for (SwipeAdapter.SwipeMemory listener : swipeListeners) {
			if (x == 0) {
				listener.onClose(this);
			} else {
				listener.onOpen(this);
			}
		}
		surface.animate().translationX(x).setDuration(200);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!dragging) {
			for (SwipeAdapter.OnLayoutListener listener : layoutListeners) {
				listener.onLayout(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			startX = surface.getTranslationX();
			dragging = false;
			// A closed row takes its touches itself, but for the arrow, so the menu under it gets none.
			return getOpenStatus() == Status.Close && downX < arrow.getLeft();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			startDrag(ev);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				surface.setTranslationX(Math.max(-menu.getWidth(), Math.min(0, startX + ev.getX() - downX)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				settle();
			} else if (getOpenStatus() != Status.Close) {
				close(true);
			} else {
				tap();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				settle();
			}
			break;
		}
		return true;
	}

	/**
	 * A drag starts on a mainly horizontal move past the touch slop: leftwards on a closed row, either
	 * way on an open one. The list may then not take the gesture for scrolling.
	 */
	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
				&& (dx < 0 || getOpenStatus() != Status.Close)) {
			dragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			if (getOpenStatus() == Status.Close) {
				for (SwipeAdapter.SwipeMemory listener : swipeListeners) {
					listener.onStartOpen(this);
				}
			}
		}
		return dragging;
	}

	/** 松手后菜单露出一半以上则打开,否则关闭 */
	private void settle() {
		dragging = false;
		if (surface.getTranslationX() < -menu.getWidth() / 2f) {
			open(true);
		} else {
			close(true);
		}
	}

	private void tap() {
		if (device.getDeviceType() == -1) {
			Intent intent = new Intent(context, DeviceFragment.class);
			intent.putExtra(DeviceFragment.DEVICE, device);
			context.startActivity(intent);
		} else if (expandableListView.isGroupExpanded(position)) {
			expandableListView.collapseGroup(position);
		} else {
			expandableListView.expandGroup(position);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == arrow) {
			if (device.getDeviceType() == -1) {
				ctrl();
			} else {
				tap();
			}
			return;
		}
		close(true);
		if (v.getId() == R.id.group_add) {
			Intent intent = new Intent(context, CreateNewDeviceActivity.class);
			intent.putExtra("device", device);
			context.startActivity(intent);
		} else if (v.getId() == R.id.group_edit) {
			Intent intent = new Intent(context, GatewayActivity.class);
			intent.putExtra("device", device);
			context.startActivity(intent);
		} else if (v.getId() == R.id.group_delete) {
			deletePopup.showPopup(context, R.string.delete_device_about, R.string.confirm, R.string.cancle);
		}
	}

	/**
	 * 插座开关: asks for the inverse of the current value (1 gives 0, anything else 1); the handler
	 * keeps the current value to flip the row once the gateway answers.
	 */
	private void ctrl() {
		if (NetUtil.checkNet(context) == -1) {
			ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
			return;
		}
		int sessionId = IrHostApp.getInstance().getSessionId(context);
		byte[] dcCmd = CmdUtil.getSocketCtrlCmd(device.getUid(), device.getValue() == 1 ? 0 : 1, sessionId);
		crtlhandler.control(device.getUid(), dcCmd, true, -1, device.getValue());
	}

	/**
	 * Deletes the gateway with its devices, timers and codes from the database, forgets its address,
	 * and has the list reloaded.
	 */
	private DeletePopup deletePopup = new DeletePopup() {
		@Override
		public void confirm() {
			dismiss();
			new GatewayDao(context).delGatewayByUid(device.getUid());
			DeviceTool.deleteDevice(device.getUid());
			BroadcastUtil.sendBroadcast(context, new Intent("refush"));
		}
	};
}
