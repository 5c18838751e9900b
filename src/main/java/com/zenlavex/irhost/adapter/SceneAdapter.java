/*
 * Binds a replaceable scene list to reused scene_item rows, mapping each scene's picture number to
 * a drawable through SceneUtil and stamping the row with its Scene, so click handlers can read the
 * scene back from the view.
 */
package com.zenlavex.irhost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Scene;
import com.zenlavex.irhost.util.SceneUtil;
import com.zenlavex.smartcontrol.R;

import java.util.List;

/**
 * 场景列表适配器: each scene_item row shows the scene's icon and name and carries the Scene
 * under R.id.tag_scene (SceneFragment reads it back on clicks).
 */
public class SceneAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Scene> scenes;

	public SceneAdapter(Context context, List<Scene> scenes) {
		this.scenes = scenes;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps the whole list and redraws; a null list is allowed and shows as empty through
	 * getCount.
	 */
	public void setData(List<Scene> scenes) {
		this.scenes = scenes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (scenes == null) ? 0 : scenes.size();
	}

	@Override
	public Object getItem(int position) {
		return scenes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.scene_item, null);
		}
		Scene scene = scenes.get(position);
		((ImageView) convertView.findViewById(R.id.icon_iv)).setImageResource(SceneUtil.getScenePicId(scene.getPicId()));
		((TextView) convertView.findViewById(R.id.name_tv)).setText(scene.getSceneName());
		// The tag is reset on every bind, so a recycled row never keeps the Scene of the position
		// it showed before.
		convertView.setTag(R.id.tag_scene, scene);
		return convertView;
	}
}
