package com.zenlavex.irhost.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 滚轮数字适配器: item i shows the number i (two digits), so a wheel's position is its value.
 * Type 0 hours 0-23, 1 minutes 0-59, 2 seconds 0-59, 3 countdown hours 0-17: the countdown
 * travels as seconds in two bytes (cd, CdControl), and 17:59:59 is the longest that fits.
 */
public class WheelTextAdapter extends BaseAdapter {

	private Context context;
	private int count;
	private int itemHeight;

	public WheelTextAdapter(Context context, int type) {
		this.context = context;
		if (type == 0) {
			count = 24;
		} else if (type == 3) {
			count = 18;
		} else {
			count = 60;
		}
		itemHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(24);
			textView.setTextColor(Color.BLACK);
		}
		textView.setText(String.format("%02d", position));
		return textView;
	}
}
