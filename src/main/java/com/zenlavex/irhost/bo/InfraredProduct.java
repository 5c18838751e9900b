/*
 * Holds one infrared code file matched in the cloud library; match, command and deviceIndex can be
 * set but not read here, so only company and url come back out of this class.
 */
package com.zenlavex.irhost.bo;

/**
 * 云端红外库匹配到的一个红外码文件
 */
public class InfraredProduct {

	/**品牌*/
	private String company;
	/**匹配度*/
	private int match;
	/**用来匹配的红外命令*/
	private String command;
	/**红外码文件地址*/
	private String url;
	/**选用该文件的设备索引*/
	private int deviceIndex;

	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public void setMatch(int match) {
		this.match = match;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setDeviceIndex(int deviceIndex) {
		this.deviceIndex = deviceIndex;
	}
}
