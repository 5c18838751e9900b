package com.zenlavex.irhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.irhost.util.BroadcastUtil;
import com.zenlavex.smartcontrol.R;

/**
 * 选择定时重复的星期. The repeat byte has bit d set for each repeat day d, numbered as
 * DateUtil.getWeek (0 Sunday, 1 Monday ... 6 Saturday): 0 means no repeat, 0x7F every day. Row p
 * of the list is day p (array week in that order). confirm answers AddTimingActivity with a
 * local broadcast (event 0, week); back leaves without an answer.
 */
public class WeekActivity extends Activity implements AdapterView.OnItemClickListener {

	private int week;
	private String[] days;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timing_week);
		week = getIntent().getIntExtra("week", 0);
		days = getResources().getStringArray(R.array.week);
		final LayoutInflater inflater = LayoutInflater.from(this);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return days.length;
			}

			@Override
			public Object getItem(int position) {
				return days[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.timing_week_item, null);
				}
				((TextView) convertView.findViewById(R.id.week_tv)).setText(days[position]);
				convertView.findViewById(R.id.selectWeek_iv).setVisibility(
						(week & (1 << position)) != 0 ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		week ^= 1 << position;
		adapter.notifyDataSetChanged();
	}

	public void back(View v) {
		finish();
	}

	public void confirm(View v) {
		Intent intent = new Intent(AddTimingActivity.ME);
		intent.putExtra("event", 0);
		intent.putExtra("week", week);
		BroadcastUtil.sendBroadcast(this, intent);
		finish();
	}
}
