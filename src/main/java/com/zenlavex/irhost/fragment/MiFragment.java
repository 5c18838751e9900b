/*
 * Shows one device's name in mi_layout and keeps it current: the name comes from the Device passed
 * in or restored from saved state, and a "rename" broadcast updates both the Device and the label.
 */
package com.zenlavex.irhost.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.smartcontrol.R;

public class MiFragment extends BaseDeviceFragment {

    private View parentView;
    private Context context;
    private TextView devicename;

    /**
     * Used when the system re-creates the fragment; mDevice is then null and is restored from the
     * saved state.
     */
    public MiFragment() {

    }

    public MiFragment(Device mDevice) {
        super(mDevice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.mi_layout, container,
                false);
        context = getActivity();
        initDevice(savedInstanceState);
        init();
        return parentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under "device", the key initDevice reads back.
        if (mDevice != null) {
            outState.putSerializable("device", mDevice);
        }
        super.onSaveInstanceState(outState);
    }

    private void initDevice(Bundle savedInstanceState) {
        // Needs a saved Bundle whenever no Device was passed in; with neither, savedInstanceState
        // is null and this call throws.
        if (mDevice == null) {
            mDevice = (Device) savedInstanceState.getSerializable("device");
        }
    }

    private void init() {
        devicename = (TextView) parentView.findViewById(R.id.device_name);
        // A null or empty name falls back to the newOutlet string.
        if (mDevice.getName() != null && !mDevice.getName().equals("")) {
            devicename.setText(mDevice.getName());
        } else {
            devicename.setText(context.getString(R.string.newOutlet));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering first keeps a single registration across repeated resumes.
        BroadcastUtil.unregisterBroadcast(rnReceiver, context);
        BroadcastUtil.recBroadcast(rnReceiver, context, "rename");
    }

    @Override
    public void onDestroy() {
        BroadcastUtil.unregisterBroadcast(rnReceiver, context);
        super.onDestroy();
    }

    private BroadcastReceiver rnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String name = intent.getStringExtra("name");
            // Missing or empty names are ignored, so the label never goes blank.
            if (name != null && !name.equals("")) {
                /**设置设备名称*/
                mDevice.setName(name);
                devicename.setText(name);
            }
        }
    };
}
