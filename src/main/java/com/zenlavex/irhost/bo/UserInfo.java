/*
 * Serializable account record that keeps a name, an MD5 password field and a source password field
 * side by side, with int auto-login and login-status values and a boolean login flag. It only
 * stores these values and prints them.
 */
package com.zenlavex.irhost.bo;

import java.io.Serializable;

public class UserInfo implements Serializable{

	private static final long serialVersionUID = -7340599913640173689L;
	
	private String name;
	private String md5Password;
	private int autoLogin;
	private int loginStatus;
	private String sourcePassword;
	private boolean isLogined;//true:已登陆,false:未登录
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMd5Password() {
		return md5Password;
	}
	public void setMd5Password(String md5Password) {
		this.md5Password = md5Password;
	}
	public int getAutoLogin() {
		return autoLogin;
	}
	public void setAutoLogin(int autoLogin) {
		this.autoLogin = autoLogin;
	}
	public int getLoginStatus() {
		return loginStatus;
	}
	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}
	public String getSourcePassword() {
		return sourcePassword;
	}
	public void setSourcePassword(String sourcePassword) {
		this.sourcePassword = sourcePassword;
	}
	/**
	 * Follows the JavaBeans boolean pattern, so the property reads through isLogined() and writes
	 * through setLogined(), with no "is" in the setter name; a new instance reports false until it
	 * is set.
	 */
	public boolean isLogined() {
		return isLogined;
	}
	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}
	@Override
	public String toString() {
		return "UserInfo [name=" + name + ", md5Password=" + md5Password
				+ ", autoLogin=" + autoLogin + ", loginStatus=" + loginStatus
				+ ", sourcePassword=" + sourcePassword + ", isLogined="
				+ isLogined  + "]";
	}

	
}
