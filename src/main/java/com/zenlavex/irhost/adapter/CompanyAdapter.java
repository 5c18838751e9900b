/*
 * Shows an array of strings as text rows built from model_item; setData swaps the array and
 * redraws the list.
 */
package com.zenlavex.irhost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.smartcontrol.R;

public class CompanyAdapter extends BaseAdapter {

	private String[] companys;
	private LayoutInflater inflater;

	public CompanyAdapter(Context context,String[] companys) {
		super();
		this.companys = companys;
		inflater=LayoutInflater.from(context);
	}

	/**
	 * Replaces the array reference and refreshes; the array must be non-null because getCount
	 * reads its length.
	 */
	public void setData(String[] companys) {
		this.companys = companys;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return companys.length;
	}

	@Override
	public Object getItem(int arg0) {
		return companys[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the position, so ids change whenever setData reorders the array.
		return arg0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup arg2) {
		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.model_item, null);
			holder.model_tv=(TextView) convertView.findViewById(R.id.model_tv);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		String company=companys[index];
		holder.model_tv.setText(company);
		// The row text doubles as its content description, and the appended empty string turns
		// null into "null".
		convertView.setContentDescription(company + "");
		return convertView;
	}

	/**
	 * Caches the row's TextView so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView model_tv;
	}

}
