/*
 * Lists the timers of one device, with one TimingLayout per Timing. A new row is built with the
 * timing and the device. A recycled row is rebound through setTiming only, so it keeps the device
 * it was built with. setData swaps in a new list and redraws.
 */
package com.zenlavex.irhost.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Timing;
import com.zenlavex.irhost.view.TimingLayout;

import java.util.List;

/**
 * 定时适配器
 * 
 */

public class TimingAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<Timing> timmings_list;
	private static int timingHeight;
	private Device device;

	public TimingAdapter(Activity context_, List<Timing> propertyList, Device device) {
		this.timmings_list = propertyList;
		this.context = context_;
		this.device = device;
		layoutInflater = LayoutInflater.from(context_);
	}
	
	public void setData(List<Timing> timmings_list ){
		this.timmings_list = timmings_list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return timmings_list.size();
	}

	@Override
	public Object getItem(int position) {
		return timmings_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Timing info = timmings_list.get(position);
		// Reuse casts the recycled view, so every convertView must be a TimingLayout made by this
		// adapter.
		if (convertView == null) {
			TimingLayout timingLayout = new TimingLayout(context, info, device);
			convertView = timingLayout;
		} else {
			((TimingLayout) convertView).setTiming(info);
		}
		
		return convertView;
	}

}
