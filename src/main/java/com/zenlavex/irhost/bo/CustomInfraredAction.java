/*
 * A serializable record that links a user-defined infrared entry, by customInfraedIndex, to a
 * device index, a user uid, a button, two command strings and a relay state. It is a plain holder
 * with accessors and a toString, and no field is checked or derived from another.
 */
package com.zenlavex.irhost.bo;

import java.io.Serializable;

/**
 * 自定义红外动作对象
 */
public class CustomInfraredAction implements Serializable {
	/**
	 * Pinned so that serialized copies keep loading across compatible changes to the fields.
	 */
	private static final long serialVersionUID = 30479329772599292L;
	/**自定义红外动作索引*/
	private int customInfraredActionIndex;
	/**自定义红外索引*/
	private int customInfraedIndex;
	/**自定义红外关联的设备索引*/
	private int deviceIndex;
	/**用户UID*/
	private String uid;
	/**自定义红外按钮*/
	private int button;
	/**开关控制串*/
	private String command;
	/**自定义红外CMD*/
	private String cmd;
	/**继电器开关状态*/
	private int relay;
	
	public int getCustomInfraredActionIndex() {
		return customInfraredActionIndex;
	}
	public void setCustomInfraredActionIndex(int customInfraredActionIndex) {
		this.customInfraredActionIndex = customInfraredActionIndex;
	}
	public int getCustomInfraedIndex() {
		return customInfraedIndex;
	}
	public void setCustomInfraedIndex(int customInfraedIndex) {
		this.customInfraedIndex = customInfraedIndex;
	}
	public int getDeviceIndex() {
		return deviceIndex;
	}
	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public int getButton() {
		return button;
	}
	public void setButton(int button) {
		this.button = button;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public int getRelay() {
		return relay;
	}
	public void setRelay(int relay) {
		this.relay = relay;
	}
	/**
	 * Prints every field except cmd.
	 */
	@Override
	public String toString() {
		return "CustomInfraredAction [customInfraredActionIndex=" + customInfraredActionIndex
				+ ", customInfraedIndex=" + customInfraedIndex + ", deviceIndex=" + deviceIndex + ", uid=" + uid
				+ ", button=" + button + ", command=" + command + ", relay=" + relay + "]";
	}
	
	
}
