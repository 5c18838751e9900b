/*
 * Drives an RF-switched light: a SwitchLayout toggle becomes an on or off control command sent
 * through a DcControl subclass, with a progress dialog shown while waiting. control builds the
 * command from the device's uid, rfKey and rfid plus the app's session id. CtrlAction receives the
 * result, checks that it belongs to this device, and posts message 1 to mHandler so the dialog is
 * closed before a success or error toast. Closing the dialog by dismiss or cancel reaches
 * CtrlAction through dismissDialog. A "rename" broadcast updates the shown name.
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
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.irhost.view.SwitchLayout;
import com.zenlavex.smartcontrol.R;

public class LightFragment extends BaseDeviceFragment implements
        View.OnClickListener {
    private static final String TAG = LightFragment.class.getSimpleName();
    private View parentView;
    private Dialog progDialog;
    private TextView devicename;
    private ResideMenu resideMenu;
    private Context context;
    /**
     * Created in init and recreated in control if null; both dialog listeners and control go
     * through this one instance.
     */
    private CtrlAction ctrlAction;

    public LightFragment() {
        super();
    }

    public LightFragment(Device device) {
        super(device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.light_layout, container, false);
        context = getActivity();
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

    /**
     * Uses the saved "device" entry only when the constructor supplied no device.
     */
    private void initDevice(Bundle savedInstanceState) {
        if (mDevice == null) {
            mDevice = (Device) savedInstanceState.getSerializable("device");
        }
    }

    private void init() {
        devicename = (TextView) parentView.findViewById(R.id.device_name);
        if (mDevice.getName() != null && !mDevice.getName().equals("")) {
            devicename.setText(mDevice.getName());
        } else {
            devicename.setText(context.getString(R.string.newOutlet));
        }
        ctrlAction = new CtrlAction();
        progDialog = MyDialog.getMyDialog(getActivity());
        // Dismissal and cancel both forward to ctrlAction.dismissDialog, so closing the dialog
        // either way reaches the controller.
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
        SwitchLayout switch_layout = (SwitchLayout) parentView.findViewById(R.id.switch_layout);
        // The switch's on and off callbacks map directly to control(true) and control(false).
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

    /**
     * When checkNet returns -1 only a toast is shown and nothing is sent. Otherwise the dialog
     * appears before the command is built.
     */
    private void control(boolean isOn) {
        if (NetUtil.checkNet(context) == -1) {
            ToastUtil.show(context, R.string.net_not_connect, Toast.LENGTH_LONG);
        } else {
            MyDialog.show(context, progDialog);
            byte[] dcCmd;
            int sessionId = IrHostApp.getInstance().getSessionId(getActivity());
            // The third argument carries the requested state, 1 for on and 0 for off; every other
            // argument is the same in both branches.
            if (isOn) {
                dcCmd = CmdUtil.getRfCtrlCmd(mDevice.getUid(), sessionId, 1,mDevice.getRfKey(),mDevice.getRfid());
            } else {
                dcCmd = CmdUtil.getRfCtrlCmd(mDevice.getUid(), sessionId, 0,mDevice.getRfKey(),mDevice.getRfid());
            }
            // If CmdUtil returns null, no command is passed to ctrlAction.
            if (dcCmd != null) {
                if (ctrlAction == null) {
                    ctrlAction = new CtrlAction();
                }
                ctrlAction.control(context, mDevice.getUid(), dcCmd, true, mDevice.getDeviceType());
            }
        }
    }

    /**
     * Handles the "rename" action registered in onResume: a non-empty "name" extra updates both
     * the device object and the label.
     */
    private BroadcastReceiver rfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String name = intent.getStringExtra("name");
            if(name != null && !name.equals("")){
                mDevice.setName(name);
                devicename.setText(name);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering before registering keeps repeated resumes from registering rfReceiver
        // twice for "rename".
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        BroadcastUtil.recBroadcast(rfReceiver, context, "rename");
    }

    @Override
    public void onDestroy() {
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        super.onDestroy();
    }

    private class CtrlAction extends DcControl {

        @Override
        public void dcResult(String ctrlUid, int result) {
            // Compares against the uid field inherited from DcControl; results for any other uid
            // are ignored.
            if (ctrlUid != null && ctrlUid.equals(uid)) {
                if (mHandler != null) {
                    // The dismiss message is queued before the toast. Result 0 shows the success
                    // text, and any other code is turned into a message by
                    // ControlTools.dcErrorToastUtil.
                    mHandler.sendEmptyMessage(1);
                    if (result == 0) {
                        ToastUtil.show(context, mHandler, R.string.success, 0);
                    } else {
                        ControlTools.dcErrorToastUtil(context, mHandler, ctrlUid, result);
                    }
                }
            }
        }
    }

    /**
     * Only what value 1 is acted on; any other message is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1: dismiss the progress dialog
            if (msg.what == 1) {
                MyDialog.dismiss(progDialog);
            }
        }
    };

    @Override
    public void onClick(View v) {
    }
}
