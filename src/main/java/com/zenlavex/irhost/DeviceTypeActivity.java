/*
 * Shows a list of device types and reports the one the user picks. The starting type comes from
 * the "deviceType" extra (default -1) and is handed to the adapter. A tap parses the row's content
 * description, marks the new type in the adapter, broadcasts it under the
 * "CreateNewDeviceActivity" action and closes the screen.
 */
package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlavex.irhost.adapter.DeviceTypeAdapter;
import com.zenlavex.irhost.util.AppTool;
import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.smartcontrol.R;

public class DeviceTypeActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String TAG = "DeviceTypeActivity";
	private DeviceTypeAdapter deviceTypeAdapter;
	private int deviceType = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicetype);
		deviceType = getIntent().getIntExtra("deviceType", -1);
		deviceTypeAdapter = new DeviceTypeAdapter(this, deviceType);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this );
		listView.setAdapter(deviceTypeAdapter);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Any configuration change restarts the whole app through AppTool rather than rebuilding
		// this screen.
		AppTool.reStartApp(this);
	}
	/**
	 * 点击事件
	 * 返回设备类型和类型名称
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Rows must describe themselves as "type|name". For example, "3|TV" gives type 3 and
		// typeStr "TV". Without a "|", indexOf returns -1 and substring throws.
		String con = (String) view.getContentDescription();
		int s = con.indexOf("|");
		int type = Integer.valueOf(con.substring(0, s));
		String typeStr = con.substring(s+1);
		deviceType = type;
		deviceTypeAdapter.refresh(type);
		//发送广播通知已经选择设备类型
		Intent intent = new Intent("CreateNewDeviceActivity");
		intent.putExtra("event", deviceType);
    	// The flag is always 0 from this screen; the receiver also gets the numeric type as
    	// "event" and the label as "type".
    	intent.putExtra("flag", 0);
    	intent.putExtra("type", typeStr);
    	BroadcastUtil.sendBroadcast(this, intent);
		back(null);
	}
	
	public void back(View v){
		finish();
	}
}
