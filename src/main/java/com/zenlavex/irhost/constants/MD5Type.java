/*
 * Password check result codes; 0, an int's default value, means wrong.
 */
package com.zenlavex.irhost.constants;

public class MD5Type {
	
	public static final int WRONG = 0;//密码错误
	public static final int RIGHT = 1;//密码正确
}
