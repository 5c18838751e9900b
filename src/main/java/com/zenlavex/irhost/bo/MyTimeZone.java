/*
 * A serializable time-zone entry: a string id, a display name, two int parts of the offset, a zone
 * string and a daylight value. It is a plain holder with no conversion between its fields.
 */
package com.zenlavex.irhost.bo;

import java.io.Serializable;

public class MyTimeZone implements Serializable{

	/**
	 * A fixed id keeps stored entries readable after compatible changes.
	 */
	private static final long serialVersionUID = -5599097253619026716L;
	
	private String id;
	private String displayName;
	/**
	 * timeZoneInt and timeZonedecimal are separate ints. The class never combines them, so callers
	 * assemble the offset themselves.
	 */
	private int timeZoneInt;
	private int timeZonedecimal;
	private String timezone;
	private int daylight;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public int getTimeZoneInt() {
		return timeZoneInt;
	}
	public void setTimeZoneInt(int timeZoneInt) {
		this.timeZoneInt = timeZoneInt;
	}
	public int getTimeZonedecimal() {
		return timeZonedecimal;
	}
	public void setTimeZonedecimal(int timeZonedecimal) {
		this.timeZonedecimal = timeZonedecimal;
	}
	public String getTimezone() {
		return timezone;
	}
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	public int getDaylight() {
		return daylight;
	}
	public void setDaylight(int daylight) {
		this.daylight = daylight;
	}
	/**
	 * The printed label is TimeZone, not the class name MyTimeZone, so search logs for that label.
	 */
	@Override
	public String toString() {
		return "TimeZone [id=" + id + ", displayName=" + displayName + ", timeZoneInt=" + timeZoneInt
				+ ", timeZonedecimal=" + timeZonedecimal + ", timezone=" + timezone + ", daylight=" + daylight + "]";
	}	
	
}
