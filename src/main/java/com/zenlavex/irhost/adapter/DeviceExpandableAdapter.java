/*
 * Builds a two-level device list: socket devices come first as groups with no children, and IR
 * devices follow with their matching devices as children. Group rows are SwipeLayouts and child
 * rows are ChildLayouts, and the adapter listens for child menu events. childArray is kept
 * index-aligned with groupArray, so group i's children are always childArray.get(i). Status
 * updates find a group by uid and set its value. ShowAllone marks one uid for an animation, and a
 * delayed handler message clears that mark.
 */
package com.zenlavex.irhost.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.view.ChildLayout;
import com.zenlavex.irhost.view.SwipeLayout;
import com.zenlavex.smartcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceExpandableAdapter extends SwipeAdapter implements
		ChildLayout.ChildMenuListener {
	private static final String TAG = "DeviceExpandableAdapter";

	/**
	 * Message code the handler uses to end the animation.
	 */
	private static final int WHAT_ANIM_FINISH = 0;

	// 延迟关闭动画时间
	private static final int TIME_ANIM_FINISH = 10000;

	private Context context;
	/** 父布局容器 */
	private List<Device> groupArray;
	/** 子布局容器 */
	private List<List<Device>> childArray;
	private CrtlHandler crtlhandler;
	private ExpandableListView expandableListView;
	/**
	 * Uid whose group row plays the animation; null means no row animates.
	 */
	private String mAnimUid;
	/** 记录加载菜单的条目uid */
	private String openedMenuUid = "";
    /** 记录加载子菜单的条目uid */
	private String  openedChildMenu="";
	
	/**
	 * Null lists are treated as empty; groups are socket devices, then IR devices, in list order.
	 */
	public DeviceExpandableAdapter(Context context,
			ExpandableListView expandableListView,
			List<Device> socketDevices, List<Device> irDevices,
			List<Device>devices, CrtlHandler crtlhandler) {
		super();
		this.context = context;
		this.expandableListView=expandableListView;
		this.crtlhandler=crtlhandler;
		groupArray = new ArrayList<Device>();
		if (socketDevices!=null) {
			groupArray.addAll(socketDevices);			
		}
		if (irDevices!=null) {
			groupArray.addAll(irDevices);		
		}
		childArray=new ArrayList<List<Device>>();
		int socketSize=0;
		if (socketDevices!=null) {
			socketSize=socketDevices.size();
		}
		int irSize=0;
		if (irDevices!=null) {
			irSize=irDevices.size();
		}
		// One empty child list per socket device keeps child indexes aligned with the groups.
		for (int x = 0; x < socketSize; x++) {
			List<Device> device=new ArrayList<Device>();
			childArray.add(device);
		}
		int deviceSize=0;
		if (devices!=null) {
			deviceSize=devices.size();
		}
		// Example: IR devices A(uid u1) and B(uid u2) with devices x(u1), y(u2), z(u1) give A the
		// children [x, z] and B the child [y]; devices matching no IR uid are dropped.
		for (int j = 0; j < irSize; j++) {
			Device allone=irDevices.get(j);
			List<Device> childdevice=new ArrayList<Device>();
			for (int k = 0; k < deviceSize; k++) {
				Device device=devices.get(k);
				if (device.getUid().equals(allone.getUid())) {
					childdevice.add(device);					
				}
			}
			childArray.add(childdevice);
		}
	}
	/**
	 * Rebuilds the groups and children the same way the constructor does, but every list must be
	 * non-null.
	 */
	public void setdate(List<Device> socketDevices,List<Device> irDevices,List<Device>devices){
		groupArray=new ArrayList<Device>();
		groupArray.addAll(socketDevices);
		groupArray.addAll(irDevices);
		childArray=new ArrayList<List<Device>>();
		int socketSize=socketDevices.size();
		int irSize=irDevices.size();
		for (int x = 0; x < socketSize; x++) {
			List<Device> device=new ArrayList<Device>();
			childArray.add(device);
		}
		for (int j = 0; j < irSize; j++) {
			Device allone=irDevices.get(j);
			List<Device> childdevice=new ArrayList<Device>();
			for (int k = 0; k < devices.size(); k++) {
				Device device=devices.get(k);
				if (device.getUid().equals(allone.getUid())) {
					childdevice.add(device);					
				}
			}
			childArray.add(childdevice);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Expands each group index from 0 up to the group count, using the list view passed to the
	 * constructor.
	 */
	public void expandAllGroup() {
		int size=groupArray.size();
		for (int x = 0; x < size; x++) {
			expandableListView.expandGroup(x);
		}
	}
	
	/***************************************** 子 布 局 start ************************************************/
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childArray.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions and hasStableIds is false, so views are rebound by position.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childArray.get(groupPosition).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled ChildLayout gets the new device; the listener is set again on each bind.
		Device device=(Device) getChild(groupPosition, childPosition);
		if (convertView==null) {
			convertView=new ChildLayout(context, device);
		}else {
			((ChildLayout)convertView).setdevice(device);
		}
		((ChildLayout)convertView).setChildMenuListener(this);
		// A row whose menu is not open is force-closed, so any partly swiped state from recycling
		// is reset.
		if (!((ChildLayout)convertView).isMenuOpen()) {
			((ChildLayout)convertView).forceCloseMenu();
		}
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Children are not selectable, so taps are handled inside ChildLayout.
		return false;
	}
	
	/***************************************** 子 布 局 end ************************************************/
	
	/***************************************** 父 布 局 start ************************************************/

	@Override
	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
		SwipeLayout swipeLayout;
		ValueBox holder;
		Device device=(Device) getGroup(position);
		// The same id serves as both the view id and the tag key for the ValueBox.
		int swipeResourceId = getSwipeLayoutResourceId(position);

		// A new row gets its SwipeLayout initialised and a ValueBox that holds the position, swipe
		// memory and layout listener; a recycled row updates those positions instead, so its
		// listeners act on the new group.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.grouplayout, null);
			swipeLayout=(SwipeLayout) convertView.findViewById(R.id.swipe);
			swipeLayout.init(context, device, expandableListView, position, crtlhandler);
			if (swipeLayout!=null) {
				OnLayoutListener onLayoutListener = new OnLayoutListener(position);
				SwipeMemory swipeMemory = new SwipeMemory(position);
				swipeLayout.addSwipeListener(swipeMemory);
				swipeLayout.addOnLayoutListener(onLayoutListener);
				swipeLayout.setTag(swipeResourceId,new ValueBox(position,swipeMemory, onLayoutListener));
			}
		}else {
			((SwipeLayout)convertView).setdevice(device, isExpanded, position);
			swipeLayout=(SwipeLayout) convertView.findViewById(swipeResourceId);
			if(swipeLayout!=null) {
				holder = (ValueBox)swipeLayout.getTag(swipeResourceId);
				holder.swipeMemory.setPosition(position);
				holder.onLayoutListener.setPosition(position);
				holder.position = position;
			}
		}
		// Runs on every bind, so the arrow is visible no matter what the row showed before.
		showArrowIcon(swipeLayout);
       // Animates only when the uid matches mAnimUid and obtainProduct returns a positive value
       // for the model; otherwise any running animation is stopped so recycled rows do not keep
       // it.
       if ((mAnimUid != null) && (device.getUid().equals(mAnimUid))&&(AppTool.obtainProduct(device.getModel())>0)) {
    	 	((SwipeLayout)convertView).showallone();
    	 	LogUtil.i(TAG, "getGroupView()-device:" + device);
		} else {
			((SwipeLayout)convertView).stopAlloneAnim();
    	 	LogUtil.d(TAG, "getGroupView()-device:" + device);
		}
       
		return convertView;
	}

	/***************************************** 父 布 局 end ************************************************/

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v=LayoutInflater.from(context).inflate(R.layout.grouplayout, null);
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
     /**
      * Marks the uid and redraws, then replaces any pending end message with a new one 10000 ms
      * later, so repeated calls restart the countdown.
      */
     public void ShowAllone(String uid) {
		
		mAnimUid=uid;
		notifyDataSetChanged();
		
		mHandler.removeMessages(WHAT_ANIM_FINISH);
		Message msg=mHandler.obtainMessage(WHAT_ANIM_FINISH);
		mHandler.sendMessageDelayed(msg, TIME_ANIM_FINISH);
	}
	
	/**
	 * Clears the mark without redrawing; rows keep animating until the next refresh.
	 */
	public void CloseAllone() {
		mAnimUid=null;
	}

	
	
	public void changeSocketStaute(String sfUid, int sfStatus) {
		refreshStatus(sfUid, sfStatus);
	}

	public void strlsuccess(String ctrlUid, int curStatus) {
		refreshStatus(ctrlUid, curStatus);
	}

	/**
	 * Updates only the first group whose uid matches; children are not searched, and with no match
	 * nothing is redrawn.
	 */
	private void refreshStatus(String uid, int status) {
		int size = groupArray.size();
		for (int x = 0; x < size; x++) {
			Device device = groupArray.get(x);
			if (device.getUid().equals(uid)) {
				device.setValue(status);
				notifyDataSetChanged();
				break;
			}
		}
	}

	 /**
	  * Resets the recorded uid to an empty string and redraws the list.
	  */
	 public void closeAllMenu() {
			LogUtil.d(TAG, "closeAllMenu()-openedMenuUid:" + openedMenuUid);
			if (openedMenuUid != null) {
				openedMenuUid = "";
				notifyDataSetChanged();
			}
		}

	@Override
	public void onChildMenuOpen(String deviceName, int child) {
		openedChildMenu=deviceName+child;
		openedMenuUid = "";
		notifyDataSetChanged();
	}

	@Override
	public void onChildMenuClose(String deviceName, int child) {
		openedChildMenu = "";
		openedMenuUid = "";
	}


	public static boolean isMenuOpen() {
		return false;
	 }
	
	/**
	 * item 子菜单显示，则关闭显示，并返回true
	 * @return
	 */
    public boolean closeAllItem() {
		// Scans the visible rows with an index bounded by the group count, and stops at the first
		// SwipeLayout whose closeBottomView returns true.
		for (int i = 0; i < getGroupCount(); i++) {
			if(expandableListView.getChildAt(i) instanceof SwipeLayout) {
				SwipeLayout swipeLayout = (SwipeLayout) expandableListView.getChildAt(i);
				if (swipeLayout != null && swipeLayout.closeBottomView()) {
					return true;
				}
			}
		}
		return false;
	}
    
    /**
	 * item 子菜单处于打开状态都返回true
	 * @return
	 */
    public boolean isItemShow() {
		// A visible SwipeLayout in the Open or Middle state counts as shown.
		for (int i = 0; i < getGroupCount(); i++) {
			if(expandableListView.getChildAt(i) instanceof SwipeLayout) {
				SwipeLayout swipeLayout = (SwipeLayout) expandableListView.getChildAt(i);
				if (swipeLayout != null&&swipeLayout.getOpenStatus()==SwipeLayout.Status.Open||swipeLayout.getOpenStatus()==SwipeLayout.Status.Middle) {
					return true;
				}
			}
		}
		return false;
	}
    
    /**
     * Depends on the layout structure: the fourth child of the SwipeLayout's second child is the
     * arrow.
     */
    public void showArrowIcon(SwipeLayout swipeLayout){
    	ViewGroup mContainer = (ViewGroup) swipeLayout
    			.getChildAt(1);
    	View ivArrow = mContainer.getChildAt(3);
    	ivArrow.setVisibility(View.VISIBLE);
    }

    
	/**
	 * 设备控制回调接口
	 */
	public interface CrtlHandler {
		public void control(String deviceUid, byte[] cmd, boolean isTCP,
				int type, int status);
	}
	
	/**
	 * 为延迟关闭动态处理的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_ANIM_FINISH:
				mAnimUid = null;
				// Drops any duplicate end messages still queued.
				removeMessages(WHAT_ANIM_FINISH);
				break;
			}
		};
	};
}
