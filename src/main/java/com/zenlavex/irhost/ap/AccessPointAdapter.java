/*
 * Shows WifiHelper.Wifi entries in a list, one row each with SSID, password text, an open or lock
 * signal icon, and a radio button marking the selected SSID. Tapping a row makes its SSID the
 * selection and records whether its password was empty. isEmptyPwd answers from the list entry
 * that matches the selection and falls back to that record. Rows come from the list given to
 * refreshWifis.
 */
package com.zenlavex.irhost.ap;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenlavex.irhost.util.PhoneUtil;
import com.zenlavex.irhost.util.StringUtil;
import com.zenlavex.smartcontrol.R;

import java.util.List;

public class AccessPointAdapter extends BaseAdapter {

    private List<WifiHelper.Wifi> mWifis;
    private String mSelectedSSID;
    private boolean mCurrentWifiIsEmptyPwd = false;
    private Context mContext;
    private LayoutInflater mInflater;
    private int itemH;

    public AccessPointAdapter(Context context, List<WifiHelper.Wifi> wifis,
                              String currentConnectedSSID) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        mSelectedSSID = currentConnectedSSID;
        // The cast needs context to be an Activity; any other Context throws ClassCastException.
        int screenPixels[] = PhoneUtil.getScreenPixels((Activity) context);
        // Row height scales a 110-pixel design row against a 1136-pixel screen height; for
        // example, 1920 * 110 / 1136 = 185 with integer division.
        itemH = screenPixels[1] * 110 / 1136;
    }

    public void refreshWifis(List<WifiHelper.Wifi> wifis) {
        this.mWifis = wifis;
        notifyDataSetChanged();
    }

    public void setSelectedSSID(String ssid) {
        this.mSelectedSSID = ssid;
        notifyDataSetChanged();
    }

    public String getSelectedSSID() {
        return mSelectedSSID;
    }

    public boolean isEmptyPwd() {
        if (mWifis != null) {
            for (WifiHelper.Wifi wifi : mWifis) {
                // The first entry with an equal SSID decides the answer. When nothing matches or
                // no list is set, the flag from the last tapped row is returned.
                if (wifi.getSsid().equals(mSelectedSSID)) {
                    return StringUtil.isEmpty(wifi.getPwd());
                }
            }
        }
        return mCurrentWifiIsEmptyPwd;
    }

    @Override
    public int getCount() {
        // The count is 0 while no list is set, so getView, which reads mWifis directly, is not
        // called then.
        return mWifis == null ? 0 : mWifis.size();
    }

    @Override
    public WifiHelper.Wifi getItem(int position) {
        return mWifis == null ? null : mWifis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final WifiHelper.Wifi wifi = mWifis.get(position);
        if (convertView == null) {
            // Inflating with a null parent drops the layout's root parameters, so the row height
            // is set explicitly right after.
            convertView = mInflater.inflate(R.layout.wireless_list_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemH));
            holder = new ViewHolder();
            holder.ssidTextView = (TextView) convertView
                    .findViewById(R.id.textView1);
            holder.summaryTextView = (TextView) convertView
                    .findViewById(R.id.textView2);
            holder.signalLevelImageView = (ImageView) convertView
                    .findViewById(R.id.imageView1);
            holder.checkedRadioButton = (RadioButton) convertView
                    .findViewById(R.id.radioButton1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String ssid = wifi.getSsid();
        String pwd = wifi.getPwd();
        final boolean isEmptyPwd = StringUtil.isEmpty(pwd);
        holder.ssidTextView.setText(ssid);
        holder.summaryTextView.setText(pwd);
        // A level of Integer.MAX_VALUE clears the icon; any other level shows the open or lock
        // drawable, with its state set by whether the password is empty.
        if (wifi.getLevel() == Integer.MAX_VALUE) {
            holder.signalLevelImageView.setImageDrawable(null);
        } else {
            holder.signalLevelImageView.setImageResource(isEmptyPwd ? R.drawable.wifi_signal_open
                    : R.drawable.wifi_signal_lock);
            /* Show the secured state only for networks with a password */
            holder.signalLevelImageView
                    .setImageState(isEmptyPwd ? AccessPoint.STATE_NONE
                            : AccessPoint.STATE_SECURED, true);
        }
        final int signalLevel = wifi.getLevel();
        holder.signalLevelImageView.setImageLevel(signalLevel);
        // The listener is set again on each bind, so a recycled row refers to the Wifi it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedSSID = wifi.getSsid();
                // This records the last tapped row. isEmptyPwd uses it only when the selected
                // SSID is not in the current list.
                mCurrentWifiIsEmptyPwd = isEmptyPwd;
                notifyDataSetChanged();
            }
        });
        // The check is worked out from mSelectedSSID at bind time, so notifyDataSetChanged after a
        // tap rebinds the visible rows and moves the check.
        holder.checkedRadioButton.setChecked(ssid.equals(mSelectedSSID));
        return convertView;
    }

    /**
     * Caches the four child views of a row so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView ssidTextView;
        TextView summaryTextView;
        ImageView signalLevelImageView;
        RadioButton checkedRadioButton;
    }
}
