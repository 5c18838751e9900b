/*
 * A serializable description of one controllable device: index, name, type code, value, RF key,
 * owner uid, model, discovery mode, linked RFID, standard-infrared flag, filename and icon style.
 * The Device_ constants are the type codes stored in deviceType, and Icon.defaultMap uses them as
 * keys to pick a drawable. The rest is plain accessors.
 */
package com.zenlavex.irhost.bo;

import java.io.Serializable;

/**
 * 设备对象
 *
 */
public class Device implements Serializable{

	/**
	 * A fixed id keeps previously serialized devices readable after compatible changes.
	 */
	private static final long serialVersionUID = -2400091369059346047L;

	/**
	 * Type codes for deviceType. They are sparse, not consecutive: 0, 1, 5, 6, 8, then 16 to 22.
	 * Code that switches on or maps deviceType has to list the exact values. For example,
	 * Icon.defaultMap maps 8 to the curtain icon.
	 */
	public static final int Device_TGD        = 0 ;
	public static final int Device_Light      = 1;
	public static final int Device_Air        = 5;
	public static final int Device_TV         = 6;
	public static final int Device_Curtain    = 8;
	public static final int Device_IF         = 16;
	public static final int Device_Audio      = 17;
	public static final int Device_STB        = 18;
	public static final int Device_DVD        = 19;
	public static final int Device_Mi         = 20;
	public static final int Device_Apple      = 21;
	public static final int Device_Switch     = 22;
	/**设备索引*/
	private int deviceIndex;
	/**设备名字*/
	private String name;
	/**设备类型*/
	private int deviceType;
	/**设备编码*/
	private int value;
	private int rfKey;
	/**用户UID*/
	private String uid;
	/**设备型号*/
	private String model;
	/**设备发现方式*/
	private int discoverMode;
	/**设备关联的RFIR*/
	private int rfid;
	/**是否是标准红外*/
	private int standardIRFlag;
	/**
	 * Carries no other rule in this class. It is stored and returned as given.
	 */
	private String filename;
	
	/**自定义图标样式*/
	private int iconType;
	
	public int getDeviceIndex() {
		return deviceIndex;
	}
	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public int getRfKey() {
		return rfKey;
	}
	public void setRfKey(int rfKey) {
		this.rfKey = rfKey;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public int getDiscoverMode() {
		return discoverMode;
	}
	public void setDiscoverMode(int discoverMode) {
		this.discoverMode = discoverMode;
	}
	public int getRfid() {
		return rfid;
	}
	public void setRfid(int rfid) {
		this.rfid = rfid;
	}
	public int getStandardIRFlag() {
		return standardIRFlag;
	}
	public void setStandardIRFlag(int standardIRFlag) {
		this.standardIRFlag = standardIRFlag;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int geticonType() {
		return iconType;
	}
	public void seticonType(int iconType) {
		this.iconType = iconType;
	}
	/**
	 * Prints every field except iconType.
	 */
	@Override
	public String toString() {
		return "Device [deviceIndex=" + deviceIndex + ", name=" + name + ", deviceType=" + deviceType + ", value="
				+ value + ", rfKey=" + rfKey + ", uid=" + uid + ", model=" + model + ", discoverMode=" + discoverMode
				+ ", rfid=" + rfid + ", standardIRFlag=" + standardIRFlag + ", filename=" + filename + "]";
	}
}
