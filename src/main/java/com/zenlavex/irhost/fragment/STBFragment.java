/*
 * Remote-control screen for one device: it sends infrared commands, toggles a sliding number pad,
 * and lets two custom buttons be bound to stored commands. onCreateView restores mDevice, wires
 * the views in init, and registers scReceiver, which reruns the database load in CustonInfrareds
 * whenever an SC broadcast arrives. A short tap on a custom button either sends its command
 * through irControl or broadcasts it. A long press either opens the custom dialog or starts
 * infrared learning for the key's tag. Command results come back through icControl, which closes
 * the progress dialog through mHandler message 40 and shows a result toast.
 */
package com.zenlavex.irhost.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.CustonCombineActivity;
import com.zenlavex.irhost.CustonSingleActivity;
import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.InfraredProduct;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.control.IcControl;
import com.zenlavex.irhost.control.InfraredLearn;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.ui.Custondialog;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.util.List;

public class STBFragment extends BaseDeviceFragment implements View.OnClickListener,
        View.OnLongClickListener {
    public static final int CHANG_NUMBER1 = 100;
    public static final int CHANG_NUMBER2 = 200;
    public static final int CHANG_NUMBER3 = 300;
    public static final int CHANG_NUMBER4 = 400;
    public static final int CHANG_NUMBER5 = 500;
    public static final int CHANG_FINISH = 600;
    private static final String TAG = STBFragment.class.getSimpleName();
    private View parentView;

    private Button stb_custon1, stb_custon2;
    private Context context;
    private String command;// 设置自定义所需的指令
    private TextView devicename;
    private ImageView shounumber_bt;
    private LinearLayout stb_down_layout;
    private boolean NUMBER_IS_SHOW = false, ACTION_FINISH = true;// 判断数字布局是否显示，主要判断动画是否执行结束用于做逻辑相应切换
    public static final String SC = "setcuston";// 设置自定义
    private AnimationDrawable anim;
    private Dialog progDialog;
    private View bottomView;
    /**
     * 数字键盘第一行逻辑。 数字键盘高度
     */
    private LinearLayout number_line1_ll;
    /**
     * Pixel distance the number pad slides. It stays 0 until the Runnable posted in init runs
     * after the first layout pass, so a tap before then slides by nothing.
     */
    private int numberViewHeight;

    public STBFragment() {
    }

    public STBFragment(Device device) {
        super(device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.stb_layout, container, false);
        context = getActivity();
        initDevice(savedInstanceState);
        init();
        BroadcastUtil.recBroadcast(scReceiver, context, SC);
        return parentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mDevice != null) {
            // Saved under "device" so that initDevice can restore it when the fragment is
            // recreated through the no-argument constructor.
            outState.putSerializable("device", mDevice);
        }
        super.onSaveInstanceState(outState);
    }

    private void initDevice(Bundle savedInstanceState) {
        // Only a fragment built without a Device falls back to the saved state. A device passed to
        // the constructor is kept.
        if (mDevice == null) {
            mDevice = (Device) savedInstanceState.getSerializable("device");
        }
    }

    private void init() {
        bottomView = parentView.findViewById(R.id.bottomView);
        // The area below the keypad starts hidden and is shown only while the number pad is open.
        bottomView.setVisibility(View.GONE);
        number_line1_ll = (LinearLayout) parentView.findViewById(R.id.line1_ll);
        /**
         * 获取数字键盘高度
         */
        number_line1_ll.post(new Runnable() {
            @Override
            public void run() {
                // Three rows plus 20 pixels. For example, a 60-pixel row gives 60 * 3 + 20 = 200.
                numberViewHeight = number_line1_ll.getHeight() * 3 + 20;
            }
        });
        stb_custon1 = (Button) parentView.findViewById(R.id.stb_custon1);
        stb_custon2 = (Button) parentView.findViewById(R.id.stb_custon2);
        stb_custon1.setText(context.getString(R.string.custon));
        stb_custon2.setText(context.getString(R.string.custon));
        progDialog = MyDialog.getMyDialog(context);
        devicename = (TextView) parentView.findViewById(R.id.device_name);

        // A missing or empty name falls back to the default outlet label.
        if (mDevice.getName() == null || mDevice.getName().equals("")) {
            devicename.setText(context.getString(R.string.newOutlet));
        } else {
            devicename.setText(mDevice.getName());
        }

        shounumber_bt = (ImageView) parentView
                .findViewById(R.id.shounumber_iv);
        stb_down_layout = (LinearLayout) parentView
                .findViewById(R.id.stb_down_layout);
        shounumber_bt.setImageResource(R.drawable.show_number_anim);
        // The drawable is read after setImageResource so that anim refers to the image actually
        // shown.
        anim = (AnimationDrawable) shounumber_bt.getDrawable();
        shounumber_bt.setOnClickListener(this);
        stb_custon1.setOnClickListener(this);
        stb_custon2.setOnClickListener(this);
        stb_custon1.setOnLongClickListener(this);
        stb_custon2.setOnLongClickListener(this);

        setlongchick();
        // Loads the stored custom bindings in the background. Until the load finishes, both custom
        // buttons show the default label and carry no tag.
        setcuston();

    }


    /**
     * 从数据库中获取自定义的数据
     */

    class CustonInfrareds extends AsyncTask<Void, Void, List<CustomInfrared>> {
        /**
         * Runs the database query off the UI thread, selecting custom records by the device's uid
         * and index.
         */
        @Override
        protected List<CustomInfrared> doInBackground(Void... params) {
            CustomInfraredDao customdao = new CustomInfraredDao(context);
            return customdao.selCustomInfrareds(mDevice.getUid(),
                    mDevice.getDeviceIndex());

        }

        @Override
        protected void onPostExecute(List<CustomInfrared> result) {

            // Each record is matched by its command string to one of the two custom buttons.
            // Records with other commands are ignored, and a later match overwrites an earlier
            // one.
            for (CustomInfrared infrared : result) {
                if (infrared.getCmd().equals("310248")) {
                    stb_custon1.setText(infrared.getName());
                    // The tag is stored as a string because onClick reads it back with a String
                    // cast and compares it with "0".
                    stb_custon1.setTag(infrared.getTag() + "");
                } else if (infrared.getCmd().equals("310249")) {
                    stb_custon2.setText(infrared.getName());
                    stb_custon2.setTag(infrared.getTag() + "");
                }
            }
        }
    }

    private void setcuston() {
        new CustonInfrareds().execute();
    }

    /**
     * 设置长按触发
     */
    private void setlongchick() {
        // Every numbered key gets the same long-press handler, which reads the key's tag as the
        // command to learn.
        parentView.findViewById(R.id.bt1).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt2).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt3).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt4).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt5).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt6).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt7).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt8).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt9).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt10).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt11).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt12).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt13).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt14).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt15).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt16).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt17).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt18).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt19).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt20).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt21).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt22).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt23).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt24).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt25).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt26).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt27).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt28).setOnLongClickListener(this);
        parentView.findViewById(R.id.bt29).setOnLongClickListener(this);


    }

    /***
     * 重命名广播接收。
     */
    private BroadcastReceiver rfReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing or empty names are ignored, so the current label is kept.
            String outletName = intent.getStringExtra("name");
            if (outletName != null && !outletName.equals("")) {
                mDevice.setName(outletName);
                devicename.setText(outletName);
            }

        }
    };
    /**
     * 自定义设置广播接收
     */
    private BroadcastReceiver scReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads both custom buttons from the database, so a newly saved binding shows at
            // once.
            setcuston();

        }
    };


    @Override
    public void onResume() {
        super.onResume();

        // Unregistering first means each resume ends with a single registration of rfReceiver for
        // the "rename" action. onDestroy removes it.
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        BroadcastUtil.recBroadcast(rfReceiver, context, "rename");

    }

    @Override
    public void onDestroy() {
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        BroadcastUtil.unregisterBroadcast(scReceiver, context);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {


        if (v == shounumber_bt) {
            // Taps are ignored until the previous slide's onAnimationEnd sets ACTION_FINISH back
            // to true.
            if (ACTION_FINISH) {
                LogUtil.d(TAG, "onClick()-numberViewHeight:" + numberViewHeight);
                ACTION_FINISH = false;//点击后此标记为false 动画结束设置为true可使用。防止快速点击。
                if (NUMBER_IS_SHOW) {
                    bottomView.setVisibility(View.GONE);
                    // Swapping the image resource replaces the drawable, so anim is fetched again
                    // before start is called.
                    shounumber_bt.setImageResource(R.drawable.close_number_anim);
                    anim = (AnimationDrawable) shounumber_bt.getDrawable();
                    hideNumberlayout();
                    // NUMBER_IS_SHOW flips as soon as the slide starts, not when it ends.
                    NUMBER_IS_SHOW = false;
                    anim.start();
                } else {
                    bottomView.setVisibility(View.VISIBLE);
                    shounumber_bt.setImageResource(R.drawable.show_number_anim);
                    anim = (AnimationDrawable) shounumber_bt.getDrawable();
                    showNumberlayout();
                    NUMBER_IS_SHOW = true;
                    anim.start();
                }
            }

        } else if (v == stb_custon1) {
            String i = (String) stb_custon1.getTag();
            // A tag of "0" sends the command directly. Any other tag hands the command to the
            // "control" broadcast, along with the device's uid and index and a toast request.
            if (i.equals("0")) {
                irControl("310248");
            } else {
                Intent intent = new Intent("control");
                intent.putExtra("uid", mDevice.getUid());
                intent.putExtra("deviceIndex", mDevice.getDeviceIndex());
                intent.putExtra("cmd", "310248");
                intent.putExtra("toast", true);
                BroadcastUtil.sendBroadcast(context, intent);

            }
        } else if (v == stb_custon2) {
            // Same rule as the first custom button, applied to its own command string.
            String i = (String) stb_custon2.getTag();
            if (i.equals("0")) {
                irControl("310249");
            } else {
                Intent intent = new Intent("control");
                intent.putExtra("uid", mDevice.getUid());
                intent.putExtra("deviceIndex", mDevice.getDeviceIndex());
                intent.putExtra("cmd", "310249");
                intent.putExtra("toast", true);
                BroadcastUtil.sendBroadcast(context, intent);
            }
        }
    }

    /***
     * 展现数字键盘
     */
    private void showNumberlayout() {
        // Slides the pad down by the measured height from its laid-out position.
        numberViewAnimation(0, numberViewHeight);
    }

    /***
     * 隐藏数字键盘
     */
    private void hideNumberlayout() {
        numberViewAnimation(numberViewHeight, 0);

    }

    /**
     * 数字键位移动动画
     *
     * @param fromY
     * @param toY
     */
    public void numberViewAnimation(final float fromY, final float toY) {
        final TranslateAnimation animation = new TranslateAnimation(0, 0,
                fromY, toY);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int left = stb_down_layout.getLeft();
                // The difference is used as the new absolute top. Showing from 0 to 200 gives a
                // top of 200. Hiding from 200 to 0 gives -200, and since the current top of 200
                // plus -200 is 0, the top is clamped to 0.
                int top = (int) (toY - fromY);
                if (stb_down_layout.getTop() + top <= 0) {
                    top = 0;
                }
                int width = stb_down_layout.getWidth();
                int height = stb_down_layout.getHeight();
                // The animation is cleared and the view is moved with layout because a
                // TranslateAnimation only draws the view offset; it does not move the view's
                // bounds.
                stb_down_layout.clearAnimation();
                stb_down_layout.layout(left, top, left + width, top + height);
                // Re-enables the toggle only after the view has been repositioned.
                ACTION_FINISH = true;
            }
        });
        stb_down_layout.startAnimation(animation);
    }

    /***
     * 长按：自定义按键弹出设置窗口，其他按键进入红外学习
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == stb_custon1) {// stb_custon1设置自定义界面
            // Stored for custonDialog, which passes it on when the user picks single or combined
            // setup.
            command = "310248";
            custonDialog.show(context, true);
        } else if (v == stb_custon2) {// stb_custon2设置自定义界面
            command = "310249";
            custonDialog.show(context, true);
        } else {
            // Keys other than the custom buttons carry their command as a string tag, which is
            // passed unchanged to infrared learning.
            String tag = (String) v.getTag();

            int result = NetUtil.checkNet(getActivity());
            // A checkNet result of -1 means no connection, 1 allows learning, and any other value
            // shows the not-wifi message.
            if (result == -1) {
                ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
            } else if (result == 1) {
                if (mDevice != null) {
                    int modelStatus = SocketModelCahce.getModel(context,
                            mDevice.getUid());
                    // Learning goes ahead only when the cached socket model for this uid is 1.
                    if (modelStatus != 1) {
                        ToastUtil.show(context, R.string.tcp_error, Toast.LENGTH_LONG);
                    } else {
                        infraredLearn.learn(context, mDevice, tag, 0);
                        //特殊处理
                        if (mDevice.getDeviceType() == 5 && tag != null && tag.length() == 6) {
                            // The last two characters are parsed as a number. For a six-character
                            // tag ending in "24" this gives 24, which is within 16 to 28, so the
                            // temperature hook runs. An ending that is not digits makes
                            // Integer.valueOf throw NumberFormatException.
                            int temp = Integer.valueOf(tag.substring(4));
                            if (temp >= 16 && temp <= 28) {
                                moveToChoicedTemp(temp);
                            }
                        }
                    }
                }
            } else {
                ToastUtil.show(context, R.string.not_wifi, Toast.LENGTH_LONG);
            }

        }
        // Returning true consumes the long press, so no click is delivered as well.
        return true;
    }

    /**
     * Hook called with a temperature from 16 to 28 after a matching key is learned on a type 5
     * device.
     */
    protected void moveToChoicedTemp(int temp) {
    }// 由子类重写

    /***
     * 自定义界面弹窗
     */
    private Custondialog custonDialog = new Custondialog() {

        // Both choices open a setup screen, passing the device, the command chosen by the last
        // long press, and SC as the action.
        @Override
        public void onSingle() {
            Intent intent = new Intent(context, CustonSingleActivity.class);
            intent.putExtra("device", mDevice);
            intent.putExtra("command", command);
            intent.putExtra("Action", SC);
            context.startActivity(intent);

        }

        @Override
        public void onCombine() {
            Intent intent = new Intent(context, CustonCombineActivity.class);
            intent.putExtra("device", mDevice);
            intent.putExtra("command", command);
            intent.putExtra("Action", SC);
            context.startActivity(intent);
        }
    };


    /**
     * irControl控制
     *
     * @param cmd 指令
     */
    public void irControl(String cmd) {
        int result = NetUtil.checkNet(context);
        // Without a connection only a toast is shown. Otherwise the phone vibrates, the progress
        // dialog opens, and the command goes out through icControl, whose callback closes the
        // dialog.
        if (result == -1) {
            ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
        } else {
            VibratorUtil.setVirbrator(context);
            MyDialog.show(context, progDialog);
            icControl.control(context, mDevice.getUid(), mDevice.getDeviceIndex(), cmd, true);
        }
    }


    /**
     * Learning callback with an empty product handler. It is protected, so subclasses can use the
     * same learner.
     */
    protected InfraredLearn infraredLearn = new InfraredLearn() {

        @Override
        public void onInfraredProduces(List<InfraredProduct> infraredProducts) {
        }
    };
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 40 comes from icControl and closes the progress dialog that irControl
            // opened.
            switch (msg.what) {
                case 40:// 关闭进度弹窗
                    MyDialog.dismiss(progDialog);
                    break;
                default:
                    break;
            }
        }
    };

    IcControl icControl = new IcControl() {
        @Override
        public void icResult(String uid, int resultCode) {
            // Results for other devices are ignored, so only a matching uid closes this screen's
            // dialog.
            if (uid == null || mDevice == null || !uid.equals(mDevice.getUid())) {
                return;
            }
            if (mHandler != null) {
                // Dismissal goes through mHandler, so it runs on the thread of the handler's
                // looper rather than on the callback's thread.
                mHandler.sendEmptyMessage(40);
            }
            // 0 means success and -23 means the key was not learned. Every other code is passed to
            // ControlTools for its message.
            if (resultCode == 0) {
                ToastUtil.show(context, mHandler, R.string.success_ctrl, Toast.LENGTH_LONG);
            } else if (resultCode == -23) {
                //控制失败，因为未学习
                ToastUtil.show(context, mHandler, R.string.ir_not_learned, Toast.LENGTH_LONG);

            } else {
                ControlTools.dcErrorToastUtil(context, mHandler, uid, resultCode);
            }
        }
    };

}
