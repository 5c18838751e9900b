/*
 * A serializable data holder for one user-defined infrared button. It carries its index, display
 * name, owning device index and type, button number, RFID, user uid, command string and
 * learning-state tag. It has only field accessors and a toString, with no validation, so callers
 * decide what values are valid.
 */
package com.zenlavex.irhost.bo;

import java.io.Serializable;

/**
 * 自定义红外对象
 */
public class CustomInfrared implements Serializable {
	/**
	 * Fixed so that instances serialized earlier still deserialize after fields are added, as long
	 * as their types stay compatible.
	 */
	private static final long serialVersionUID = 7090114685976903045L;
	/**自定义红外索引*/
	private int customInfraredIndex;
	/**自定义红外名字*/
	private String name;
	/**自定义红外所属设备*/
	private int deviceIndex;
	/**自定义红外类型*/
	private int deviceType;
	/**自定义红外按钮*/
	private int button;
	/**自定义红外RFID*/
	private int rfid;
	/**自定义红外UID*/
	private String uid;
	/**自定义红外编码串*/
	private String cmd;
	/**红外学习状态*/
	private int tag;
	
	public int getCustomInfraredIndex() {
		return customInfraredIndex;
	}
	public void setCustomInfraredIndex(int customInfraredIndex) {
		this.customInfraredIndex = customInfraredIndex;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getDeviceIndex() {
		return deviceIndex;
	}
	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public int getButton() {
		return button;
	}
	public void setButton(int button) {
		this.button = button;
	}
	public int getRfid() {
		return rfid;
	}
	public void setRfid(int rfid) {
		this.rfid = rfid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	/**
	 * Lists all nine fields, including the raw cmd string, so any log of this text contains the
	 * full command.
	 */
	@Override
	public String toString() {
		return "CustomInfrared [customInfraredIndex=" + customInfraredIndex + ", name=" + name + ", deviceIndex="
				+ deviceIndex + ", deviceType=" + deviceType + ", button=" + button + ", rfid=" + rfid + ", uid=" + uid
				+ ", cmd=" + cmd + ", tag=" + tag + "]";
	}
}
