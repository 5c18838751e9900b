/*
 * Login states as ints; only NOT_LOGIN is negative, so a status >= 0 test selects the four others.
 */
package com.zenlavex.irhost.constants;

public class LoginStatus {
	//status>=0可以变为非入户模式
	public static final int NOT_LOGIN = -1;//最开始进入app还没有登陆
	public static final int LOGIN_AUTO = 0;//登陆后，自动登陆
	public static final int LOGIN_SAVE_PASSWORD = 1;//登陆后，不自动登陆
	public static final int LOGINED = 2;//用账号登陆后，在没从登陆界面进入主界面之前，免登陆
	public static final int LOGOUT = 3;//账户注销
}
