/*
 * Two int codes that tell a single key value from a combined one.
 */
package com.zenlavex.irhost.constants;

public class KeyType {
	
	//键值类型（区分单键值和组合键值）
	public static final int SINGLE = 0;//单键键值 
	public static final int COMBINE = 1;//组合键键值 
}
