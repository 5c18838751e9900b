/*
 * Shows and edits a device's countdown. Three wheels pick hours, minutes and seconds, and each
 * query, start or cancel request goes out through cdControl.configCd; the reply comes back in
 * cdResult. The operation field records which request is waiting, so cdResult knows how to read
 * the reply. TIMER holds the remaining seconds, and a TimerThread counts it down once a second.
 * Redraws go through mHandler to setTimerView, which rebuilds the buttons, wheels and trigger
 * boxes from TIMER, countdownType and command. onCreate queries the current countdown at once, and
 * onDestroy interrupts any running counting thread.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.WheelView;
import com.zenlavex.irhost.adapter.WheelTextAdapter;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.control.CdControl;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

public class TimerActivity extends Activity {

    private Context context;
    // 倒计时类型 0创建条件 1解除条件
    private int countdownType = 0;
    // 倒计时时间,以秒为单位
    private int TIMER = 0;
    // 待设置的倒计时时间,以秒为单位
    private int pendingTimer = 0;
    // 倒计时触发操作,空调类，1：开机，0：关机；数据类1：启动,0:关闭
    protected int command = 0;
    /**
     * Device uid sent with every countdown request; cdResult drops replies whose uid differs.
     */
    private String uid;
    /**
     * Turned into a version number by AppTool.getDeviceVersion for each request and for the query
     * reply.
     */
    private String model;
    private Device device;
    private WheelTextAdapter hourAdapter;
    private WheelTextAdapter minuteAdapter;
    private WheelTextAdapter secondAdapter;
    // 时数据
    private int HOUR = 0;
    // 分数据
    private int MINUTE = 0;
    // 秒数据
    private int SECOND = 0;
    
    private CheckBox trigger_create;
    private CheckBox trigger_open;
    private Dialog progDialog;
    private Button timer_action_bt;
    /**
     * A successful start interrupts the previous thread before creating another.
     */
    private TimerThread updateThread;// 更新线程
    private WheelView mHourWheel, mMinuteWheel, mSecondWheel;
    /**
     * Request awaiting its reply: 0 start, 1 query, 2 cancel. It is one field, so a reply is read
     * according to the latest request sent.
     */
    private int operation;

    /**
     * Message codes for mHandler: DISMISS_WHAT closes the progress dialog and UPDATE_WHAT redraws
     * through setTimerView.
     */
    private static final int DISMISS_WHAT = 6;
    private static final int UPDATE_WHAT = 7;

    /**
     * When a fling ends, stores the wheel's resting position directly as the hour, minute or
     * second value; start later reads these three fields.
     */
    private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
        @Override
        public void onEndFling(TosGallery v) {
            int pos = v.getSelectedItemPosition();
            if (v == mHourWheel) {
                HOUR = pos;
            } else if (v == mMinuteWheel) {
                MINUTE = pos;
            } else if (v == mSecondWheel) {
                SECOND = pos;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_layout);
        context = this;
        // The caller must pass a Device extra named device, because uid and model are read from it
        // on the next lines.
        device = (Device) getIntent().getSerializableExtra("device");
        uid = device.getUid();
        model = device.getModel();
        init();
        // Asks the device for its current countdown, so the screen reflects the real state rather
        // than zero.
        queryCountdown();
    }

    private void init() {
        progDialog = MyDialog.getMyDialog(context);
        timer_action_bt = (Button) findViewById(R.id.timer_action_bt);
        mHourWheel = (WheelView) findViewById(R.id.wheel_hour);
        mMinuteWheel = (WheelView) findViewById(R.id.wheel_minute);
        mSecondWheel = (WheelView) findViewById(R.id.wheel_second);
        trigger_create = (CheckBox) findViewById(R.id.trigger_create);
        trigger_open = (CheckBox) findViewById(R.id.trigger_open);
        // All three wheels share one listener, which tells them apart by identity.
        mHourWheel.setOnEndFlingListener(mListener);
        mMinuteWheel.setOnEndFlingListener(mListener);
        mSecondWheel.setOnEndFlingListener(mListener);
        mHourWheel.setScrollCycle(true);
        mMinuteWheel.setScrollCycle(true);
        mSecondWheel.setScrollCycle(true);
        hourAdapter = new WheelTextAdapter(this, 3);
        minuteAdapter = new WheelTextAdapter(this, 1);
        secondAdapter = new WheelTextAdapter(this, 2);
        mHourWheel.setAdapter(hourAdapter);
        mMinuteWheel.setAdapter(minuteAdapter);
        mSecondWheel.setAdapter(secondAdapter);
    }

    private void queryCountdown() {
        // 用户没网络
        if (NetUtil.checkNet(context) == -1) {
            ToastUtil.showToast(context, R.string.net_not_connect);
        } else if (progDialog == null || !progDialog.isShowing()) {
            MyDialog.show(context, progDialog);
            operation = 1;
            // Query request: operation code 1 with type 0, command -1 and zero seconds; the reply
            // is handled in the operation == 1 branch of cdResult.
            cdControl.configCd(context, uid, AppTool.getDeviceVersion(model), 1, 0, -1, 0, false, true);
        }
    }
  //查看当前状态
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the current fields each time the activity comes to the front; before the
        // query reply arrives, TIMER is 0 and the start control shows.
        setTimerView();
    }

    @Override
    protected void onDestroy() {
        // Interrupting wakes the thread from its one-second sleep and ends its loop, so it stops
        // posting updates once the activity is gone.
        if (updateThread != null) {
            updateThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Derives the wheel positions from TIMER: 3725 seconds gives hour 1, remainder 125, minute 2
     * and second 5. It overwrites HOUR, MINUTE and SECOND, so each tick of a running countdown
     * also resets the values start would read.
     */
    private void setTimerView() {
        // A zero TIMER means no countdown is shown, so only the start control is visible;
        // otherwise only the cancel control is.
        if (TIMER == 0) {
            findViewById(R.id.timer_start).setVisibility(View.VISIBLE);
            findViewById(R.id.timer_cancel).setVisibility(View.GONE);
        } else {
            findViewById(R.id.timer_start).setVisibility(View.GONE);
            findViewById(R.id.timer_cancel).setVisibility(View.VISIBLE);
        }
        HOUR = TIMER / 3600;
        int temp = TIMER % 3600;
        MINUTE = temp / 60;
        SECOND = (temp % 60);
        mHourWheel.setSelection(HOUR);
        mMinuteWheel.setSelection(MINUTE);
        mSecondWheel.setSelection(SECOND);
        // Any type other than 0, including the -1 set when a query finds no countdown, is shown as
        // the release condition and stored back as 1.
        if (countdownType == 0) {
            trigger_create.setChecked(true);
            trigger_open.setChecked(false);
            countdownType = 0;
            timer_action_bt.setClickable(true);
            if (command == 1) {
                timer_action_bt.setBackgroundResource(R.drawable.icon_light_on_normal);
            } else {
                timer_action_bt.setBackgroundResource(R.drawable.icon_light_off_normal);
            }
        } else {
            trigger_create.setChecked(false);
            trigger_open.setChecked(true);
            countdownType = 1;
            // The release condition always uses command 0 and makes the action button unclickable.
            command = 0;
            timer_action_bt.setBackgroundResource(R.drawable.icon_light_off_normal);
            timer_action_bt.setClickable(false);
        }
    }

    public void back(View v) {
        finish();
    }

    /**
     * Toggles the command sent with the next start between 1 and 0 and swaps the on and off icons
     * to match.
     */
    public void action(View v) {
        if (command == 0) {
            command = 1;
            timer_action_bt.setBackgroundResource(R.drawable.icon_light_on_normal);
        } else {
            command = 0;
            timer_action_bt.setBackgroundResource(R.drawable.icon_light_off_normal);
        }
    }

    /**
     * Decrements TIMER once a second and posts an update after each step, so a start value of 3
     * shows 2, 1 and 0. It ends when TIMER reaches 0 or the thread is interrupted.
     */
    class TimerThread extends Thread {
        @Override
        public void run() {
            try {
                while (TIMER > 0) {
                    TIMER--;
                    mHandler.sendEmptyMessage(UPDATE_WHAT);
                    Thread.sleep(1000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 取消倒计时
    public void cancel(View v) {
        // 用户没网络
        int ret = NetUtil.checkNet(context);
        if (ret == -1) {
            ToastUtil.showToast(context, R.string.net_not_connect);
        } else if (ret != 1) {
            ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
        } else if (SocketModelCahce.getModel(this, uid) != 1) {
            ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
        } else {
            VibratorUtil.setVirbrator(context);
            MyDialog.show(context, progDialog);
            operation = 2;
            // Cancel request for the current countdownType with command -1 and zero seconds; on
            // success cdResult clears TIMER.
            cdControl.configCd(context, uid, AppTool.getDeviceVersion(model), operation, countdownType, -1, 0, true,
                    true);
        }
    }

    // 启动倒计时
    public void start(View view) {
        // 用户没网络
        int ret = NetUtil.checkNet(context);
        if (ret == -1) {
            ToastUtil.showToast(context, R.string.net_not_connect);
        } else if (ret != 1) {
            ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
        } else if (SocketModelCahce.getModel(this, uid) != 1) {
            // Same checks as cancel: network state 1 and socket model 1 are both required.
            ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
        } else {
            // Total seconds from the wheels, for example 1 h 2 min 5 s gives 3725. It is kept in
            // pendingTimer and copied into TIMER only when the reply reports success.
            pendingTimer = HOUR * 3600 + MINUTE * 60 + SECOND;
            cdControl.mFinish();
            VibratorUtil.setVirbrator(context);
            MyDialog.show(context, progDialog);
            operation = 0;
            // Start request carrying the chosen countdownType, command and total seconds.
            cdControl.configCd(context, uid, AppTool.getDeviceVersion(model), operation, countdownType, command, pendingTimer,
                    true, true);
        }
    }

    // 选择创建或者解除条件
    public void selCondition(View v) {
        // Choosing the create condition makes the action button clickable again but leaves command
        // and its icon as they were.
        if (v.getId() == R.id.trigger_create) {
            trigger_create.setChecked(true);
            trigger_open.setChecked(false);
            countdownType = 0;
            timer_action_bt.setClickable(true);
        } else {
            trigger_create.setChecked(false);
            trigger_open.setChecked(true);
            countdownType = 1;
            command = 0;
            timer_action_bt.setBackgroundResource(R.drawable.icon_light_off_normal);
            timer_action_bt.setClickable(false);
        }
    }

    /**
     * Created on the activity's main thread, so the dialog dismissals and redraws posted from
     * cdResult and TimerThread run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_WHAT:
                    MyDialog.dismiss(progDialog);
                    break;
                case UPDATE_WHAT:
                    setTimerView();
                    break;
                default:
                    break;
            }
        }
    };

    // 倒计时
    private CdControl cdControl = new CdControl() {
        // The dialog is dismissed before the uid check, so it closes even for a reply about
        // another device.
        @Override
        public void cdResult(String cdUid, int netState, int cdCommand, int cdTimer) {
            mHandler.sendEmptyMessage(DISMISS_WHAT);
            if (cdUid == null || cdUid.length() <= 0 || !cdUid.equals(uid)) {
                return;
            }
            // netState 0 means success; any other value is handled as a failure below.
            if (netState == 0) {
                if (operation == 0) {
                    // Saves the confirmed type, command and seconds locally for this uid.
                    new GatewayDao(context).updCountdown(cdUid, countdownType, cdCommand, cdTimer);
                    ToastUtil.show(context, mHandler, R.string.successfullySet, 0);
                    TIMER = pendingTimer;
                    // Only a create-condition countdown is counted down on screen; a release
                    // condition is just redrawn.
                    if (countdownType == 0) {
                        if (updateThread != null) {
                            updateThread.interrupt();
                        }
                        updateThread = new TimerThread();
                        updateThread.start();
                    } else {
                        mHandler.sendEmptyMessage(UPDATE_WHAT);
                    }
                } else if (operation == 1) {
                    // For devices with a positive version, the stored gateway record supplies the
                    // countdown type, because the reply carries no type.
                    if (AppTool.getDeviceVersion(model) > 0) {
                        Gateway gateway = new GatewayDao(context).queryGatewayByUid(uid);
                        if (gateway != null) {
                            countdownType = gateway.getCountdownType();// 获取倒计时类型
                        }
                    }
                    TIMER = cdTimer;
                    // 没有倒计时
                    if (cdCommand == 255 || cdCommand == -1) {
                    	countdownType = -1;
                    	cdCommand = 0;
                    	TIMER = 0;
                    }
                    command = cdCommand;
                    mHandler.sendEmptyMessage(UPDATE_WHAT);
                    // Starts counting only for the create condition; unlike the start branch, it
                    // does not interrupt an earlier thread first.
                    if (countdownType == 0) {
                        updateThread = new TimerThread();
                        updateThread.start();
                    }

                } else if (operation == 2) {
                    new GatewayDao(context).updCountdown(cdUid, countdownType, cdCommand, cdTimer);
                    ToastUtil.show(context, mHandler, R.string.cancleCountdownSuccess, 0);
                    // Clearing TIMER makes setTimerView show the start control again.
                    TIMER = 0;
                    mHandler.sendEmptyMessage(UPDATE_WHAT);
                }
            } else {
                // A failure still redraws, so the screen falls back to the last confirmed TIMER
                // rather than pendingTimer.
                mHandler.sendEmptyMessage(UPDATE_WHAT);
                // Failed queries stay silent; start and cancel failures show a message.
                if (operation != 1) {
                    // netState -20, -19 and -13 report a timeout, and other codes report operation
                    // failed; in either case a stored status of 2 reports offline instead.
                    if (netState != -20 && netState != -19 && netState != -13) {
                        int status = new GatewayDao(context).queryStatusByUid(uid);
                        if (status == 2) {// 离线
                            ToastUtil.show(context, mHandler, R.string.offline, 1);
                        } else {
                            ToastUtil.show(context, mHandler, R.string.operationFailed, 1);
                        }

                    } else {
                        int status = new GatewayDao(context).queryStatusByUid(uid);
                        if (status == 2) {// 离线
                            ToastUtil.show(context, mHandler, R.string.offline, 1);
                        } else {
                            ToastUtil.show(context, mHandler, R.string.timeout, 1);
                        }
                    }
                }
            }
        };
    };
}
