/*
 * Shows an infrared air-conditioner remote for one device: a temperature arc, a temperature
 * button, and three pop-out menus (mode, swing, speed) whose item views appear or disappear one at
 * a time through delayed Handler messages. A tap turns a view into a six-character command, taken
 * from the temperature through getCommand or from the view's tag, updates the matching status
 * icon, and sends it through icControl after a network check. A progress dialog stays up until
 * icResult posts message 40, and a result of 0 stores the command in CommandCache, which
 * onCreateView reads to restore the temperature display. Long presses start infrared learning for
 * the same command when checkNet returns 1 and the socket model is 1. The device comes from the
 * constructor or from the "device" entry written by onSaveInstanceState.
 */
package com.zenlavex.irhost.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.InfraredProduct;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.control.IcControl;
import com.zenlavex.irhost.control.InfraredLearn;
import com.zenlavex.irhost.data.CommandCache;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.ArcProgressbar;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.util.List;

@SuppressLint("ValidFragment")
public class AirFragment extends BaseDeviceFragment implements View.OnLongClickListener, ArcProgressbar.Tchangelistener,
        View.OnClickListener {
    private View parentView;
    private Context context;
    private TextView devicename;
    private Dialog progDialog;
    private Button bt1;
    private Button bt2;
    private ArcProgressbar bar;
    private LinearLayout bt_t;
    private ImageView bt3;
    private ImageView bt4;
    private ImageView bt5;
    private ImageView bt6;
    private ImageView bt7;
    private ImageView bt8;
    private ImageView bt9;
    private ImageView bt10;
    private ImageView bt11;
    private ImageView bt12;
    private ImageView bt13;
    private Button bt_mode;
    private Button bt_swing;
    private Button bt_speed;
    private ImageView icon_T;
    private ImageView im_mode;
    private ImageView im_swing;
    private ImageView im_speed;
    /**
     * Command most recently handed to ircontrol; icResult writes it to CommandCache only when the
     * result is 0.
     */
    private String mCurrCommand;

    /**
     * Each flag turns true only after that menu's open sequence finishes, because the FINISH_
     * message flips it rather than the open call.
     */
    private boolean OPEN_MODE;
    private boolean OPEN_SWING;
    private boolean OPEN_SPEED;
    /**
     * Message codes by group: 100s for the mode menu (bt3–bt7), 200s for swing (bt8–bt9), 300s for
     * speed (bt10–bt13); each OPEN/CLOSE code drives exactly one item view in mHandler.
     */
    private static final int FINISH_MODE = 100;
    private static final int OPEN_MODE1 = 101;
    private static final int OPEN_MODE2 = 102;
    private static final int OPEN_MODE3 = 103;
    private static final int OPEN_MODE4 = 104;
    private static final int OPEN_MODE5 = 105;
    private static final int CLOSE_MODE1 = 106;
    private static final int CLOSE_MODE2 = 107;
    private static final int CLOSE_MODE3 = 108;
    private static final int CLOSE_MODE4 = 109;
    private static final int CLOSE_MODE5 = 110;
    private static final int FINISH_SWING = 200;
    private static final int OPEN_SWING1 = 201;
    private static final int OPEN_SWING2 = 202;
    private static final int CLOSE_SWING1 = 203;
    private static final int CLOSE_SWING2 = 204;
    private static final int FINISH_SPEED = 300;
    private static final int OPEN_SPEED1 = 301;
    private static final int OPEN_SPEED2 = 302;
    private static final int OPEN_SPEED3 = 303;
    private static final int OPEN_SPEED4 = 304;
    private static final int CLOSE_SPEED1 = 305;
    private static final int CLOSE_SPEED2 = 306;
    private static final int CLOSE_SPEED3 = 307;
    private static final int CLOSE_SPEED4 = 308;
    /**
     * Shared by all three menus: false while any open or close sequence has messages pending, so
     * onClick ignores every menu button until a FINISH_ message sets it back.
     */
    private boolean FINISH_ANIM;

    /**
     * Current set temperature, default 23; onTchange updates it and bt_t clicks send it.
     */
    private int air_t = 23;
    /**
     * Indexed by temperature minus 16, so 16..30 maps to 0..14; for example 23 gives index 7, the
     * default used in initLastCommand.
     */
    private int[] icons_T = {R.drawable.icon_air_temp_16, R.drawable.icon_air_temp_17, R.drawable.icon_air_temp_18,
            R.drawable.icon_air_temp_19, R.drawable.icon_air_temp_20, R.drawable.icon_air_temp_21,
            R.drawable.icon_air_temp_22, R.drawable.icon_air_temp_23, R.drawable.icon_air_temp_24,
            R.drawable.icon_air_temp_25, R.drawable.icon_air_temp_26, R.drawable.icon_air_temp_27,
            R.drawable.icon_air_temp_28, R.drawable.icon_air_temp_29, R.drawable.icon_air_temp_30};

    /**
     * Used when the system recreates the fragment; mDevice is then null until initDevice reads it
     * from the saved bundle.
     */
    public AirFragment() {
        super();
    }

    /**
     * Supplies the device directly, so initDevice leaves the saved bundle unread.
     */
    @SuppressLint("ValidFragment")
    public AirFragment(Device device) {
        super(device);
    }

    /**
     * Registered for "rename" in onResume; a non-empty "name" extra renames both the stored device
     * and the on-screen label, while null or empty names are ignored.
     */
    private BroadcastReceiver rfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("name");
            if (name != null && !name.equals("")) {
                mDevice.setName(name);
                devicename.setText(name);
            }
        }
    };

    /**
     * Used only for its learn call in onLongClick; the product-list callback does nothing.
     */
    protected InfraredLearn infraredLearn = new InfraredLearn() {
        @Override
        public void onInfraredProduces(List<InfraredProduct> infraredProducts) {
        }
    };
    /**
     * Results for other devices are ignored by the uid check. Message 40 dismisses the progress
     * dialog in every matching case; 0 caches mCurrCommand and reports success, -23 reports an
     * unlearned key, and any other code goes to ControlTools.dcErrorToastUtil.
     */
    IcControl icControl = new IcControl() {
        @Override
        public void icResult(String uid, int result) {
            if (uid != null && mDevice != null && uid.equals(mDevice.getUid())) {
                if ( mHandler!= null) {
                    mHandler.sendEmptyMessage(40);
                }
                if (result == 0) {
                    CommandCache.saveCommand(context, mDevice.getUid(),mDevice.getDeviceIndex(), mCurrCommand);
                    ToastUtil.show(context, mHandler, R.string.success_ctrl,
                            1);
                } else if (result == -23) {
                    ToastUtil.show(context, mHandler,
                            R.string.ir_not_learned, 1);
                } else {
                    ControlTools.dcErrorToastUtil(context, mHandler, uid,
                            result);
                }
            }
        }
    };
    /**
     * Each OPEN/CLOSE message shows or hides one menu item; FINISH_ messages flip the menu's open
     * flag and re-enable menu clicks.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mHandler != null) {
                switch (msg.what) {
                    case 40:// dismiss progress dialog
                        MyDialog.dismiss(progDialog);
                        break;
                    case OPEN_MODE1:
                        bt3.setVisibility(View.VISIBLE);
                        break;
                    case OPEN_MODE2:
                        bt4.setVisibility(View.VISIBLE);
                        break;
                    case OPEN_MODE3:
                        bt5.setVisibility(View.VISIBLE);
                        break;
                    case OPEN_MODE4:
                        bt6.setVisibility(View.VISIBLE);
                        break;
                    case OPEN_MODE5:
                        bt7.setVisibility(View.VISIBLE);
                        break;
                    case OPEN_SWING1:
                        bt8.setVisibility(View.VISIBLE);
                        break;
                    case OPEN_SWING2:
                        bt9.setVisibility(View.VISIBLE);
                        break;
                    case OPEN_SPEED1:
                        bt10.setVisibility(View.VISIBLE);
                        break;
                    case OPEN_SPEED2:
                        bt11.setVisibility(View.VISIBLE);
                        break;
                    case OPEN_SPEED3:
                        bt12.setVisibility(View.VISIBLE);
                        break;
                    case OPEN_SPEED4:
                        bt13.setVisibility(View.VISIBLE);
                        break;
                    case CLOSE_MODE1:
                        bt3.setVisibility(View.INVISIBLE);
                        break;
                    case CLOSE_MODE2:
                        bt4.setVisibility(View.INVISIBLE);
                        break;
                    case CLOSE_MODE3:
                        bt5.setVisibility(View.INVISIBLE);
                        break;
                    case CLOSE_MODE4:
                        bt6.setVisibility(View.INVISIBLE);
                        break;
                    case CLOSE_MODE5:
                        bt7.setVisibility(View.INVISIBLE);
                        break;
                    case CLOSE_SWING1:
                        bt8.setVisibility(View.INVISIBLE);
                        break;
                    case CLOSE_SWING2:
                        bt9.setVisibility(View.INVISIBLE);
                        break;
                    case CLOSE_SPEED1:
                        bt10.setVisibility(View.INVISIBLE);
                        break;
                    case CLOSE_SPEED2:
                        bt11.setVisibility(View.INVISIBLE);
                        break;
                    case CLOSE_SPEED3:
                        bt12.setVisibility(View.INVISIBLE);
                        break;
                    case CLOSE_SPEED4:
                        bt13.setVisibility(View.INVISIBLE);
                        break;
                    case FINISH_MODE:
                        // Both the open and close sequences post the same FINISH_ code, so the
                        // flag alternates: false becomes true after opening, true becomes false
                        // after closing.
                        OPEN_MODE = !OPEN_MODE ? true : false;
                        FINISH_ANIM = true;
                        break;
                    case FINISH_SWING:
                        OPEN_SWING = !OPEN_SWING ? true : false;
                        FINISH_ANIM = true;
                        break;
                    case FINISH_SPEED:
                        OPEN_SPEED = !OPEN_SPEED ? true : false;
                        FINISH_ANIM = true;
                        break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: context must be set before init builds the dialog, initDevice must run
        // before init reads mDevice's name, and initLastCommand needs bar and icon_T from init.
        parentView = inflater.inflate(R.layout.air_layout, container, false);
        context = getActivity();
        initDevice(savedInstanceState);
        init();
        //init temp
        if (mDevice != null) {
            // Restores the display from the last command that icResult confirmed with result 0.
            String lastCommand = CommandCache.getCommand(context, mDevice.getUid(), mDevice.getDeviceIndex());
            initLastCommand(lastCommand);
        }
        return parentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the key that initDevice reads back after recreation.
        if (mDevice != null) {
            outState.putSerializable("device", mDevice);
        }
        super.onSaveInstanceState(outState);
    }

    private void initDevice(Bundle savedInstanceState) {
        // The bundle is consulted only when no device came through the constructor.
        if (mDevice == null) {
            mDevice = (Device) savedInstanceState.getSerializable("device");
        }
    }

    /**
     * init last command
     *
     * @param lastCommand
     */
    private void initLastCommand(String lastCommand) {
        // Only a non-null six-character string is parsed; anything else sets the default 23 and
        // icon index 7.
        boolean isWrongCommand = lastCommand == null || (lastCommand != null && lastCommand.length() != 6); //default temp value is 23

        if (isWrongCommand) {
            bar.setTemperture(23);
            icon_T.setBackgroundResource(icons_T[7]);
            return;
        }
        //temp between 16 and 30
        int temp = new Integer(lastCommand);
        // Temperature commands are "3110" plus two digits, so 16..30 become 311016..311030 and
        // temp % 100 yields the degrees: "311025" gives 25 and icons_T[9]. Six-character mode or
        // speed commands such as "311001" fall outside the range and change nothing here.
        boolean isRightTemp = temp >= 311016 && temp <= 311030;
        if (isRightTemp) {
            int airTemp = temp % 100;
            bar.setTemperture(airTemp);
            icon_T.setBackgroundResource(icons_T[airTemp - 16]);
        }

    }

    /**
     * bt3–bt13 are the pop-out menu items; bt1 and bt2 get only long-click listeners here, while
     * the menu buttons get their click listeners in initmenu.
     */
    private void init() {
        progDialog = MyDialog.getMyDialog(context);
        devicename = (TextView) parentView.findViewById(R.id.device_name);
        icon_T = (ImageView) parentView.findViewById(R.id.air_icon_t);
        bar = (ArcProgressbar) parentView.findViewById(R.id.air_bar);
        bt_t = (LinearLayout) parentView.findViewById(R.id.air_bt_t);
        bt_mode = (Button) parentView.findViewById(R.id.bt_mode);
        bt_swing = (Button) parentView.findViewById(R.id.bt_swing);
        bt_speed = (Button) parentView.findViewById(R.id.bt_speed);
        im_mode = (ImageView) parentView.findViewById(R.id.im_mode);
        im_swing = (ImageView) parentView.findViewById(R.id.im_swing);
        im_speed = (ImageView) parentView.findViewById(R.id.im_speed);
        bt1 = (Button) parentView.findViewById(R.id.bt1);
        bt2 = (Button) parentView.findViewById(R.id.bt2);
        bt3 = (ImageView) parentView.findViewById(R.id.bt3);
        bt4 = (ImageView) parentView.findViewById(R.id.bt4);
        bt5 = (ImageView) parentView.findViewById(R.id.bt5);
        bt6 = (ImageView) parentView.findViewById(R.id.bt6);
        bt7 = (ImageView) parentView.findViewById(R.id.bt7);
        bt8 = (ImageView) parentView.findViewById(R.id.bt8);
        bt9 = (ImageView) parentView.findViewById(R.id.bt9);
        bt10 = (ImageView) parentView.findViewById(R.id.bt10);
        bt11 = (ImageView) parentView.findViewById(R.id.bt11);
        bt12 = (ImageView) parentView.findViewById(R.id.bt12);
        bt13 = (ImageView) parentView.findViewById(R.id.bt13);
        // A null or empty device name falls back to the newOutlet string.
        if (mDevice.getName() != null && !mDevice.getName().equals("")) {
            devicename.setText(mDevice.getName());
        } else {
            devicename.setText(context.getString(R.string.newOutlet));
        }
        bt_t.setOnClickListener(this);
        bt3.setOnClickListener(this);
        bt4.setOnClickListener(this);
        bt5.setOnClickListener(this);
        bt6.setOnClickListener(this);
        bt7.setOnClickListener(this);
        bt8.setOnClickListener(this);
        bt9.setOnClickListener(this);
        bt10.setOnClickListener(this);
        bt11.setOnClickListener(this);
        bt12.setOnClickListener(this);
        bt13.setOnClickListener(this);
        bar.setOnTchangelistener(this);
        setlongchick();
        initmenu();
    }

    /**
     * Starts with every menu closed and its items hidden, and FINISH_ANIM true, so the first tap
     * on a menu button opens it.
     */
    private void initmenu() {
        bt_mode.setOnClickListener(this);
        bt_swing.setOnClickListener(this);
        bt_speed.setOnClickListener(this);
        OPEN_MODE = false;
        OPEN_SWING = false;
        OPEN_SPEED = false;
        FINISH_ANIM = true;
        bt3.setVisibility(View.INVISIBLE);
        bt4.setVisibility(View.INVISIBLE);
        bt5.setVisibility(View.INVISIBLE);
        bt6.setVisibility(View.INVISIBLE);
        bt7.setVisibility(View.INVISIBLE);
        bt8.setVisibility(View.INVISIBLE);
        bt9.setVisibility(View.INVISIBLE);
        bt10.setVisibility(View.INVISIBLE);
        bt11.setVisibility(View.INVISIBLE);
        bt12.setVisibility(View.INVISIBLE);
        bt13.setVisibility(View.INVISIBLE);
    }

    /**
     * Every control, including bt1 and bt2, starts infrared learning on a long press.
     */
    private void setlongchick() {
        bt_t.setOnLongClickListener(this);
        bt1.setOnLongClickListener(this);
        bt2.setOnLongClickListener(this);
        bt3.setOnLongClickListener(this);
        bt4.setOnLongClickListener(this);
        bt5.setOnLongClickListener(this);
        bt6.setOnLongClickListener(this);
        bt7.setOnLongClickListener(this);
        bt8.setOnLongClickListener(this);
        bt9.setOnLongClickListener(this);
        bt10.setOnLongClickListener(this);
        bt11.setOnLongClickListener(this);
        bt12.setOnLongClickListener(this);
        bt13.setOnLongClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts until onDestroy, not onPause, so rename broadcasts still arrive while
        // the fragment is paused.
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        BroadcastUtil.recBroadcast(rfReceiver, context, "rename");
    }

    @Override
    public void onDestroy() {
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        super.onDestroy();
    }

    /**
     * 子类可以复写该方法
     * @param temp
     */
    protected void moveToChoicedTemp(int temp) {

    }

    /**
     * Called by the ArcProgressbar; temp must lie in 16..30 for the icon index to be valid. For
     * example, 25 shows icons_T[9] and sends "311025" at once.
     */
    @Override
    public void onTchange(int temp) {
        air_t = temp;
        icon_T.setBackgroundResource(icons_T[temp - 16]);
        ircontrol(getCommand(air_t));
    }

    /**
     * ex:311025
     *
     * @param temp
     * @return
     */
    private String getCommand(int temp) {
        // Plain concatenation: 16..30 yield six-character commands "311016".."311030", the length
        // initLastCommand and onLongClick expect.
        return "3110" + temp;
    }

    private void ircontrol(String command) {
        // A result of -1 means no network; nothing is sent and mCurrCommand stays unchanged.
        int result = NetUtil.checkNet(context);
        if (result == -1) {
            ToastUtil.show(context, R.string.net_not_connect, 1);
        } else {
            // Recorded before sending so icResult can cache exactly this command when the device
            // answers 0.
            mCurrCommand = command;
            VibratorUtil.setVirbrator(context);
            // The dialog stays open until icResult posts message 40 for this device.
            MyDialog.show(context, progDialog);
            icControl.control(context, mDevice.getUid(), mDevice.getDeviceIndex(),
                    command, true);
        }
    }

    @Override
    public void onClick(View v) {
        // While FINISH_ANIM is false, taps on the three menu buttons are dropped rather than
        // queued.
        if (v == bt_mode) {
            if (FINISH_ANIM) {
                if (!OPEN_MODE) {
                    openmode();
                } else {
                    closemode();
                }
            }
        } else if (v == bt_swing) {
            if (FINISH_ANIM) {
                if (!OPEN_SWING) {
                    openswing();
                } else {
                    closeswing();
                }
            }
        } else if (v == bt_speed) {
            if (FINISH_ANIM) {
                if (!OPEN_SPEED) {
                    openspeed();
                } else {
                    closespeed();
                }
            }
        } else {//其他按钮
            // Every other view sends a command: bt_t sends the current temperature, the rest send
            // their tag, and a null tag sends nothing.
            int result = NetUtil.checkNet(context);
            if (result == -1) {
                ToastUtil.show(context, R.string.net_not_connect, 1);
            } else {
                String command;
                if (v == bt_t) {
                    command = getCommand(air_t);
                } else {
                    command = (String) v.getTag();
                }
                if (command != null) {
                    // Status icons change before the command is sent, so they show the tapped
                    // setting even when the send later fails.
                    if (command.equals("311001")) {// 抽湿
                        im_mode.setBackgroundResource(R.drawable.icon_air_choushi);
                    } else if (command.equals("311000")) {// 制冷
                        im_mode.setBackgroundResource(R.drawable.icon_air_zhileng);
                    } else if (command.equals("311002")) {// 送风
                        im_mode.setBackgroundResource(R.drawable.icon_air_songfeng);
                    } else if (command.equals("311003")) {// 制热
                        im_mode.setBackgroundResource(R.drawable.icon_air_zhire);
                    } else if (command.equals("311011")) {// 速自
                        im_mode.setBackgroundResource(R.drawable.icon_air_wind_speed_auto);
                    } else if (command.equals("311009")) {// 摆风自
                        im_swing.setBackgroundResource(R.drawable.icon_air_wind_swing);
                    } else if (command.equals("311010")) {// 摆风停
                        im_swing.setBackgroundResource(R.drawable.icon_air_wind_swing_stop);
                    } else if (command.equals("311007")) {// 速高
                        im_speed.setBackgroundResource(R.drawable.icon_air_wind_speed_high);
                    } else if (command.equals("311006")) {// 速中
                        im_speed.setBackgroundResource(R.drawable.icon_air_wind_speed_middle);
                    } else if (command.equals("311005")) {// 速低
                        im_speed.setBackgroundResource(R.drawable.icon_air_wind_speed_low);
                    } else if (command.equals("311008")) {// 速自
                        im_speed.setBackgroundResource(R.drawable.icon_air_wind_speed_auto);
                    }

                    // The command last confirmed with result 0 for this device.
                    String previousCommand = CommandCache.getCommand(context,mDevice.getUid(), mDevice.getDeviceIndex());

                    // repeating "311004" sends the command cached before it
                    if ("311004".equals(command)
                            && "311004".equals(previousCommand)) {
                        // The substituted command is what ircontrol stores in mCurrCommand, so it,
                        // not "311004", is cached on success.
                        command = CommandCache.getPreviousCommand(context, mDevice.getUid(), mDevice.getDeviceIndex());
                    }
                    ircontrol(command);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int netStatus = NetUtil.checkNet(getActivity());
        if (netStatus == -1) {
            ToastUtil.show(context, R.string.net_not_connect, 1);
        } else if (netStatus != 1) {//not wifi
            ToastUtil.show(context, R.string.not_wifi, 1);
        } else {
            String command;
            if (view == bt_t) {
                command = getCommand(air_t);
            } else {
                command = (String) view.getTag();
            }
            if (command != null && mDevice != null) {
                // Learning also requires socket model 1 for this device; any other model shows
                // tcp_error.
                if (SocketModelCahce.getModel(context, mDevice.getUid()) != 1) {//not local mode
                    ToastUtil.show(context, R.string.tcp_error, 1);
                } else {
                    infraredLearn.learn(context, mDevice,
                            command, 0);

                    if (mDevice.getDeviceType() == 5
                            && command != null && command.length() == 6) {
                        // substring(4) keeps the last two digits, so "311025" gives 25 and moves
                        // the temperature; mode commands like "311001" give 1 and are skipped by
                        // the 16..28 range.
                        int temp = Integer.valueOf(command.substring(4));
                        boolean tempRight = temp >= 16 && temp <= 28;
                        if (tempRight) {
                            moveToChoicedTemp(temp);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reveals bt3 to bt7 at 200 ms intervals; FINISH_MODE is posted after OPEN_MODE5 with the same
     * 1000 ms delay, so the flags change only once the last item has been shown.
     */
    private void openmode() {
        FINISH_ANIM = false;
        mHandler.sendEmptyMessageDelayed(OPEN_MODE1, 200);
        mHandler.sendEmptyMessageDelayed(OPEN_MODE2, 400);
        mHandler.sendEmptyMessageDelayed(OPEN_MODE3, 600);
        mHandler.sendEmptyMessageDelayed(OPEN_MODE4, 800);
        mHandler.sendEmptyMessageDelayed(OPEN_MODE5, 1000);
        mHandler.sendEmptyMessageDelayed(FINISH_MODE, 1000);
    }

    /**
     * Reveals bt8 and bt9 at 300 ms intervals, finishing at 600 ms together with the second item.
     */
    private void openswing() {
        FINISH_ANIM = false;
        mHandler.sendEmptyMessageDelayed(OPEN_SWING1, 300);
        mHandler.sendEmptyMessageDelayed(OPEN_SWING2, 600);
        mHandler.sendEmptyMessageDelayed(FINISH_SWING, 600);
    }

    /**
     * Reveals bt10 to bt13 at 200 ms intervals, finishing at 800 ms together with the last item.
     */
    private void openspeed() {
        FINISH_ANIM = false;
        mHandler.sendEmptyMessageDelayed(OPEN_SPEED1, 200);
        mHandler.sendEmptyMessageDelayed(OPEN_SPEED2, 400);
        mHandler.sendEmptyMessageDelayed(OPEN_SPEED3, 600);
        mHandler.sendEmptyMessageDelayed(OPEN_SPEED4, 800);
        mHandler.sendEmptyMessageDelayed(FINISH_SPEED, 800);
    }

    /**
     * Mirrors openmode with the same timings, hiding bt3 first and bt7 last before FINISH_MODE
     * turns OPEN_MODE back to false.
     */
    private void closemode() {
        FINISH_ANIM = false;
        mHandler.sendEmptyMessageDelayed(CLOSE_MODE1, 200);
        mHandler.sendEmptyMessageDelayed(CLOSE_MODE2, 400);
        mHandler.sendEmptyMessageDelayed(CLOSE_MODE3, 600);
        mHandler.sendEmptyMessageDelayed(CLOSE_MODE4, 800);
        mHandler.sendEmptyMessageDelayed(CLOSE_MODE5, 1000);
        mHandler.sendEmptyMessageDelayed(FINISH_MODE, 1000);
    }

    /**
     * Hides bt8 then bt9 at 300 ms intervals before FINISH_SWING clears OPEN_SWING.
     */
    private void closeswing() {
        FINISH_ANIM = false;
        mHandler.sendEmptyMessageDelayed(CLOSE_SWING1, 300);
        mHandler.sendEmptyMessageDelayed(CLOSE_SWING2, 600);
        mHandler.sendEmptyMessageDelayed(FINISH_SWING, 600);
    }

    /**
     * Hides bt10 to bt13 at 200 ms intervals before FINISH_SPEED clears OPEN_SPEED.
     */
    private void closespeed() {
        FINISH_ANIM = false;
        mHandler.sendEmptyMessageDelayed(CLOSE_SPEED1, 200);
        mHandler.sendEmptyMessageDelayed(CLOSE_SPEED2, 400);
        mHandler.sendEmptyMessageDelayed(CLOSE_SPEED3, 600);
        mHandler.sendEmptyMessageDelayed(CLOSE_SPEED4, 800);
        mHandler.sendEmptyMessageDelayed(FINISH_SPEED, 800);
    }
}
