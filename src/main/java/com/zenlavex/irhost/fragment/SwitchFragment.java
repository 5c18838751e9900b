/*
 * Shows one RF switch device and sends on or off commands for it. SwitchLayout's on and off
 * callbacks call control, which shows a progress dialog, builds an RF command from the device's
 * uid, rfKey and rfid with the current session id, and sends it through a new CtrlAction. When
 * dcResult arrives for the same uid, it asks mHandler to close the dialog and then toasts success
 * or the error. Closing or cancelling the dialog tells the current CtrlAction through
 * dismissDialog. A "rename" broadcast updates the shown name.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.control.DcControl;
import com.zenlavex.irhost.residemenu.ResideMenu;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.irhost.view.SwitchLayout;
import com.zenlavex.smartcontrol.R;

public class SwitchFragment extends BaseDeviceFragment implements View.OnClickListener {
    private final static String TAG = SwitchFragment.class.getSimpleName();
    private Context context;

    private ResideMenu resideMenu;
    private TextView devicename;
    private View parentView;
    /**
     * Replaced on every command; the dialog listeners read this field when they fire, so they
     * always notify the most recent CtrlAction.
     */
    private CtrlAction ctrlAction;
    private Dialog progDialog;

    public SwitchFragment() {
    }

    public SwitchFragment(Device device) {
        super(device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.parentView = inflater.inflate(R.layout.switch_layout, container, false);
        this.context = getActivity();
        initDevice(savedInstanceState);
        init();
        return parentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mDevice != null) {
            outState.putSerializable("device", mDevice);
        }
        super.onSaveInstanceState(outState);
    }

    private void initDevice(Bundle savedInstanceState) {
        if (mDevice == null) {
            // Reached only when the fragment was rebuilt without a device; it reads the "device"
            // entry written by onSaveInstanceState, so savedInstanceState must not be null.
            mDevice = (Device) savedInstanceState.getSerializable("device");
        }
    }

    private void init() {
        devicename = (TextView) parentView.findViewById(R.id.device_name);
        if (mDevice.getName() != null && !mDevice.getName().equals("")) {
            devicename.setText(mDevice.getName());
        } else {
            // An empty or null name falls back to the newOutlet string.
            devicename.setText(this.context.getString(R.string.newOutlet));
        }
        ctrlAction = new CtrlAction();

        progDialog = MyDialog.getMyDialog(getActivity());
        // The dismiss and cancel listeners both call dismissDialog, so the control object hears
        // about a closed dialog whichever way it closed.
        progDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                //通知控制类提示框已关闭
                if (ctrlAction != null) {
                    ctrlAction.dismissDialog();
                }
            }
        });
        progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                //通知控制类提示框已关闭
                if (ctrlAction != null) {
                    ctrlAction.dismissDialog();
                }
            }
        });


        SwitchLayout switch_layout = (SwitchLayout) parentView.findViewById(R.id.switch_layout);
        switch_layout.setActionListener(new SwitchLayout.ActionListener() {
            @Override
            public void on() {
                LogUtil.d(TAG, "on()");
                control(true);
            }

            @Override
            public void off() {
                LogUtil.e(TAG, "off()");
                control(false);

            }
        });

    }

    private void control(boolean isOn) {
        // The dialog is shown before the command is built; it is closed only through mHandler
        // message 1, sent from dcResult.
        MyDialog.show(context, progDialog);
        byte[] dcCmd;
        int sessionId = IrHostApp.getInstance().getSessionId(getActivity());
        if (isOn) {
            // The on and off branches differ only in the third argument: 1 for on, 0 for off.
            dcCmd = CmdUtil.getRfCtrlCmd(mDevice.getUid(), sessionId, 1, mDevice.getRfKey(), mDevice.getRfid());
        } else {
            dcCmd = CmdUtil.getRfCtrlCmd(mDevice.getUid(), sessionId, 0, mDevice.getRfKey(), mDevice.getRfid());
        }

        if (dcCmd != null) {
            ctrlAction = new CtrlAction();
            // Unlike SocketFragment, no tap guard is kept here; each command gets its own
            // CtrlAction.
            ctrlAction.control(context, mDevice.getUid(), dcCmd, true, mDevice.getDeviceType());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any earlier registration before registering again, and the receiver stays
        // registered until onDestroy.
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        BroadcastUtil.recBroadcast(rfReceiver, context, "rename");
    }

    @Override
    public void onDestroy() {
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        super.onDestroy();
    }

    /**
     * 接收更新数据广播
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
     * 设备操作Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // Message 1 is the only one handled, and it closes the progress dialog.
                case 1:
                    //关闭进度条提示框
                    MyDialog.dismiss(progDialog);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    /**
     * 控制回调类
     */
    private class CtrlAction extends DcControl {
        @Override
        public void dcResult(String ctrlUid, int result) {
            // uid is the field inherited from DcControl; results for other devices leave the
            // dialog open.
            if (ctrlUid != null && ctrlUid.equals(uid)) {
                if (mHandler != null) {
                    //关闭进度条提示框
                    mHandler.sendEmptyMessage(1);
                    if (result == 0) {
                        // No on or off state is stored or drawn here; success is only reported to
                        // the user.
                        ToastUtil.show(context, mHandler, R.string.success, Toast.LENGTH_SHORT);
                    } else {
                        ControlTools.dcErrorToastUtil(context, mHandler, ctrlUid, result);
                    }
                }
            }
        }
    }
}
