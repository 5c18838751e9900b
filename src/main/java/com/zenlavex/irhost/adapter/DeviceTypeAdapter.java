/*
 * Lists RF device type names followed by IR type names and shows a check icon on the row whose
 * code from getType equals the current deviceType. refresh changes that code and redraws the rows.
 */
package com.zenlavex.irhost.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.smartcontrol.R;

public class DeviceTypeAdapter extends BaseAdapter{
	private String[] types;
	private LayoutInflater inflater;
	private int deviceType;

	public DeviceTypeAdapter(Activity context,int deviceType) {
		super();
		this.deviceType=deviceType;
		inflater=LayoutInflater.from(context);
		String[] rfs=context.getResources().getStringArray(R.array.devicetype_rf);
		String[] irs=context.getResources().getStringArray(R.array.devicetype_ir);
		// RF names take positions 0 to rfs.length-1 and IR names follow, so getType's position
		// mapping relies on this order.
		types=new String[rfs.length+irs.length];
		System.arraycopy(rfs, 0, types, 0, rfs.length);
		System.arraycopy(irs, 0, types, rfs.length, irs.length);
	}

	public void refresh(int deviceType){
		this.deviceType=deviceType;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		// Views are reused without a holder, so both child views are looked up again on each bind.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.timing_week_item, null);
		}
		String typeStr=types[pos];
		TextView type_tv=(TextView) convertView.findViewById(R.id.week_tv);
		type_tv.setText(typeStr+"");
		ImageView check_iv=(ImageView) convertView.findViewById(R.id.selectWeek_iv);
		// Example: position 2 maps to 5, so that row is checked only when deviceType is 5.
		int type=getType(pos);
		if (deviceType==type) {
			check_iv.setVisibility(View.VISIBLE);
		}else {
			check_iv.setVisibility(View.GONE);
		}
		// The description is the code and name joined, for example "5|" followed by the name.
		convertView.setContentDescription(type + "|" + typeStr);
		return convertView;
	}

	// maps a list position to its device type code
	private int getType(int pos) {
		// Positions past 9 keep -1, so their rows are checked only if deviceType is also -1.
		int type=-1;
		switch (pos) {
		case 0:
			type=1; break;
		case 1:
			type=22;break;
		case 2:
			type=5;break;
		case 3:
			type=6;break;
		case 4:
			type=16;break;
		case 5:
			type=17;break;
		case 6:
			type=18;break;
		case 7:
			type=19;break;
		case 8:
			type=20;break;
		case 9:
			type=21;break;
		}
		return type;
	}
	

}
