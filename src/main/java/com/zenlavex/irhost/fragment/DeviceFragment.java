/*
 * Shows the control screen for one device, passed in the launching Intent under the "device" key.
 * It picks a body fragment by device type and hosts a right-side menu for timing, code selection,
 * editing and network settings. Button taps go through irControl, which sends the tapped view's
 * tag as an IR command through icControl and shows a wait dialog. icResult then posts message 40
 * to mHandler to close that dialog and shows a toast for the result. Two broadcast receivers are
 * registered in onCreate and unregistered in onDestroy: one closes the screen, the other switches
 * an air conditioner to its code-selection fragment.
 */
package com.zenlavex.irhost.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenlavex.irhost.ChoiceInfraredActivity;
import com.zenlavex.irhost.DeviceEditActivity;
import com.zenlavex.irhost.GatewayActivity;
import com.zenlavex.irhost.SwipeBackActivity;
import com.zenlavex.irhost.TimerActivity;
import com.zenlavex.irhost.TimingActivity;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.constants.Constant;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.control.IcControl;
import com.zenlavex.irhost.residemenu.RightMenu;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.InputUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

/**
 * 设备控制页面，包括头部菜单和体内 Fragment
 *
 */
public class DeviceFragment extends SwipeBackActivity {

    /**
     * Holds this activity; used as the Context for intents, toasts, dialogs and broadcast
     * registration.
     */
    private Context context;
    public static final String DEVICE = "device";
    public static final String RN = "rename";
    public static final String DT = "delete";
    private RightMenu resideMenu;
    private Device device;// 设备基本信息类
    /**
     * Request code for ChoiceInfraredActivity; onActivityResult only acts when the returned
     * requestCode equals it.
     */
    public static final int CODE = 100;
    private String command;
    private LinearLayout deviceCode;
    private LinearLayout deviceTimer;
    private Dialog progDialog;
    /**
     * Copies the menu's open or closed state into the global Constant.RIGHT_MENU_OPENED, so code
     * outside this class can check it.
     */
    private RightMenu.OnMenuListener menuListener = new RightMenu.OnMenuListener() {

        @Override
        public void openMenu() {
            Constant.RIGHT_MENU_OPENED = true;
        }

        @Override
        public void closeMenu() {
            Constant.RIGHT_MENU_OPENED = false;

        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        context = this;
        // The extra is required: setUpMenu and setFragment dereference device without a null
        // check, so a missing extra throws NullPointerException here in onCreate.
        device = (Device) getIntent().getSerializableExtra(DEVICE);
        progDialog = MyDialog.getMyDialog(context);
        // Must run before setFragment, because it creates resideMenu and looks up deviceCode and
        // deviceTimer, and setFragment uses all three.
        setUpMenu();// 初始化头部菜单栏
        initSwipeBackActivity();
        setFragment();// 根据设备类型添加对应的Fragment
        // Receivers listen for the "delete" and "device" actions. onDestroy unregisters both with
        // the same context.
        BroadcastUtil.recBroadcast(dtReceiver, context, DT);// 删除设备通知
        BroadcastUtil.recBroadcast(deviceReceiver, context, DEVICE);// 设备刷新通知
    }

    /**
     * 根据设备类型初始化 Fragment
     */
    private void setFragment() {
        // Each known type gets its own fragment and sets which menu items are visible. Only type
        // -1 shows the timer (network) item, and only types 6 and 5 show the code item. An
        // unlisted type adds no fragment and leaves both items as the layout defines them.
        switch (device.getDeviceType()) {
            // 窗帘
            case 8:
                changeFragment(new CurtainFragment(device));
                deviceCode.setVisibility(View.GONE);
                deviceTimer.setVisibility(View.GONE);
                break;
            // 红外转发器
            case 16:
                changeFragment(new IFFragment(device));
                deviceCode.setVisibility(View.GONE);
                deviceTimer.setVisibility(View.GONE);
                break;
            // WIFI 插座
            case -1:
                changeFragment(new SocketFragment(device));
                deviceCode.setVisibility(View.GONE);
                deviceTimer.setVisibility(View.VISIBLE);
                break;
            // 可控灯泡
            case 1:
                changeFragment(new LightFragment(device));
                deviceCode.setVisibility(View.GONE);
                deviceTimer.setVisibility(View.GONE);
                break;
            // 开关面板
            case 22:
                changeFragment(new SwitchFragment(device));
                deviceCode.setVisibility(View.GONE);
                deviceTimer.setVisibility(View.GONE);
                break;
            case 21:
                changeFragment(new AppleFragment(device));
                deviceCode.setVisibility(View.GONE);
                deviceTimer.setVisibility(View.GONE);
                break;
            case 20:
                changeFragment(new MiFragment(device));
                deviceCode.setVisibility(View.GONE);
                deviceTimer.setVisibility(View.GONE);
                break;
            // 电视
            case 6:
                changeFragment(new TVFragment(device));
                deviceCode.setVisibility(View.VISIBLE);
                deviceTimer.setVisibility(View.GONE);
                break;
            // 空调
            case 5:
                // A flag of 0 loads the custom layout. Any other value loads the code-selection
                // layout. For example, flag 1 gives AirCodeFragment.
                if (device.getStandardIRFlag() == 0) {
                    changeFragment(new AirFragment(device));// 自定义
                } else {
                    changeFragment(new AirCodeFragment(device));// 选码
                }
                deviceCode.setVisibility(View.VISIBLE);
                deviceTimer.setVisibility(View.GONE);
                break;
            // DVD
            case 19:
                changeFragment(new DVDFragment(device));
                deviceCode.setVisibility(View.GONE);
                deviceTimer.setVisibility(View.GONE);
                break;
            // 机顶盒
            case 18:
                changeFragment(new STBFragment(device));
                deviceCode.setVisibility(View.GONE);
                deviceTimer.setVisibility(View.GONE);
                break;
            // 功放
            case 17:
                changeFragment(new AudioFragment(device));
                deviceCode.setVisibility(View.GONE);
                deviceTimer.setVisibility(View.GONE);
                break;
        }
        // The menu is opened and then closed at once, so the screen always starts with it closed.
        resideMenu.openMenu(1);
        resideMenu.closeMenu();

    }

    /**
     * 设置头部菜单及uid
     */
    private void setUpMenu() {
        resideMenu = new RightMenu(this);
        resideMenu.setBackground(R.drawable.menu_background);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setDirectionDisable(0);
        // Shows the device uid in the menu with the prefix "uid : ".
        resideMenu.setuid("uid : " + device.getUid());
        deviceCode = (LinearLayout) findViewById(R.id.device_code);
        deviceTimer = (LinearLayout) findViewById(R.id.device_timer);
    }

    /**
     * 添加 Fragment
     *
     * @param targetFragment
     */
    private void changeFragment(Fragment targetFragment) {
        // Clears the menu's list of views excluded from swipe handling, since the old body
        // fragment's views are about to be replaced.
        resideMenu.clearIgnoredViewList();
        // replace removes whatever fragment is in main_fragment. commitAllowingStateLoss lets this
        // run after state is saved, as can happen from onActivityResult or a broadcast, but the
        // change is then lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();
        System.gc();
    }

    /**
     * 返回键
     *
     * @param v
     */
    public void back(View v) {
        finish();
        System.gc();
    }

    /**
     * 点击打开右滑菜单
     *
     * @param v
     */
    public void openright(View v) {
        resideMenu.openMenu(1);
    }

    /**
     * 右滑菜单点击事件，包括：定时，选码，编辑，联网设置等
     *
     * @param v
     */
    public void devicemenu(View v) {
        // Every menu view must carry a String tag: a view with no tag makes equals throw
        // NullPointerException, and a tag that matches none of the four values does nothing.
        String tag = (String) v.getTag();
        if (tag.equals("device_timing")) {// 定时
            Intent intent = new Intent(context, TimingActivity.class);
            intent.putExtra(DeviceFragment.DEVICE, device);
            context.startActivity(intent);
        } else if (tag.equals("device_code")) {// 选码
            Intent intent = new Intent(context, ChoiceInfraredActivity.class);
            intent.putExtra(DeviceFragment.DEVICE, device);
            // Started for a result, so success comes back through onActivityResult with CODE.
            startActivityForResult(intent, CODE);
        } else if (tag.equals("device_edit")) {// 编辑
            // Type -1, the WiFi socket, is edited in GatewayActivity. Every other type is edited
            // in DeviceEditActivity.
            if (device.getDeviceType() == -1) {
                Intent intent = new Intent(context, GatewayActivity.class);
                intent.putExtra(DeviceFragment.DEVICE, device);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, DeviceEditActivity.class);
                intent.putExtra(DeviceFragment.DEVICE, device);
                context.startActivity(intent);
            }
        } else if (tag.equals("device_timer")) {// 联网
            // checkNet -1 shows the no-network toast and 2 shows the settingNotWifi toast. Any
            // other value opens TimerActivity.
            int wifiFlag = NetUtil.checkNet(context);
            if (wifiFlag == -1) {
                ToastUtil.showToast(context, R.string.net_not_connect);
            } else if (wifiFlag == 2) {
                ToastUtil.showToast(context, R.string.settingNotWifi);
            } else {
                Intent intent = new Intent(context, TimerActivity.class);
                intent.putExtra(DeviceFragment.DEVICE, device);
                context.startActivity(intent);
            }
        }

    }

    /**
     * Delay in milliseconds for the LIMIT_INPUT_WHAT message posted in irControl.
     */
    protected static final int LIMIT_INPUT_TIME = 2000;//软键盘收起时间
    protected static final int LIMIT_INPUT_WHAT = 4;

    /**
     * Created during activity construction, so it runs on the main thread. It is also passed to
     * ToastUtil and ControlTools. Message 40, sent by icResult, closes the control wait dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 关闭控制等待框
            if (mHandler != null && msg.what == 40) {
                MyDialog.dismiss(progDialog);
            }
        }
    };

    /**
     * 设备页按键点击通用处理
     *
     * @param v
     */
    public void irControl(View v) {
        // The delayed message is posted only while the soft keyboard is hidden.
        if (mHandler != null && !InputUtil.inputIsShowing(this)) {
            mHandler.sendEmptyMessageDelayed(LIMIT_INPUT_WHAT, LIMIT_INPUT_TIME);
        }
        // 检测网络状态
        if (NetUtil.checkNet(this) == -1) {
            ToastUtil.show(this, R.string.net_not_connect, Toast.LENGTH_LONG);
        } else {
            // The command is the tapped view's tag; it is also kept in the command field. The
            // dialog opens before sending, and icResult closes it.
            command = (String) v.getTag();
            VibratorUtil.setVirbrator(this);// 振动
            MyDialog.show(this, progDialog);
            // 红外设备控制
            icControl.control(this, device.getUid(), device.getDeviceIndex(), command, true);
        }

    }

    /**
     * 获取选码返回的 requestCode=100 选码成功，自定义空调转化为选码空调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 100 together with resultCode 200 counts as a successful selection. Any
        // other combination is ignored.
        if (requestCode == CODE && resultCode == 200) {// 选码成功
            // 将自定义空调转换为选码空调
            if (device.getDeviceType() == 5) {
                device.setStandardIRFlag(1);
                changeFragment(new AirCodeFragment(device));
            }
            resideMenu.closeMenu();
            // Sends HomeFragment.RF so the home list reloads its devices.
            Intent intent = new Intent(HomeFragment.RF);
            BroadcastUtil.sendBroadcast(context, intent);// 刷新设备页面
        }
    }

    // 删除设备广播
    private BroadcastReceiver dtReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    // 设备刷新广播
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 设备为空，或者为非空调设备
            if (null == device || device.getDeviceType() != 5) {
                return;
            }
            // 修改为选码空调
            device.setStandardIRFlag(1);
            changeFragment(new AirCodeFragment(device));
        }
    };

    IcControl icControl = new IcControl() {

        @Override
        public void icResult(String controlUid, int result) {
            // Results are compared by uid, and any result whose uid differs from this device's is
            // ignored.
            if (controlUid != null && device != null && controlUid.equals(device.getUid())) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(40);
                }
                //设备控制相应
                if (result == 0) {
                    ToastUtil.show(context, mHandler, R.string.success_ctrl, Toast.LENGTH_LONG);
                } else if (result == -23) {//此设备未学习此码
                    ToastUtil.show(context, mHandler, R.string.ir_not_learned, Toast.LENGTH_LONG);
                } else {
                    ControlTools.dcErrorToastUtil(context, mHandler, controlUid, result);
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering comes before super.onDestroy, using the same context that registered both
        // receivers.
        BroadcastUtil.unregisterBroadcast(dtReceiver, context);
        BroadcastUtil.unregisterBroadcast(deviceReceiver, context);
        super.onDestroy();
    }

}
