/*
 * Holds the same result codes as Error, name for name and value for value, plus TIMEOUT at 10. A
 * code from either class compares equal to its namesake in the other.
 */
package com.zenlavex.irhost.constants;

public class WiwoError {
	/**
	 * At 10 this code is positive and matches no other value here, while every named timeout below
	 * is negative.
	 */
	public static final int TIMEOUT = 10;
	public static final int QA_TIMEOUT = -11;//设备以下线
	public static final int QG_TIMEOUT = -12;//设备以下线
	public static final int CL_TIMEOUT = -13;
	public static final int DC_TIMEOUT = -14;
	public static final int IC_TIMEOUT = -15;
	public static final int SEARCH_SOCKET_TIMEOUT = -16;
	public static final int SYSTEM_ERROR = -2;
	public static final int NET_NOT_CONNECT = -3;
	public static final int WIFI_NOT_CONNECT = -4;
	public static final int OFFLINE = 8;//离线
	public static final int BACKUP_ILLEGAL = 4;
	public static final int JSON_EXCEPTION = -28;
	public static final int BACKUP_MAX_ERROR = 14;  
	public static final int SEARCH_SOCKET_FAIL = -17;
	public static final int MP_TIMEOUT = -18;
	public static final int TM_TIMEOUT = -19;
	public static final int CD_TIMEOUT = -20;
	public static final int HB_TIMEOUT = -21;
	public static final int LS_TIMEOUT = -22;
	public static final int IC_NOT_LEARNED = -23;
	public static final int CS_TIMEOUT = -24;
	public static final int IR_TIMEOUT = -25;
	public static final int UL_TIMEOUT = -26;//表格下载超时 
	public static final int UR_TIMEOUT = -27; //表格还原超时
	public static final int UP_TIMEOUT = -30;
}
