/*
 * Shows a device screen whose only live content is the device name, with the newOutlet string as a
 * fallback when the name is empty. The device comes from the constructor or from the "device"
 * bundle entry saved in onSaveInstanceState, and a "rename" broadcast received between onResume
 * and onDestroy updates both the device and its label.
 */
package com.zenlavex.irhost.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.residemenu.ResideMenu;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.smartcontrol.R;

@SuppressLint("ValidFragment")
public class AppleFragment extends BaseDeviceFragment {
    private View parentView;
    private Context context;
    private TextView devicename;
    @SuppressWarnings("unused")
    private ResideMenu resideMenu;

    /**
     * Used on recreation; mDevice is then restored from the saved bundle in initDevice.
     */
    public AppleFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public AppleFragment(Device device) {
        super(device);
    }

    /**
     * Null or empty names are ignored; otherwise the stored device and the label change together.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.apple_layout, container, false);
        context = getActivity();
        // Must precede init, which reads mDevice's name.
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
            // Reached only when no device came through the constructor.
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts until onDestroy, not onPause, so renames still arrive while the
        // fragment is paused.
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        BroadcastUtil.recBroadcast(rfReceiver, context, "rename");
    }

    @Override
    public void onDestroy() {
        BroadcastUtil.unregisterBroadcast(rfReceiver, context);
        super.onDestroy();
    }


}
