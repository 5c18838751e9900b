/*
 * Lists the infrared items to back up or restore, one RecoveryLayout per RecoveryInfo. A new row
 * view is built from its info. A recycled row is rebound through setRecovery, so there is no
 * holder lookup. refresh swaps in a new list and redraws.
 */
package com.zenlavex.irhost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.irhost.data.RecoveryInfo;
import com.zenlavex.irhost.view.RecoveryLayout;

import java.util.ArrayList;

/**
 * 需要备份/恢复的红外组件 适配器
 */
public class RecoveryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<RecoveryInfo> datas;

	private Context context;
	
	/**
	 * Values that callers pass as the type argument of the constructor.
	 */
	public static final int TYPE_BACKUP = 0;//备份
	public static final int TYPE_RECOVERY = 1;//恢复

	public RecoveryAdapter(Context ctx, ArrayList<RecoveryInfo> datas,int type) {
		this.datas = datas;
		this.context = ctx;
		inflater = LayoutInflater.from(ctx);
	}
	
	public void refresh(ArrayList<RecoveryInfo> data){
		this.datas = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the item's Id, or 0 when the position is at or past the end. For example, with 2
	 * items, position 5 gives 0.
	 */
	public int getid(int position) {
		int id = 0;
		if (position < datas.size()) {
			id = datas.get(position).Id;
		}
		return id;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecoveryInfo info = datas.get(position);
		// Reuse casts the recycled view, so every convertView must be a RecoveryLayout made by
		// this adapter.
		if (convertView == null) {
			RecoveryLayout recoveryLayout = new RecoveryLayout(context, info);
			convertView = recoveryLayout;
		} else {
			((RecoveryLayout)convertView).setRecovery(info);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView delete_iv;
		private TextView label_tv;
		private TextView time_tv;
	}

}
