/*
 * Table type numbers 1 to 7, one per table kind; this class shares its simple name with the bo
 * Table record.
 */
package com.zenlavex.irhost.constants;

public class Table {
	// 以下table的type
	public static final int VERSION = 1;
	public static final int POWER = 2; // 功率表
	public static final int TIMING = 3; // 定时表
	public static final int GATEWAY = 4; // 上传网关表
	public static final int COUNTDOWN = 5;
	public static final int DEVICE = 6; // 下载设备表
	public static final int IRLEARN = 7; // irlearn表
}
