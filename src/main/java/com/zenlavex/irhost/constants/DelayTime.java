package com.zenlavex.irhost.constants;

/**
 * All values are milliseconds.
 */
public class DelayTime {
	// 心跳包时间
	public static final int RESEND_TCP_TIME = 3000;// 3S
	public static final int TIMEOUT_TCP_TIME = 5000;// 5S
	// Check packets lost time (mini second)
	public static final int CHECK_PACKET_LOSE_TCP = 5000;
	public static final int CHECK_PACKET_LOSE = 3000;
	// read tables timeout (mini second)
	public static final int READ_TABLES_TIMEOUT_TCP = 8000;
	public static final int READ_TABLES_TIMEOUT_UDP = 5000;
	public static final int IRD_RESEND_TIME_TCP = 500;// 单位毫秒
	public static final int IRD_RESEND_TIME_UDP = 200;
	public static final int IC_TIMEOUT_TIME = 3000;
	public static final int IC_RESEND_TIME = 250;
	public static final int LS_TIME = 15000;// 15S往外发送一次锁定指令
	/**
	 * 10 * 1000 = 10000 ms.
	 */
	public static final int RECONNECT_TIME = 10 * 1000;// UDP重连

	// 发包时间
	public static final int RESEND_UDP_TIME = 1800;
	public static final int TIMEOUT_UDP_TIME = 3000;// 3S

}
