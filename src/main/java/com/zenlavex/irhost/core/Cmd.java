/*
 * Defines the command names shared by requests and replies. The controls pass UR, UL and UP when
 * registering their receivers and compare them against the command text of a reply. The combined
 * names join two codes with a hyphen. SEARCH_SOCKET, EXIT and RECONNECT name application actions
 * rather than two-letter codes.
 */
package com.zenlavex.irhost.core;

/**
 * 指令常量
 *
 */
public class Cmd {
	public static final String UR = "ur";
	public static final String UL = "ul";
	public static final String UP = "up";
	public static final String TM = "tm";
	public static final String MP = "mp";
	public static final String RT = "rt";
	public static final String CL = "cl";
	public static final String HB = "hb";
	public static final String IR = "ir";
	public static final String SF = "sf";
	public static final String DC = "dc";
	public static final String CD = "cd";
	public static final String CS = "cs";
	public static final String LS = "ls";
	public static final String LS_CD = "ls-cd";
	public static final String DC_RF = "dc-rf";
	public static final String QA = "qa";
	public static final String QG = "qg";
	public static final String IC = "ic";
	public static final String DI = "di";
	public static final String DN = "dn";
	public static final String SEARCH_SOCKET = "searchSocket";// 搜索新的设备
	public static final String EXIT = "exit";// 退出应用
	public static final String RECONNECT = "reconnect";// 重新连接服务器
	public static final String IC2 = "ic2";
}
