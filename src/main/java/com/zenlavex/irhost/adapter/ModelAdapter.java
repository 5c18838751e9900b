/*
 * Shows a numbered list of model names, each prefixed with the company string. setData replaces
 * both the list and the company, then redraws. A list whose only entry is an empty string is shown
 * as the "none" text. The raw model name goes into each row's content description.
 */
package com.zenlavex.irhost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.smartcontrol.R;

import java.util.List;

public class ModelAdapter extends BaseAdapter{
	private String TAG = "ModelAdapter";
	private List<String> models;
	private LayoutInflater inflater;
	private Context ctx;
	private String company;
	
	
	public ModelAdapter(Context context,
			List<String> models,String company) {
		this.models = models;
		this.company = company;
		inflater = LayoutInflater.from(context);
		ctx = context;
	}
	
	/**
	 * 设置数据源
	 * @param models
	 * @param company
	 */
	public void setData(List<String> models,String company){
		this.models = models;
		this.company = company;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.models.size();
	}

	@Override
	public Object getItem(int position) {
		return this.models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.model_item, null);
			holder.model_tv = (TextView)convertView.findViewById(R.id.model_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// If reading the model fails, the exception is printed and the row falls back to an empty
		// model.
		String model = "";
		try {
			model = this.models.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only a list holding exactly one empty entry shows "none"; other empty entries still get
		// a number.
		if(getCount() == 1 && model.equals("")){
			holder.model_tv.setText(ctx.getString(R.string.none));
		}else{
			// The 1-based number, a space, the company, then the model: position 0, company "PN"
			// and model "11" give "1 PN11".
			holder.model_tv.setText(""+(position + 1) + " "+this.company+model);
		}
		
		convertView.setContentDescription(model+"");
		return convertView;
	}
	
	private class ViewHolder{
		private TextView model_tv;
	}


}
