/*
 * Base screen for sending and saving cloud-library infrared codes for the one device passed in the
 * launching intent. Codes are looked up by command name in two static maps that every instance
 * shares. irControl picks a code and sends it through the IcControl callback object. Its icResult
 * dismisses the progress dialog through mHandler, shows the outcome and, for device type 6, flips
 * a per-command toggle that decides which map the next send uses. confirmChoiceInfrared writes
 * both maps to the database off the main thread, then broadcasts and closes the screen. onCreate
 * must run first, because later methods rely on device, uid and progDialog.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.control.IcControl;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.json.FileHelper;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.irhost.util.ClickUtil;
import com.zenlavex.irhost.util.DeviceTool;
import com.zenlavex.irhost.util.NetUtil;
import com.zenlavex.irhost.util.ToastUtil;
import com.zenlavex.irhost.util.Tools;
import com.zenlavex.irhost.util.VibratorUtil;
import com.zenlavex.irhost.view.MyDialog;
import com.zenlavex.smartcontrol.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseTestCloudInfraredActivity extends Activity {

    private Context context;
    /**
     * Maps a command name to its code bytes for normal sends; being static, entries outlive any
     * one screen and nothing in this class clears them, and saveSqlite stores every entry with
     * turn flag 0.
     */
    public static Map<String, byte[]> irMaps = new HashMap<String, byte[]>();
    /**
     * Alternate codes for type-6 devices, chosen while the command's toggle in trunMap is 0 and
     * stored by saveSqlite with turn flag 1.
     */
    public static Map<String, byte[]> irTurnMaps = new HashMap<String, byte[]>();
    private CheckBox checkBox;

    protected Device device;
    protected String uid;
    protected Dialog progDialog;

    /**
     * 默认为0 ,从遥控器添加进来的为0；从可更换界面添加为1
     */
    protected int loadIr = 0;
    /**
     * Per-command toggle for type-6 devices, changed only after a successful send: absent or null
     * becomes 0, then 0 and 1 alternate, so with every send succeeding the codes go normal,
     * alternate, normal, and so on.
     */
    private Map<String, Integer> trunMap = new HashMap<String, Integer>();
    /**
     * Command of the latest type-6 send; icResult flips the toggle of whichever command this holds
     * when the result arrives.
     */
    private String command;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // If the intent has no "device" extra this is null and the getUid call below throws.
        device = (Device) getIntent()
                .getSerializableExtra("device");
        uid = device.getUid();
        progDialog = MyDialog.getMyDialog(context);

    }

    @Override
    public void onConfigurationChanged(
            Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When this callback is delivered, the whole app is restarted through AppTool instead of
        // this screen adapting in place.
        AppTool.reStartApp(this);

    }

    IcControl icControl = new IcControl() {
        @Override
        public void icResult(String icUid, int result) {
            /*
             * 如果handler为空，说明是activity不在栈中，既然是activity不再栈中，就该忽略这次回调
			 */
            if (null != icUid && icUid.equals(uid)) {
                if (null != mHandler) {
                    mHandler.sendEmptyMessage(DISMISS_DIALOG_WHAT);
                }
                // 0 is success, -23 is shown as a code not yet learned, and any other value goes
                // to ControlTools for its error message.
                if (result == 0) {
                    if (device != null && device.getDeviceType() == 6
                            && trunMap != null) {
                        if (trunMap.containsKey(command)) {
                            if (trunMap.get(command) == null) {
                                trunMap.put(command, 0);
                            } else {
                                int oldTurn = trunMap.get(command);
                                trunMap.put(command, oldTurn == 0 ? 1 : 0);
                            }
                        } else {
                            trunMap.put(command, 0);
                        }
                    }
                    ToastUtil.show(context, mHandler, R.string.success_ctrl,
                            Toast.LENGTH_LONG);
                } else if (result == -23) {
                    ToastUtil.show(context, mHandler,
                            R.string.ir_not_learned, Toast.LENGTH_LONG);
                } else {
                    ControlTools.dcErrorToastUtil(context, mHandler, icUid, result);
                }
            }
        }

    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DISMISS_DIALOG_WHAT:
                    MyDialog.dismiss(progDialog);
                    break;

                default:
                    break;
            }
        }
    };

    protected static final int DISMISS_DIALOG_WHAT = 1;

    protected void irControl(String command) {
        if (NetUtil.checkNet(context) == -1) {
            ToastUtil.show(context,
                    R.string.net_not_connect, Toast.LENGTH_LONG);
        } else if (null != command && command.length() > 0) {
            VibratorUtil.setVirbrator(context);// 震动
            MyDialog.show(context, progDialog);
            byte[] ir = irMaps.get(command);
            // Type-6 devices choose between the two maps by the toggle; every other type uses
            // irMaps.
            if (device.getDeviceType() == 6) {
                if (trunMap.containsKey(command) && trunMap.get(command) != null
                        && trunMap.get(command) == 0) {
                    ir = irTurnMaps.get(command);
                    // Falls back to the normal code when the command has no alternate.
                    if (ir == null) {
                        ir = irMaps.get(command);
                    }
                } else {
                    ir = irMaps.get(command);
                }
                this.command = command;

            }
            // ir is null when the command is in neither map, and it is passed on as is.
            icControl.control(context, command, ir,
                    device, true);
        } else {
            ToastUtil.show(context,
                    R.string.sysCrash, Toast.LENGTH_LONG);
        }
    }

    protected void confirmChoiceInfrared() {
        if (!ClickUtil.isFastDoubleClick() && null != device) {
            int deviceType = device.getDeviceType();
            if (DeviceTool.hasCloudInfraredLib(deviceType)) {
                MyDialog.show(context, progDialog);
                // Database writes and file deletion run off the main thread while the dialog stays
                // up until onPostExecute.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        String fileName = device.getFilename();
                        new DeviceDao(context)
                                .updFileName(uid, device.getDeviceIndex(),
                                        fileName, 1);
                        saveSqlite();
                        try {
                            // A failure while deleting files is only printed, so the broadcast and
                            // close in onPostExecute still happen.
                            FileHelper.deleteAllInfraredFild(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // The broadcast target depends on where the screen was opened from, as
                        // recorded in loadIr.
                        if (loadIr == 1) {
                            BroadcastUtil.sendBroadcast(context,
                                    258,
                                    "ChoiceInfraredActivity");
                        } else {
                            BroadcastUtil.sendBroadcast(context,
                                    258, "device");
                        }
                        MyDialog.dismiss(progDialog);
                        back(null);
                    }
                }.execute();
            }

        }

    }

    private void saveSqlite() {
        List<Infrared> infrareds = new ArrayList<Infrared>();
        int rfid = device.getRfid();
        String uid = device.getUid();
        int deviceIndex = device.getDeviceIndex();
        int no = 1;
        // Each row's index is this base plus a count that runs on across both loops, e.g. base 100
        // with three normal and two alternate codes gives 101 to 103, then 104 and 105.
        int irIndex = Tools.getIndex();
        for (Map.Entry<String, byte[]> entry : irMaps.entrySet()) {
            String command = entry.getKey();
            byte[] ir = entry.getValue();
            Infrared infrared = new Infrared();
            infrared.setCommand(command);
            infrared.setDeviceIndex(deviceIndex);
            infrared.setIr(ir);
            // A null code is stored with length 0 rather than failing.
            infrared.setLength(ir == null ? 0 : ir.length);
            infrared.setIrIndex(irIndex + no);
            infrared.setRfid(rfid);
            infrared.setUid(uid);
            infrared.setTurn(0);
            infrared.setTurnStatus(0);
            infrareds.add(infrared);
            no += 1;
        }

        if (device.getDeviceType() == 6) {
            for (Map.Entry<String, byte[]> entry : irTurnMaps.entrySet()) {
                String command = entry.getKey();
                byte[] ir = entry.getValue();
                Infrared infrared = new Infrared();
                infrared.setCommand(command);
                infrared.setDeviceIndex(deviceIndex);
                infrared.setIr(ir);
                infrared.setLength(ir == null ? 0 : ir.length);
                infrared.setIrIndex(irIndex + no);
                infrared.setRfid(rfid);
                infrared.setUid(uid);
                // 反转标志
                infrared.setTurn(1);
                infrared.setTurnStatus(0);
                infrareds.add(infrared);
                no += 1;
            }
        }

        // Nothing is inserted when both maps are empty.
        if (infrareds.size() > 0)
            new InfraredDao(context).insInfrareds(infrareds);
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued messages stops a pending dismiss from running afterwards, and with
        // mHandler null, icResult no longer queues one for results that arrive late.
        MyDialog.dismiss(progDialog);
        progDialog = null;
        device = null;
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        icControl = null;
    }
}
