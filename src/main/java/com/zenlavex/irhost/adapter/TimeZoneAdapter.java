/*
 * Lists time zones, each with a radio button that is checked only for the zone whose id equals
 * tzId. refresh changes tzId and redraws, which moves the check. Binding the checked row also
 * saves its position through TimeZoneUtil, so the saved position is written again each time that
 * row is drawn.
 */
package com.zenlavex.irhost.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenlavex.irhost.bo.MyTimeZone;
import com.zenlavex.irhost.util.TimeZoneUtil;
import com.zenlavex.smartcontrol.R;

import java.util.HashMap;
import java.util.List;

/**
 * 时区设置适配器
 * 
 */
public class TimeZoneAdapter extends BaseAdapter {

	private final String TAG = "TimeZoneAdapter";
	private Context context;
	private LayoutInflater layoutInflater;
	private String tzId;
	
	private List<MyTimeZone> timezone_listMap;
	/**
	 * Holds the size of the list given to this instance when it was built.
	 */
	private int size;

	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	public TimeZoneAdapter(Activity pContext, List<MyTimeZone> timezone_list,String tzId) {
		timezone_listMap = timezone_list;
		context = pContext;
		this.tzId = tzId;
		layoutInflater = LayoutInflater.from(context);
		size = timezone_list.size();
	}

	@Override
	public int getCount() {
		return timezone_listMap.size();
	}

	@Override
	public Object getItem(int position) {
		return timezone_listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.timezone_lv_item,
					null);
			viewHolder.area_tv = (TextView) convertView
					.findViewById(R.id.area_tv);
			viewHolder.timezone_tv = (TextView) convertView
					.findViewById(R.id.timezone_tv);
			viewHolder.onOff_rb = (RadioButton) convertView
					.findViewById(R.id.onOff_rb);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyTimeZone cTimeZone = timezone_listMap.get(position);

		// When the list given to the constructor was empty, null is returned instead of a bound
		// row.
		if (size == 0) {
			convertView = null;
		} else {
			viewHolder.area_tv.setText(cTimeZone.getDisplayName());
			viewHolder.timezone_tv.setText(cTimeZone.getTimezone());
			
			// Both radio states are set explicitly because recycled rows may still hold the
			// previous row's check.
			if(cTimeZone.getId().equals(tzId)){
				viewHolder.onOff_rb.setChecked(true);
				TimeZoneUtil.savePosition(context, position);
			}else{
				viewHolder.onOff_rb.setChecked(false);
			}
		}
		return convertView;
	}
	
	public void refresh(String tzId){
		this.tzId = tzId;
		notifyDataSetChanged();
	}


	private static class ViewHolder {
		private TextView area_tv;
		private TextView timezone_tv;
		private RadioButton onOff_rb;
	}
}
