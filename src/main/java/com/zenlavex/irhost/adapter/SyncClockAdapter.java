/*
 * Shows one row per gateway with its name, current time and time zone. A gateway without a name is
 * shown by its uid. getCount treats a null list as empty. Each row is inflated fresh, so no view
 * state carries over between rows.
 */
package com.zenlavex.irhost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.util.DateUtil;
import com.zenlavex.smartcontrol.R;

import java.util.List;

/**
 * 同步时间适配器
 * 
 */

public class SyncClockAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Gateway> gateways;

	public SyncClockAdapter(Context context, List<Gateway> gateways) {
		this.gateways = gateways;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<Gateway> gateways) {
		this.gateways = gateways;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (gateways == null) ? 0 : gateways.size();
	}

	@Override
	public Object getItem(int arg0) {
		return gateways.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, and a new row is inflated on every call.
		convertView = inflater.inflate(R.layout.sync_clock_outlet_item,
				null);
		TextView textView = (TextView) convertView.findViewById(R.id.outletName_tv);
		TextView time_tv = (TextView) convertView.findViewById(R.id.time_tv);
		TextView timezone_tv = (TextView) convertView.findViewById(R.id.timezone_tv);
		// Any exception while binding is printed, and the row is returned with whatever fields
		// were already set.
		try {
			Gateway gateway = gateways.get(position);
			String name = gateway.getName();
			if(name == null || name.length() == 0){
				name = gateway.getUid();//uid as gateway name
			}
			textView.setText(name);
			// The gateway time is in seconds and is reduced by a fixed offset, then scaled to
			// milliseconds. For example, a value of 2208988860 gives 60 seconds, and 60000 ms is
			// passed to DateUtil.
			long time = gateway.getTime() - 2208988800L;
			String timeStr = DateUtil.millisecondToDateString(1000L * time);
			time_tv.setText(timeStr);
			timezone_tv.setText(gateway.getTimeZone()+"");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
