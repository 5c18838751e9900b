/*
 * Shows one device's custom infrared entries in a grid under the device's name. The device comes
 * from the constructor or, after recreation, from the saved "device" bundle entry. refush then
 * loads the entries off the main thread and hands them to the grid's adapter. Two receivers keep
 * the screen current: one reloads the grid on the RF action, the other applies a new name from a
 * "rename" broadcast.
 */
package com.zenlavex.irhost.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlavex.irhost.adapter.IFAdapter;
import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.smartcontrol.R;

import java.util.List;

public class IFFragment extends BaseDeviceFragment {
	/**
	 * Broadcast action that makes rfReceiver reload the grid.
	 */
	public static final String RF = "refush";
	private View parentView;
	private GridView gridview;
	private IFAdapter adapter;
	private TextView devicename;
	private Context context;
	public IFFragment() {
		super();
	}
	public IFFragment(Device device) {
		super(device);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.if_layout, container, false);
		context = getActivity();
		initDevice(savedInstanceState);
		init();
		return parentView;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(mDevice != null) {
			outState.putSerializable("device", mDevice);
		}
		super.onSaveInstanceState(outState);
	}
	/**
	 * Falls back to the bundle only when no device was passed in, so a device given to the
	 * constructor wins over saved state.
	 */
	private void initDevice(Bundle savedInstanceState) {
		if(mDevice == null) {
			mDevice = (Device) savedInstanceState.getSerializable("device");
		}
	}
	private void init() {

		devicename = (TextView) parentView.findViewById(R.id.device_name);
		gridview = (GridView) parentView.findViewById(R.id.if_gridview);
		// A null or empty name shows the newOutlet string instead.
		if (mDevice.getName() != null && !mDevice.getName().equals("")) {
			devicename.setText(mDevice.getName());
		} else {
			devicename.setText(context.getString(R.string.newOutlet));
		}
		// rfReceiver is set up once per view creation, while rnReceiver is set up in onResume.
		BroadcastUtil.recBroadcast(rfReceiver, context, RF);
	}


	private BroadcastReceiver rnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String name = intent.getStringExtra("name");
			// A missing or empty name is ignored, so the label is never blanked by a rename
			// broadcast.
			if(name!=null&&!name.equals("")){
				mDevice.setName(name);
				devicename.setText(name);
			}
		}
	};
	private BroadcastReceiver rfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refush();
		}
	};
	/**
	 * Queries CustomInfraredDao by the device's uid and index in the background, then updates the
	 * grid in onPostExecute on the main thread.
	 */
	private void refush(){
		new AsyncTask<Void,Void,List<CustomInfrared>>(){
			@Override
			protected List<CustomInfrared> doInBackground(Void... params) {
				List<CustomInfrared> customInfrareds = new CustomInfraredDao(
						context).selCustomInfrareds(mDevice.getUid(),
						mDevice.getDeviceIndex());
				return customInfrareds;
			}
			@Override
			protected void onPostExecute(List<CustomInfrared> customInfrareds) {
				// A null result leaves whatever the grid already shows.
				if(customInfrareds == null){
					return;
				}

				// The first result creates the adapter and attaches it. Later results go into that
				// same adapter through setdate, so the grid keeps one adapter.
				if (adapter == null) {
					adapter = new IFAdapter(context, customInfrareds,mDevice);
					gridview.setAdapter(adapter);
				} else {
					adapter.setdate(customInfrareds);
				}

			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unregistering first keeps repeated resumes from stacking registrations of rnReceiver.
		BroadcastUtil.unregisterBroadcast(rnReceiver, context);
		BroadcastUtil.recBroadcast(rnReceiver, context, "rename");
		refush();
	}

	@Override
	public void onDestroy() {
		// Both receivers are released here, matching the registration in init and onResume.
		BroadcastUtil.unregisterBroadcast(rnReceiver, context);
		BroadcastUtil.unregisterBroadcast(rfReceiver, context);
		super.onDestroy();
	}

}
