/*
 * Base for device fragments: holds the Device to show, given by the constructor or left null by
 * the no-argument form, and logs each construction.
 */
package com.zenlavex.irhost.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.util.LogUtil;

public class BaseDeviceFragment extends Fragment {
	private static final String TAG = BaseDeviceFragment.class.getSimpleName();
	protected Device mDevice;
	protected Context mContext;
	public BaseDeviceFragment() {
		LogUtil.d(TAG, "BaseDeviceFragment()");
	}
	public BaseDeviceFragment(Device device) {
		LogUtil.d(TAG, "BaseDeviceFragment()");
		this.mDevice = device;
	}
}
