/*
 * Home screen listing devices in an expandable list. refush queries the database through DeviceDao
 * and hands the static lists socketDevices, irDevices and devices to a DeviceExpandableAdapter.
 * The adapter calls control() back when a socket is toggled. control() shows the wait dialog,
 * sends the command through CtrlAction and remembers the socket's status, and dcResult flips that
 * status in the adapter on success. Five broadcast receivers registered in onCreateView do the
 * rest: "sf" updates a socket's status, "di" reveals one device and hides it again after 10 s, RF
 * reloads the list, CP closes the add popup, and MENU closes open swipe menus.
 */
package com.zenlavex.irhost.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zenlavex.irhost.adapter.DeviceExpandableAdapter;
import com.zenlavex.irhost.adapter.SwipeAdapter;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.constants.Constant;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.control.DcControl;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.residemenu.ResideMenu;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.TouchUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.irhost.view.PopupButton;
import com.zenlavex.irhost.view.SwipeLayout;
import com.zenlavex.smartcontrol.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 *
 */
public class HomeFragment extends Fragment implements DeviceExpandableAdapter.CrtlHandler {

    private static final String TAG = HomeFragment.class.getSimpleName();
    private ResideMenu resideMenu;
    private View parentView;
    private Context context;
    private CtrlAction ctrlAction;
    /**
     * Static, so all instances share these lists. refush reads them after the database query and
     * passes them to the adapter.
     */
    public static List<Device> socketDevices;
    public static List<Device> irDevices;
    public static List<Device> devices;
    private DeviceExpandableAdapter deviceadapter;
    // socket上一次的状态。
    private Map<String, Integer> socketStatuses = new HashMap<String, Integer>();
    private int ctrlWifiSocketStatus = -1;
    private Dialog progDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.home, container, false);
        context = getActivity();
        setUpViews();
        init();
        // Registered on every onCreateView and unregistered in onDestroy, using the context
        // captured just above.
        BroadcastUtil.recBroadcast(sfReceiver, context, "sf");
        BroadcastUtil.recBroadcast(diReceiver, context, "di");
        BroadcastUtil.recBroadcast(rfReceiver, context, RF);
        BroadcastUtil.recBroadcast(cpReceiver, context, CP);
        BroadcastUtil.recBroadcast(menuReceiver, context, MENU);
        return parentView;
    }

    private void init() {

        ctrlAction = new CtrlAction();

        progDialog = MyDialog.getMyDialog(getActivity());
        // Dismissing or cancelling the wait dialog both call ctrlAction.dismissDialog.
        progDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ctrlAction != null) {
                    ctrlAction.dismissDialog();
                }
            }
        });

        progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (ctrlAction != null) {
                    ctrlAction.dismissDialog();
                }
            }
        });

    }

    /**
     * Broadcast actions for this screen. DeviceFragment sends RF after a successful code
     * selection.
     */
    public static final String MENU = "menu";
    public static final String CP = "closepopup";
    public static final String RF = "refush";


    private void refush() {
        // The query runs before the static lists are read below.
        DeviceDao deviceDao = new DeviceDao(context);
        deviceDao.queryAllDevices();// 查询数据库所有设备

        ExpandableListView expandableListView = (ExpandableListView) parentView.findViewById(R.id.expandableListView);
        expandableListView.setGroupIndicator(null);

        // The adapter is built once; later refreshes pass the new lists to it through setdate.
        if (deviceadapter == null) {
            deviceadapter = new DeviceExpandableAdapter(context, expandableListView, socketDevices, irDevices, devices,
                    this);
            expandableListView.setAdapter(deviceadapter);
        } else {
            deviceadapter.setdate(socketDevices, irDevices, devices);
        }

        deviceadapter.setMode(SwipeAdapter.Mode.Single);// 滑动模式
        // Installed on every refresh, replacing the previous listener. Returning false lets the
        // list go on handling the touch. On down, any open swipe item is closed and
        // LIST_ITEM_OPENED is set true; on up it is reset to false.
        expandableListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                LogUtil.d(TAG, "onTouch()-action:" + TouchUtil.getAction(event.getAction()));

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.d(TAG, "onTouch() - ACTION_DOWN");
                        if (deviceadapter.isItemShow()) {
                            deviceadapter.closeAllItem();
                            Constant.LIST_ITEM_OPENED = true;
                            LogUtil.d(TAG, "onTouch() - 侧滑被打开或者正在显示或者正在");
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        LogUtil.d(TAG, "onTouch() - ACTION_CANCEL");
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtil.d(TAG, "onTouch() - ACTION_UP");
                        Constant.LIST_ITEM_OPENED = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LogUtil.d(TAG, "onTouch() - ACTION_MOVE");
                        break;
                }
                return false;
            }
        });

        // A click on a group row whose swipe layout is open or half open is consumed: the list
        // only redraws and the group does not expand or collapse. Other clicks return false and
        // get the default handling.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                LogUtil.d(TAG, "onGroupClick()");
                boolean result = false;
                if (v instanceof SwipeLayout) {
                    SwipeLayout layout = (SwipeLayout) v;
                    if (layout.getOpenStatus() == SwipeLayout.Status.Open || layout.getOpenStatus() == SwipeLayout.Status.Middle) {
                        LogUtil.d(TAG, "onGroupClick:" + SwipeLayout.Status.Open);
                        deviceadapter.notifyDataSetChanged();
                        result = true;
                    }
                }

                return result;
            }
        });

    }

    private void setUpViews() {
        // The host activity must be a MainFragment, or this cast throws ClassCastException.
        MainFragment parentActivity = (MainFragment) getActivity();
        resideMenu = parentActivity.getResideMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made on other screens, such as an edited or
        // deleted device.
        refush();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregisterBroadcast(sfReceiver, context);
        BroadcastUtil.unregisterBroadcast(diReceiver, context);
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        BroadcastUtil.unregisterBroadcast(cpReceiver, context);
        BroadcastUtil.unregisterBroadcast(menuReceiver, context);
        // Cleared only after all five unregister calls, which still need it.
        context = null;
    }

    @Override
    public void control(String uid, byte[] dcCmd, boolean isReconnect, int deviceType, int status) {
        // The status is stored per uid, so a newer request for the same socket overwrites the
        // older one.
        MyDialog.show(context, progDialog);
        ctrlAction.control(context, uid, dcCmd, isReconnect, deviceType);
        socketStatuses.put(uid, status);
    }

    /**
     * 控制socket返回的结果
     *
     */
    private class CtrlAction extends DcControl {

        @Override
        public void dcResult(String ctrlUid, int result) {
            // uid is the field inherited from DcControl. Results for any other uid are ignored.
            if (ctrlUid != null && ctrlUid.equals(uid) && mHandler != null) {
                MyDialog.dismiss(progDialog);
                mHandler.sendEmptyMessage(1);
                // A socket counts as toggled only when the result is 0 and its uid was recorded by
                // control(). A result of 0 for an unrecorded uid goes to the error handler.
                if (result == 0 && socketStatuses.containsKey(ctrlUid)) {
                    if (deviceadapter != null) {
                        // The stored status is inverted: a recorded 1 becomes 0, and any other
                        // value becomes 1.
                        int status = socketStatuses.get(ctrlUid) == 1 ? 0 : 1;
                        deviceadapter.strlsuccess(ctrlUid, status);
                    }
                    ToastUtil.showToast(context, R.string.success_ctrl);
                } else {
                    ControlTools.dcErrorToastUtil(context, mHandler, ctrlUid, result);
                }
            }
        }

    }

    private BroadcastReceiver sfReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "sfReceiver-action:" + action);
            if (action != null) {
                if (action.equals("sf")) {
                    if (mHandler != null && deviceadapter != null) {
                        String sfUid = intent.getStringExtra("uid");
                        // If the broadcast has no status extra, -1 is passed to the adapter.
                        int sfStatus = intent.getIntExtra("status", -1);

                        deviceadapter.changeSocketStaute(sfUid, sfStatus);

                    }

                }

            }
        }

    };
    /**
     * Delay in milliseconds before a device revealed by "di" is hidden again.
     */
    private static final int REMOVE_SHOW_TIME = 10000;// 自动关闭用户设备10s
    private static final int REMOVE_SHOW_WHAT = 3;
    private BroadcastReceiver diReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String diUid = intent.getStringExtra("uid");
            LogUtil.d(TAG, "diReceiver-diUid:" + diUid);
            if (deviceadapter != null) {
                deviceadapter.ShowAllone(diUid);
            }
            // Dropping the pending hide first restarts the timer. For example, two "di" broadcasts
            // 4 s apart hide the device 10 s after the second one. A null uid cancels the timer
            // without starting a new one.
            mHandler.removeMessages(REMOVE_SHOW_WHAT);
            // 自动关闭用户主动显示的设备
            if (diUid != null) {
                mHandler.sendEmptyMessageDelayed(REMOVE_SHOW_WHAT, REMOVE_SHOW_TIME);
            }
        }
    };



    private BroadcastReceiver rfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "rfReceiver");
            refush();
        }
    };

    private BroadcastReceiver menuReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "menuReceiver");
            if (deviceadapter != null) {
                deviceadapter.closeAllMenu();
            }
        }
    };

    private BroadcastReceiver cpReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "cpReceiver");
            // Closes the add popup button, redraws it and resets its icon.
            PopupButton addbutton = (PopupButton) parentView.findViewById(R.id.home_popupbutton);
            addbutton.close();
            addbutton.invalidate();
            addbutton.setBackgroundResource(R.drawable.icon_add);
        }
    };
    private static final int SF_WHAT = 2;
    /**
     * Runs on the thread that built the fragment. Message 1 closes the control wait dialog, and
     * REMOVE_SHOW_WHAT hides the device revealed through "di".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 关闭控制等待框
                    MyDialog.dismiss(progDialog);
                    break;
                case SF_WHAT:
                    String sfUid = (String) msg.obj;
                    int sfStatus = msg.arg1;
                    break;
                case REMOVE_SHOW_WHAT:// 移除用户主动显示的设备
                    if (deviceadapter != null) {
                        deviceadapter.CloseAllone();
                    }
                    break;
            }
        }
    };

}
