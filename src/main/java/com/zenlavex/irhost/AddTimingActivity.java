/*
 * Lets the user create, edit or delete one timed task for a single device and sends the change to
 * the gateway. onCreate reads the device, an optional existing timing and an optional action label
 * from the intent, then setTiming fills defaults or enters edit mode and shows either the on/off
 * socket panel or the action-chooser panel. The wheels, the repeat screen and the chooser screens
 * all write into the shared timing object, the wheels through a fling listener and the screens
 * through broadcasts. save and the delete popup build a table command with TableManager and send
 * it through tmControl, and tmResult applies the gateway's reply to the local TimingDao before
 * closing. actionType (0 add, 1 edit, 2 delete) is the state that ties the send step to the reply
 * handling.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.WheelView;
import com.zenlavex.irhost.adapter.WheelTextAdapter;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.bo.Timing;
import com.zenlavex.irhost.control.RtControl;
import com.zenlavex.irhost.control.TmControl;
import com.zenlavex.irhost.core.TableManager;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.dao.TimingDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.ui.DeletePopup;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CommandUtil;
import com.zenlavex.irhost.util.DateUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.TableUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.Tools;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.util.WeekUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 设置与编辑定时界面.
 */
public class AddTimingActivity extends Activity {

    private static final String TAG = "TimingActivity";

    /** 表名 */
    private final static String TABLENAME = TableUtil.getTableNameByTableNo(3);
    /**
     * Used as the broadcast action that receiver is registered under, and passed as the tag to
     * rtControl.read.
     */
    public static final String ME = "TimingActivity";

    /**
     * The three wheels are cyclic, and their selected position is stored as the hour, minute or
     * second value itself.
     */
    private WheelView mHourWheel;
    private WheelView mMinuteWheel;
    private WheelView mSecondWheel;
    /**
     * The task being added or edited. It comes from the intent or is built in setTiming, is
     * changed by the wheels, receivers and save, and is what gets written to TimingDao once the
     * gateway accepts it.
     */
    private Timing timing;
    private Context context;
    /**
     * Shown while waiting for the gateway's reply, and closed through mHandler.
     */
    private Dialog progDialog;

    /** 红外行为 */
    private TextView irAction_tv;

    /**
     * Only one of the socket panel and the action panel is visible; setTiming and setsocket choose
     * which.
     */
    private LinearLayout timing_socket_action;

    private LinearLayout timing_ir_action;

    private TextView socketAction_tv;

    private Button socketAction_bt;

    /**
     * Required extra, because setTiming reads its uid, rfKey and type without a null check.
     */
    private Device device;

    private TextView timing_repeat;

    /**
     * Holds 0 for add, 1 for edit and 2 for delete. It is set by setTiming, save and the delete
     * confirm, and tmResult and rtResult branch on it.
     */
    private int actionType;

    /** 读取定时表的次数 */
    private int readTableCount = 0;

    /**
     * Months with 31 days, held as strings so that setTomoData can match them against
     * String.valueOf(month).
     */
    String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
    String[] months_little = { "4", "6", "9", "11" };
    List<String> list_big;
    List<String> list_little;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addtiming_layout);
        init();
        list_big = Arrays.asList(months_big);
        list_little = Arrays.asList(months_little);
        context = this;
        // Registered before the extras are read, so that week and command broadcasts from the
        // child screens reach this activity.
        BroadcastUtil.recBroadcast(receiver, context, ME);
        Intent intent = getIntent();
        device = (Device) intent.getSerializableExtra("device");
        timing = (Timing) intent.getSerializableExtra("timing");
        // Optional preset label for the action text, used only when it is non-empty.
        String action = getIntent().getStringExtra("action");
        Log.d(TAG, "onCreate()-device:" + device + ",timing:" + timing + ",action:" + action);
        if (action != null && !action.equals("")) {
            irAction_tv.setText(action);
        }
        // Must run after init, because it uses the wheels and panels that init looks up.
        setTiming();
    }

    /**
     * 设置定时信息
     */
    private void setTiming() {
        // A new task defaults to now, to week 0 and to command "0" (off), for the device's uid.
        if (timing == null) {
            Time t = new Time();
            t.setToNow();
            timing = new Timing();
            timing.setWeek(0);
            timing.setValue(0);
            timing.setUid(device.getUid());
            timing.setYear(t.year);
            // Time.month counts from 0, so it is stored plus one; for example, March is 2 in Time
            // and is saved as 3.
            timing.setMonth(t.month + 1);
            timing.setDay(t.monthDay);
            timing.setHour(t.hour);
            timing.setMinute(t.minute);
            timing.setSecond(t.second);
            timing.setCommand("0");
            timing.setCmd(0);
            actionType = 0;
            // There is nothing on the gateway to delete yet, so the delete button is hidden in add
            // mode.
            findViewById(R.id.timing_delete).setVisibility(View.GONE);
            TextView tittle = (TextView) findViewById(R.id.timing_tittle);
            tittle.setText(context.getString(R.string.add_timing));
        } else {
            actionType = 1;
            TextView tittle = (TextView) findViewById(R.id.timing_tittle);
            tittle.setText(context.getString(R.string.edit_timing));
        }
        timing.setData(device.getRfKey());
        // Type -1 gets task type -1 and the socket panel. Types 1 and 22 get task type 0, the
        // socket panel and a value parsed from the command. Type 8 gets task type 0 and the action
        // panel. Every other type gets task type 1 and the action panel. caReceiver is registered
        // only for the two action-panel branches.
        if (device.getDeviceType() == -1) {
            timing.setTaskType(-1);
            setsocket();
        } else if (device.getDeviceType() == 1
                || device.getDeviceType() == 22) {
            timing.setTaskType(0);
            // Expects a numeric command here; for example, the default "0" gives value 0 and "1"
            // gives 1.
            int value = Integer.valueOf(timing.getCommand());
            timing.setValue(value);
            setsocket();
        } else if (device.getDeviceType() == 8) {
            timing.setTaskType(0);
            timing_socket_action.setVisibility(View.GONE);
            timing_ir_action.setVisibility(View.VISIBLE);
            BroadcastUtil.recBroadcast(caReceiver, context, CA);
        } else {
            timing.setTaskType(1);
            timing_socket_action.setVisibility(View.GONE);
            timing_ir_action.setVisibility(View.VISIBLE);
            BroadcastUtil.recBroadcast(caReceiver, context, CA);
        }
        progDialog = MyDialog.getMyDialog(context);
        // The wheel positions are set to the stored values, matching the way onEndFling reads
        // positions back as values.
        mHourWheel.setSelection(timing.getHour());
        mMinuteWheel.setSelection(timing.getMinute());
        mSecondWheel.setSelection(timing.getSecond());
    }

    /**
     * 设置插座信息
     */
    private void setsocket() {
        timing_socket_action.setVisibility(View.VISIBLE);
        timing_ir_action.setVisibility(View.GONE);
        // A value of 1 always shows on. Otherwise a one-character command is parsed, so value 0
        // with command "1" still shows on. A non-numeric single character is logged and left as
        // off.
        int tempValue = timing.getValue();
        if (tempValue != 1) {
            if (timing.getCommand() != null && timing.getCommand().length() == 1) {
                try {
                    tempValue = Integer.valueOf(timing.getCommand());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        if (tempValue == 1) {
            socketAction_bt.setBackgroundResource(R.drawable.socket_on);
            socketAction_tv.setText(context.getString(R.string.on));
        } else {
            socketAction_bt.setBackgroundResource(R.drawable.socket_off);
            socketAction_tv.setText(context.getString(R.string.off));
        }
    }

    /**
     * Finds the views, attaches the fling listener and sets cyclic wheels, so scrolling past the
     * last item wraps to the first. Adapter kinds 0, 1 and 2 feed the hour, minute and second
     * wheels.
     */
    private void init() {
        mHourWheel = (WheelView) findViewById(R.id.wheel_hour);
        mMinuteWheel = (WheelView) findViewById(R.id.wheel_minute);
        mSecondWheel = (WheelView) findViewById(R.id.wheel_second);
        mHourWheel.setOnEndFlingListener(mListener);
        mMinuteWheel.setOnEndFlingListener(mListener);
        mSecondWheel.setOnEndFlingListener(mListener);
        mHourWheel.setScrollCycle(true);
        mMinuteWheel.setScrollCycle(true);
        mSecondWheel.setScrollCycle(true);
        mHourWheel.setAdapter(new WheelTextAdapter(this, 0));
        mMinuteWheel.setAdapter(new WheelTextAdapter(this, 1));
        mSecondWheel.setAdapter(new WheelTextAdapter(this, 2));
        timing_socket_action = (LinearLayout) findViewById(R.id.timing_socket_action);
        timing_ir_action = (LinearLayout) findViewById(R.id.timing_ir_action);
        irAction_tv = (TextView) findViewById(R.id.timing_iraction);
        socketAction_tv = (TextView) findViewById(R.id.timing_socketaction);
        socketAction_bt = (Button) findViewById(R.id.timing_socketaction_bt);
        timing_repeat = (TextView) findViewById(R.id.timing_repeat);
    }

    /**
     * Stores the wheel's position only when a fling ends, so timing keeps the old value while a
     * wheel is still moving.
     */
    private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
        @Override
        public void onEndFling(TosGallery v) {
            int pos = v.getSelectedItemPosition();
            if (v == mHourWheel) {
                timing.setHour(pos);
            } else if (v == mMinuteWheel) {
                timing.setMinute(pos);
            } else if (v == mSecondWheel) {
                timing.setSecond(pos);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change restarts the whole app instead of rebuilding this screen.
        AppTool.reStartApp(this);
    }

    /** 返回 */
    public void back(View v) {
        finish();
    }

    /** 定时任务重复 */
    public void repeat(View v) {
        // The current week is handed to WeekActivity, which returns the new value as a broadcast
        // with event 0, and onResume then shows it.
        Intent intent = new Intent(this, WeekActivity.class);
        intent.putExtra("week", timing.getWeek());
        startActivity(intent);
    }

    /** 插座开关动作 */
    public void socketaction(View v) {
        // Toggles between on (1) and off (0) and keeps command, cmd and value in step, so save and
        // the change check see the same state.
        if (timing.getValue() == 0) {
            //on
            timing.setCommand("1");
            timing.setCmd(1);
            timing.setValue(1);
            socketAction_bt.setBackgroundResource(R.drawable.socket_on);
            socketAction_tv.setText(context.getString(R.string.on));
        } else {
            timing.setCommand("0");
            timing.setCmd(0);
            timing.setValue(0);
            socketAction_bt.setBackgroundResource(R.drawable.socket_off);
            socketAction_tv.setText(context.getString(R.string.off));
        }
    }

    /** 设备动作选择 */
    public void rfaction(View v) {
        Intent intent = null;
        // The device type picks the chooser screen. Type 5 picks between two air screens by its
        // standard-IR flag and also passes the current command. A type not listed leaves intent
        // null, so nothing opens.
        switch (device.getDeviceType()) {
            case 5:
                if (device.getStandardIRFlag() == 0) {
                    intent = new Intent(context, ChooseAirActivity.class);
                } else {
                    intent = new Intent(context, ChooseAirCodeActivity.class);
                }
                intent.putExtra("command", timing.getCommand());
                break;
            case 6:
                intent = new Intent(context, ChooseTVActivity.class);
                break;
            case 20:
                intent = new Intent(context, ChooseMiActivity.class);
                break;
            case 8:
                intent = new Intent(context, ChooseCurtainActivity.class);
                break;
            case 18:
                intent = new Intent(context, ChooseSTBActivity.class);
                break;
            case 19:
                intent = new Intent(context, ChooseDVDActivity.class);
                break;
            case 17:
                intent = new Intent(context, ChooseAudioActivity.class);
                break;
            case 16:
                intent = new Intent(context, ChooseIFActivity.class);
                break;
            case 21:
                intent = new Intent(context, ChooseAppleActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtra("device", device);
            intent.putExtra("choosetype", 1);
            startActivity(intent);
        }
    }

    /** 设备动作选择，从设备动作选择界面返回而调用该广播保存选择的设备动作 */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Intents with event 0 carry the repeat week from WeekActivity; any other intent is
            // treated as a chosen command.
            if (arg1 != null && arg1.getIntExtra("event", -1) == 0) {
                timing.setWeek(arg1.getIntExtra("week", 0));
            } else {
                String command = arg1.getStringExtra("command");
                if (command != null && command.length() > 0) {
                    timing.setCommand(command);
                    // The shown label is looked up by CommandUtil from the device's uid, its index
                    // and the command.
                    irAction_tv.setText(CommandUtil.getCommandName(context, device.getUid(), device.getDeviceIndex(),
                            command));
                }
            }
        }
    };

    /**
     * Confirming a delete sends a delete command for the current timing. If encoding fails, the
     * dialog is dismissed and a failure toast is shown.
     */
    private DeletePopup deletePopup = new DeletePopup() {

        @Override
        public void confirm() {
            try {
                VibratorUtil.setVirbrator(context);
                //执行删除操作前，显示进度条
                MyDialog.show(context, progDialog);
                // Set before the command is built, so that tmResult removes the local record on
                // success.
                actionType = 2;
                TableManager tableManager = new TableManager();
                //获取删除定时指令
                byte[] tmCmd = tableManager.getModifyTableCmd(actionType, timing, TABLENAME);
                //modify means to handle add,delete and modify three operations
                tmControl.modify(context, device.getUid(), tmCmd, true);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                dismissProgressDialog();
                ToastUtil.show(context, R.string.operationFailed, Toast.LENGTH_LONG);
            }
        }
    };

    /**删除定时操作*/
    public void delete(View v) {
        int netStatus = NetUtil.checkNet(context);
        if (netStatus == -1) {//表示wifi没有网络
            ToastUtil.showToast(context, R.string.net_not_connect);
        } else if (netStatus != 1) {//表示不是wifi网络
            ToastUtil.showToast(context, R.string.modifyTimingTcp_error);
        } else {
            if (timing != null) {
                String uid = timing.getUid();
                // A socket model of 2 blocks the delete with the same error that save uses.
                int model = SocketModelCahce.getModel(context, uid);
                if (model == 2) {
                    ToastUtil.show(context, R.string.modifyTimingTcp_error, Toast.LENGTH_LONG);
                } else {
                    deletePopup.showPopup(this, R.string.delete_timing_about, R.string.confirm, R.string.cancle);
                }
            }
        }
    }

    /**
     * Called by save when the chosen time is already past, it moves the date to tomorrow, computed
     * from today's date rather than from the date stored in timing. Hour, minute and second are
     * kept.
     */
    private void setTomoData() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        // The next date is rolled by hand using the month lists. Day 30 of a 31-day month becomes
        // 31, so 30 Jan gives 31 Jan. Day 30 of a 30-day month becomes day 1 of the next month, so
        // 30 Apr gives 1 May. Day 31 always wraps, so 31 Dec gives 1 Jan of the next year. The
        // last day of February becomes 1 March. Any other day just adds 1.
        if (day == 30) {
            if (list_big.contains(String.valueOf(month))) {
                day = 31;
            }
            if (list_little.contains(String.valueOf(month))) {
                day = 1;
                if (month == 12) {
                    year++;
                    month = 1;
                } else {
                    month++;
                }
            }
        } else if (day == 31) {
            day = 1;
            if (month == 12) {
                year++;
                month = 1;
            } else {
                month++;
            }
        } else if (month == 2 && day == calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            day = 1;
            month = 3;
        } else {
            day++;
        }
        timing.setYear(year);
        timing.setMonth(month);
        timing.setDay(day);
    }

    /**
     * 保存定时操作.
     */
    public void save(View v) {
        // Same network gate as delete: only the result 1 lets the save continue.
        int netStatus = NetUtil.checkNet(context);
        if (netStatus == -1) {
            ToastUtil.showToast(context, R.string.net_not_connect);
        } else if (netStatus != 1) {
            ToastUtil.showToast(context, R.string.modifyTimingTcp_error);
        } else {
            // Fields are joined without zero padding; for example, March 5 at 8:00:00 gives the
            // year followed by "-3-5 8:0:0", which DateUtil then parses into milliseconds.
            String str = timing.getYear() + "-" + timing.getMonth() + "-" + timing.getDay() + " " + timing.getHour()
                    + ":" + timing.getMinute() + ":" + timing.getSecond();
            Log.i(TAG, "save()-time = " + str);
            long setMill = DateUtil.dateStrToMillisecond(str);
            long currentMill = System.currentTimeMillis();
            // A time that has already passed today is moved to tomorrow, so the task never starts
            // in the past.
            if (currentMill > setMill) {
                setTomoData();
            }
            if (timing.getCommand() == null || timing.getCommand().length() == 0) {
                ToastUtil.show(context, R.string.cd_nochoice_action, Toast.LENGTH_LONG);
            } else {
                if (SocketModelCahce.getModel(context, device.getUid()) == 2) {
                    ToastUtil.show(context, R.string.modifyTimingTcp_error, Toast.LENGTH_LONG);
                } else if (actionType == 0 && isMaxTiming(device.getUid())) {
                } else {
                    TimingDao timingDao = new TimingDao(context);
                    // A new task gets a free number from Tools.getAvailableIndex over every stored
                    // number. An edited task whose record is no longer stored locally gets a fresh
                    // number too.
                    if (timing.getTimingNo() <= 0) {
                        List<Integer> timingNos = timingDao.queryAllTimingNos();
                        int timingNo = Tools.getAvailableIndex(timingNos);
                        timing.setTimingNo(timingNo);
                    } else {
                        Timing editTiming = timingDao.queryTimingByUidAndTimingNo(device.getUid(), timing.getTimingNo());
                        if (editTiming == null) {
                            //编辑时定时任务不存在
                            List<Integer> timingNos = timingDao.queryAllTimingNos();
                            int timingNo = Tools.getAvailableIndex(timingNos);
                            timing.setTimingNo(timingNo);
                        }
                    }
                    // For product types 1 and 2, or for any device that is not type -1, the task
                    // is marked active and its payload is filled. Multi-character commands and the
                    // listed IR types carry stored infrared data. Type 0 gets cmd 2, and types 1
                    // and 4 get the command parsed as a number.
                    int productType = AppTool.obtainProduct(device.getModel());
                    int deviceType = device.getDeviceType();
                    if (productType == 1 || productType == 2
                            || deviceType != -1) {
                        //设置激活标识
                        timing.setActiveFlag(1);
                        String command = timing.getCommand();
                        if (command.length() > 1 || deviceType == 5
                                || deviceType == 6
                                || deviceType == 20
                                || deviceType == 18
                                || deviceType == 19
                                || deviceType == 17
                                || deviceType == 16
                                || deviceType == 21) {
                            InfraredDao infraredDao = new InfraredDao(context);
                            Infrared infrared = infraredDao.queryInfrared(device.getUid(),
                                    device.getDeviceIndex(), command);
                            // A command that has no stored infrared data aborts the save before
                            // anything is sent.
                            if (infrared == null || infrared.getIr() == null) {
                                ToastUtil.show(context, R.string.ir_not_learned, Toast.LENGTH_LONG);
                                return;
                            }
                            timing.setIr(infrared.getIr());
                            timing.setIrLen(infrared.getLength());
                        } else if (deviceType == 0) {
                            timing.setCmd(2);
                        } else if (deviceType == 1
                                || deviceType == 4) {
                            int cmd = Integer.valueOf(command);
                            timing.setCmd(cmd);
                        }
                        timing.setDeviceIndex(device.getDeviceIndex());
                        timing.setRfid(device.getRfid());
                    }
                    // Each save starts the 251 retry budget from zero.
                    readTableCount = 0;
                    byte[] tmCmd = null;
                    // Task type is worked out again here. Unlike setTiming, this list includes
                    // type 0, which gets task type 0.
                    if (deviceType == -1) {
                        timing.setTaskType(-1);
                    } else if (deviceType == 1
                            || deviceType == 0
                            || deviceType == 22
                            || deviceType == 8) {
                        timing.setTaskType(0);
                    } else {
                        timing.setTaskType(1);
                    }
                    TableManager tableManager = new TableManager();
                    // An add builds its command directly, while an edit first compares the timing
                    // with the stored copy.
                    if (actionType == 0) {
                        try {
                            tmCmd = tableManager.getModifyTableCmd(actionType, timing, TABLENAME);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {// 修改定时，判断信息是否改变
                        actionType = 1;
                        TimingDao tDao = new TimingDao(context);
                        Timing tTiming = tDao.queryTimingByUidAndTimingNo(device.getUid(),  timing.getTimingNo());
                        if (tTiming != null) {
                            String newCommand = timing.getCommand();
                            // When value, command, date, time and week all equal the stored copy,
                            // a toast is shown and nothing is sent. When no stored copy is found,
                            // tmCmd stays null.
                            if (timing.getValue() == tTiming.getValue()
                                    && newCommand != null
                                    && newCommand.equals(tTiming.getCommand())
                                    && timing.getYear() == tTiming.getYear()
                                    && timing.getMonth() == tTiming.getMonth()
                                    && timing.getDay() == tTiming.getDay()
                                    && timing.getHour() == tTiming.getHour()
                                    && timing.getMinute() == tTiming.getMinute()
                                    && timing.getSecond() == tTiming.getSecond()
                                    && timing.getWeek() == tTiming.getWeek()
                                    && timing.getValue() == tTiming.getValue()) {
                                //定时信息没有改变
                                ToastUtil.show(context, R.string.timingInfoNotChange_error, Toast.LENGTH_LONG);
                                return;
                            } else {
                                try {
                                    tmCmd = tableManager.getModifyTableCmd(actionType, timing, TABLENAME);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    Log.d(TAG, "save()-timing:" + timing);
                    // tmCmd is null after an encoding failure or when an edit finds no stored
                    // copy, and in both cases the sysCrash toast is shown.
                    if (tmCmd == null) {
                        ToastUtil.show(context, R.string.sysCrash, Toast.LENGTH_LONG);
                    } else {
                        VibratorUtil.setVirbrator(this);
                        MyDialog.show(context, progDialog);
                        Log.i("timezoon_log", "tmCmd = " + Tools.bytesToHexString(tmCmd));
                        // The reply arrives later in tmControl.tmResult, which closes the dialog.
                        tmControl.modify(context, device.getUid(), tmCmd, true);
                    }
                }
            }
        }
    }

    /** 定时数是否达到最大值 */
    private boolean isMaxTiming(String uid) {
        boolean ret = false;
        TimingDao timingDao = new TimingDao(context);
        int timingNum = timingDao.queryTimingNum(uid);
        if (timingNum >= 10) {
            if (device.getDeviceType() == -1) {
                ToastUtil.show(context, R.string.timingMax, Toast.LENGTH_LONG);
            } else {
                ToastUtil.show(context, R.string.timingMax_allone, Toast.LENGTH_LONG);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Posts the dismissal to mHandler, so callbacks from any thread close the dialog on the thread
     * that created the handler.
     */
    private void dismissProgressDialog() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_DIALOG_DISMISS);
        }
    }

    /** 网关反馈命令接收回来的广播 */
    private TmControl tmControl = new TmControl() {

        @Override
        public void tmResult(String uid, int cmd) {
            if (!isFinishing() && timing != null) {
                if (uid != null && uid.length() > 0 && uid.equals(timing.getUid())) {
                    TimingDao timingDao = new TimingDao(context);
                    if (cmd == 0) {
                        int tipStr = R.string.addTimingSuccess;
                        if (actionType == 0) {
                            timingDao.insTiming(timing);
                        } else if (actionType == 1) {
                            timingDao.updTimingByUidAndTimingNo(timing);
                            tipStr = R.string.modifyTimingSuccess;
                        } else if (actionType == 2) {
                            timingDao.delTimingByUid(timing.getUid(), timing.getTimingNo());
                            tipStr = R.string.deleteTimingSuccess;
                        }
                        dismissProgressDialog();
                        ToastUtil.show(context, mHandler, tipStr, Toast.LENGTH_LONG);
                        back(null);
                    } else if (actionType == 0 && cmd == 251) {
                        //重新读取定时表后再次提交
                        if (readTableCount > 1) {
                            dismissProgressDialog();
                            ToastUtil.show(context, mHandler, context.getString(R.string.operationFailed) + "["
                                    + cmd + "]", Toast.LENGTH_LONG);
                        } else {
                            int[] tables = new int[]{3};
                            rtControl.read(context, tables, uid, ME);
                            readTableCount++;
                        }
                    } else if ((actionType == 1 || actionType == 2) && cmd == 250) {
                        //编辑时定时任务不存在
                        timingDao.delTimingByUid(timing.getUid(), timing.getTimingNo());
                        dismissProgressDialog();
                        if (actionType == 1) {
                            ToastUtil.show(context, mHandler, R.string.editTimingNull_error, Toast.LENGTH_LONG);
                        } else {
                            ToastUtil.show(context, mHandler, R.string.deleteTimingSuccess, Toast.LENGTH_LONG);
                        }
                        back(null);
                    } else if (cmd == -19 || cmd == -12 || cmd == -13) {
                        dismissProgressDialog();
                        GatewayDao dao = new GatewayDao(context);
                        int scocketModel = dao.queryStatusByUid(uid);
                        if (scocketModel == 2) {
                            ToastUtil.show(context, mHandler, R.string.offline, Toast.LENGTH_LONG);
                        } else {
                            ToastUtil.show(context, mHandler, R.string.timeout, Toast.LENGTH_LONG);
                        }
                    } else {
                        dismissProgressDialog();
                        GatewayDao dao = new GatewayDao(context);
                        int scocketModel = dao.queryStatusByUid(uid);
                        if (scocketModel == 2) {
                            ToastUtil.show(context, mHandler, R.string.offline, Toast.LENGTH_LONG);
                        } else {
                            ToastUtil.show(context, mHandler, context.getString(R.string.operationFailed) + "["
                                    + cmd + "]", Toast.LENGTH_LONG);
                        }
                    }
                }
            }

        }
    };

    /**
     * Runs after the timing table is re-read for a rejected add. It picks a new free number from
     * the refreshed store and sends the add again, passing false where save passes true.
     */
    private RtControl rtControl = new RtControl() {

        @Override
        public void rtResult(String uid, int cmd) {
            if (!isFinishing() && uid != null && uid.length() > 0) {
                if (timing != null && uid.equals(timing.getUid())) {
                    if (actionType == 0) {
                        // 获取可用的timingNo
                        TimingDao timingDao = new TimingDao(context);
                        List<Integer> timingNos = timingDao.queryAllTimingNos();
                        int timingNo = Tools.getAvailableIndex(timingNos);
                        timing.setTimingNo(timingNo);
                        try {
                            TableManager tableManager = new TableManager();
                            byte[] tmCmd = tableManager.getModifyTableCmd(actionType, timing, TABLENAME);
                            tmControl.modify(context, uid, tmCmd, false);
                            actionType = 0;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                            ToastUtil.show(context, mHandler, R.string.operationFailed, Toast.LENGTH_LONG);
                        }
                    }
                }
            }
        }
    };

    /**
     * What mHandler switches on to dismiss progDialog.
     */
    private static final int MSG_DIALOG_DISMISS = 40;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DIALOG_DISMISS:
                    MyDialog.dismiss(progDialog);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, because the week that WeekActivity sends back by broadcast
        // changes timing while this screen is hidden.
        timing_repeat.setText(WeekUtil.getWeeks(context, timing.getWeek()));
    }

    @Override
    protected void onDestroy() {
        // Closes the delete popup and unregisters both receivers before the activity is torn down.
        if (deletePopup != null) {
            deletePopup.dismiss();
        }
        BroadcastUtil.unregisterBroadcast(receiver, context);
        BroadcastUtil.unregisterBroadcast(caReceiver, context);
        super.onDestroy();
    }

    /**
     * Broadcast action that caReceiver listens on for choices made in the chooser screens.
     */
    public static final String CA = "chooseaction";

    /**
     * Task type 0 carries a numeric value, which becomes the command, cmd and value, and sets the
     * label from the "action" extra. Task type 1 carries an infrared command, whose label is
     * resolved by CommandUtil. Value -1 and empty commands leave timing unchanged.
     */
    private BroadcastReceiver caReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            int tasktype = intent.getIntExtra("tasktype", -1);
            if (tasktype == 0) {
                int value = intent.getIntExtra("value", -1);
                if (value != -1) {
                    timing.setTaskType(0);
                    timing.setCommand("" + value);
                    timing.setCmd(value);
                    timing.setValue(value);
                }
                irAction_tv.setText(intent.getStringExtra("action"));
            } else if (tasktype == 1) {
                String command = intent.getStringExtra("command");
                if (command != null && command.length() > 0) {
                    timing.setCommand(command);
                    timing.setTaskType(1);
                    irAction_tv.setText(CommandUtil.getCommandName(context, device.getUid(), device.getDeviceIndex(),
                            command));
                }
            }
        }
    };
}
