/*
 * Plain data holder pairing an integer id with label and time strings.
 */
package com.zenlavex.irhost.data;

/**
 * 恢复数据模型类
 * 
 */
public class RecoveryInfo {
	public int Id;
	public String Label;
	public String Time;
}
