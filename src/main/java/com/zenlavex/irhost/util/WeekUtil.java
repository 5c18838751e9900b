package com.zenlavex.irhost.util;

import android.content.Context;

import com.zenlavex.smartcontrol.R;

/**
 * The repeat byte of a timer, as WeekActivity writes it: bit d is set for each repeat day d,
 * numbered as DateUtil.getWeek does (bit 0 Sunday, bit 1 Monday … bit 6 Saturday). 0 runs once,
 * at the timer's date; 0x7F runs every day.
 */
public class WeekUtil {

	/**
	 * The repeat days as text: R.string.single for none, R.string.everyday for all seven, else the
	 * short names of the chosen days from Monday to Sunday. R.array.week_abbreviation lists the
	 * short names Monday first, so its entry k is the day of bit (k + 1) % 7.
	 */
	public static String getWeeks(Context context, int week) {
		int days = week & 0x7F;
		if (days == 0) {
			return context.getString(R.string.single);
		}
		if (days == 0x7F) {
			return context.getString(R.string.everyday);
		}
		String[] names = context.getResources().getStringArray(R.array.week_abbreviation);
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < 7; k++) {
			if ((days & (1 << ((k + 1) % 7))) != 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(names[k]);
			}
		}
		return sb.toString();
	}
}
