/*
 * A serializable snapshot of one gateway's settings and status. It covers identity and passwords,
 * hardware and firmware versions, static and domain server addresses, LAN addressing, time zone
 * and daylight-saving values, a countdown (type, command, seconds), the LAN UDP endpoint, a
 * timestamp, status, and linked RFID and icon style. Every field has a plain getter and setter
 * with no checks, so consistency between related values, such as a port and its host, is left to
 * callers.
 */
package com.zenlavex.irhost.bo;

import java.io.Serializable;

public class Gateway implements Serializable{
	/**
	 * Keeping this id fixed lets older serialized gateways deserialize after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -5064510967642309855L;
	/**GATEWAY索引*/
	private int gatewayIndex;
	/**版本号*/
	private int versionID;
	/**用户UID*/
	private String uid;
	/**本地密码*/
	private String localPassword;
	/**远程密码*/
	private String remotePassword;
	/**gateway名字*/
	private String name;
	/**设备操作类型*/
	private int operateType;
	/**硬件版本*/
	private int hardwVersion;
	/**SoC版本*/
	private int firmwareVersion;
	/**CC3000版本*/
	private int CC3000FirmwareVersion;
	/**静态服务端口和IP*/
	private int staticServerPort;
	/**
	 * Paired with staticServerPort above and set through its own setter, so either can change
	 * without the other.
	 */
	private String staticServerIP;
	/**域服务端口和域名*/
	private int domainServerPort;
	/**
	 * Paired with domainServerPort, in the same way as the static server pair above.
	 */
	private String domainName;
	/**局域网静态IP地址*/
	private String localStaticIP;
	/**局域网网关*/
	private String localGateway;
	/**局域网子网掩码*/
	private String localNetMask;
	/**
	 * Uses an uppercase field name. Its accessors are getDST and setDST, near the end of the
	 * class.
	 */
	private int DST;
	/**设备发现方式*/
	private int discoverMode;
	/**
	 * Kept separately from timeZone below. Neither setter touches the other field.
	 */
	private int timeZoneSet;
	
	/**
	 * A plain int. Its encoding is set entirely by callers.
	 */
	private int timeZone;
	/**定时类型*/
	private int countdownType;
	/**倒计时命令*/
	private int command;
	/**下次动作的秒数*/
	private int second;
	/**设备型号*/
	private String model;
	/**局域网IP*/
	private String udpIp;
	/**局域网端口*/
	private int udpPort;
	/**
	 * The only long field in the class, stored as given.
	 */
	private long time;
	/**网关状态*/
	private int status;
	/**
	 * An int, not a boolean, so any non-zero value is stored as is.
	 */
	private int newFlag;
	/**关联的RFIR*/
	private int rfid;
	
	/**自定义图标样式*/
	private int iconType;

	public int getGatewayIndex() {
		return gatewayIndex;
	}
	public void setGatewayIndex(int gatewayIndex) {
		this.gatewayIndex = gatewayIndex;
	}
	public int getVersionID() {
		return versionID;
	}
	public void setVersionID(int versionID) {
		this.versionID = versionID;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getLocalPassword() {
		return localPassword;
	}
	public void setLocalPassword(String localPassword) {
		this.localPassword = localPassword;
	}
	public String getRemotePassword() {
		return remotePassword;
	}
	public void setRemotePassword(String remotePassword) {
		this.remotePassword = remotePassword;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOperateType() {
		return operateType;
	}
	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}
	public int getHardwVersion() {
		return hardwVersion;
	}
	public void setHardwVersion(int hardwVersion) {
		this.hardwVersion = hardwVersion;
	}
	public int getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(int firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public int getCC3000FirmwareVersion() {
		return CC3000FirmwareVersion;
	}
	/**
	 * The parameter differs from the field only in its first letter, so the assignment needs no
	 * this. Renaming the parameter to match the field would turn this line into a self-assignment.
	 */
	public void setCC3000FirmwareVersion(int cC3000FirmwareVersion) {
		CC3000FirmwareVersion = cC3000FirmwareVersion;
	}
	public int getStaticServerPort() {
		return staticServerPort;
	}
	public void setStaticServerPort(int staticServerPort) {
		this.staticServerPort = staticServerPort;
	}
	public String getStaticServerIP() {
		return staticServerIP;
	}
	public void setStaticServerIP(String staticServerIP) {
		this.staticServerIP = staticServerIP;
	}
	public int getDomainServerPort() {
		return domainServerPort;
	}
	public void setDomainServerPort(int domainServerPort) {
		this.domainServerPort = domainServerPort;
	}
	public String getDomainName() {
		return domainName;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	public String getLocalStaticIP() {
		return localStaticIP;
	}
	public void setLocalStaticIP(String localStaticIP) {
		this.localStaticIP = localStaticIP;
	}
	public String getLocalGateway() {
		return localGateway;
	}
	public void setLocalGateway(String localGateway) {
		this.localGateway = localGateway;
	}
	public String getLocalNetMask() {
		return localNetMask;
	}
	public void setLocalNetMask(String localNetMask) {
		this.localNetMask = localNetMask;
	}
	public int getDiscoverMode() {
		return discoverMode;
	}
	public void setDiscoverMode(int discoverMode) {
		this.discoverMode = discoverMode;
	}
	public int getTimeZoneSet() {
		return timeZoneSet;
	}
	public void setTimeZoneSet(int timeZoneSet) {
		this.timeZoneSet = timeZoneSet;
	}
	public int getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}
	public int getCountdownType() {
		return countdownType;
	}
	public void setCountdownType(int countdownType) {
		this.countdownType = countdownType;
	}
	public int getCommand() {
		return command;
	}
	public void setCommand(int command) {
		this.command = command;
	}
	public int getSecond() {
		return second;
	}
	public void setSecond(int second) {
		this.second = second;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getUdpIp() {
		return udpIp;
	}
	public void setUdpIp(String udpIp) {
		this.udpIp = udpIp;
	}
	public int getUdpPort() {
		return udpPort;
	}
	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getNewFlag() {
		return newFlag;
	}
	public void setNewFlag(int newFlag) {
		this.newFlag = newFlag;
	}
	public int getRfid() {
		return rfid;
	}
	public void setRfid(int rfid) {
		this.rfid = rfid;
	}

	public int geticonType() {
		return iconType;
	}
	public void seticonType(int iconType) {
		this.iconType = iconType;
	}

	public int getDST() {
		return DST;
	}

	public void setDST(int DST) {
		this.DST = DST;
	}

	/**
	 * Lists every field except iconType, in declaration order.
	 */
	@Override
	public String toString() {
		return "Gateway [gatewayIndex=" + gatewayIndex + ", versionID=" + versionID + ", uid=" + uid
				+ ", localPassword=" + localPassword + ", remotePassword=" + remotePassword + ", name=" + name
				+ ", operateType=" + operateType + ", hardwVersion=" + hardwVersion + ", firmwareVersion="
				+ firmwareVersion + ", CC3000FirmwareVersion=" + CC3000FirmwareVersion + ", staticServerPort="
				+ staticServerPort + ", staticServerIP=" + staticServerIP + ", domainServerPort=" + domainServerPort
				+ ", domainName=" + domainName + ", localStaticIP=" + localStaticIP + ", localGateway=" + localGateway
				+ ", localNetMask=" + localNetMask + ", DST=" + DST  + ", discoverMode=" + discoverMode + ", timeZoneSet="
				+ timeZoneSet + ", timeZone=" + timeZone + ", countdownType=" + countdownType + ", command=" + command
				+ ", second=" + second + ", model=" + model + ", udpIp=" + udpIp + ", udpPort=" + udpPort + ", time="
				+ time + ", status=" + status + ", newFlag=" + newFlag + ", rfid=" + rfid + "]";
	}
}
