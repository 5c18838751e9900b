/*
 * Binds a replaceable device list to reused device_item_new rows, giving each row a display name,
 * an icon resource and the Device itself as a tag.
 */
package com.zenlavex.irhost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Icon;
import com.zenlavex.irhost.util.DeviceTool;
import com.zenlavex.smartcontrol.R;

import java.util.List;

/**
 * 场景中选择设备列表适配器: each device_item_new row shows the device's icon and name (as
 * ChildLayout does) and carries the Device under R.id.tag_device.
 */
public class SceneChoiceDeviceListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Device> devices;

	public SceneChoiceDeviceListAdapter(Context context, List<Device> devices) {
		this.context = context;
		this.devices = devices;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list and refreshes; a null list shows as empty through getCount.
	 */
	public void setData(List<Device> devices) {
		this.devices = devices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (devices == null) ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.device_item_new, null);
		}
		Device device = devices.get(position);
		String name = device.getName();
		// An empty name shows the type name instead.
		if (name == null || name.length() == 0) {
			name = DeviceTool.getTypeName(context, device.getDeviceType());
		}
		((TextView) convertView.findViewById(R.id.name_tv)).setText(name);
		// Icon type 0 means no custom icon, so the default for the device type is used; any other
		// value is looked up among custom icons. A miss in either map gives null, which the next
		// line turns into 0, because unboxing a null Integer would throw.
		Integer icon = device.geticonType() == 0 ? Icon.defaultMap.get(device.getDeviceType())
				: Icon.customMap.get(device.geticonType());
		((ImageView) convertView.findViewById(R.id.icon_iv)).setImageResource(icon == null ? 0 : icon);
		// The tag is set on every bind, so a recycled row always carries the device of its current
		// position.
		convertView.setTag(R.id.tag_device, device);
		return convertView;
	}
}
