/*
 * Process-wide constants: pixel sizes, limits, action strings, timeouts paired for TCP and UDP,
 * message and activity codes and device type values. It also holds a few mutable static flags that
 * any code can read or change.
 */
package com.zenlavex.irhost.constants;

public class Constant {
	public static final String DEBUG = "debug";

	/**
	 * Evaluates to 112 (48 + 64).
	 */
	public static final int EDITTEXT_HEIGHT = 48 + 64;// 两行距离 重要

	/**
	 * Evaluates to 122 (58 + 64).
	 */
	public static final int ITEM_HEIGHT = 58 + 64;// 64是磨砂透明背景height 点亮图标height

	// central control UI
	public final static int CD_ACTION = 11;

	public static final int IR_LEARN_MAX_TIME = 15;// 耗时

	public static final int SCENE_DELAY_MAX = 200;// 秒

	public static final int TIMING_MAX = 10;// 延时等最多只能是10个

	public static final int FINISH_RESULT_CODE = 1;

	public static final String FINISH_ACTION = "finish";

	public static final String EXIT_ACTION = "exit";

	public static final String CONTROL_ACTION = "control";

	public static final String AP_DEFAULT_SSID = "WiWo";

	public static final int AP_UDP_PORT = 48899;// (Access point)
	// Discovery port

	public static final int CONNECTION_SUCCESS = 100;

	public static final int CONNECTION_FAILURE = 101;

	public static final int CONNECTION_TIMEOUT = 102;

	/**
	 * Needs the l suffix because 2208988800 is above Integer.MAX_VALUE (2147483647). It equals
	 * 25567 days × 86400 seconds, so adding it shifts a seconds count to an epoch 25567 days
	 * earlier.
	 */
	public static final long ADD_SYNC_CLOCK = 2208988800l;// 1970年1月1日00:00:00(差)

	// Exception Count in client
	public static final int CONTROL_COUNT_TCP = 2;

	public static final int CONTROL_COUNT_UDP = 5;

	// Time interval (mini second)

	// Check packet lost
	public static final int CHECKPACKETSTIME_TCP = 4000;
	public static final int CHECKPACKETSTIME_UDP = 2000;

	// Read all table data time
	public static final int READTABLETIMEOUT_TCP = 8000;
	public static final int READTABLETIMEOUT_UDP = 5000;

	// Before every operate table send time (UDP Critical)
	public static final int TABLEOPERATIONTIME_TCP = 3000;
	public static final int TABLEOPERATIONTIME_UDP = 1000;
	// Operate table timeout
	public static final int TABLEOPERATIONTIMEOUT_TCP = 5000;
	public static final int TABLEOPERATIONTIMEOUT_UDP = 2000;

	// for service check Packet Loss
	public static final int CHECK_PACKETS_LOSE_MSG = 18;
	public static final int READ_TABLES_TIMEOUT_MSG = 15;

	public static final int COUNTDOWNACTIVITY = 10;

	public static final int OFFLINE = 12;// 下线

	public static final int READTABLE = 13;// 读表成功

	// 以下设备的type
	public static final int MINA = 254;
	public static final int MINASERVICE = 255;
	/**
	 * 0xff is 255, the same value as MINASERVICE, so an int comparison matches both.
	 */
	public static final int ALLONE_PROTUCT = 0xff;
	public static final int SOCKET_PROTUCT = -1;
	
	
	public static final int RUN_NORMAL = 0; // fragment正常运行
	public static final int RUN_RESTART = 1; // fragment重启

	public static final int STOP_QUERY_COUNTDOWN = 49;

	public static final int DEVICEACTIVITY = 2;
	public static final int LOGIN = 256;
	
	
	/**
	 * These statics are not final, so any code can change them, and every reader in the process
	 * sees the same variable.
	 */
	public static boolean LIST_ITEM_OPENED = false;
	public static boolean RIGHT_MENU_OPENED = false;

	public static boolean isDebug = true;

	// activity
	public static String config_action = "SmartConfigActivity";

	public static String sync_clock_action = "SyncClock";

	public static String search_action = "Search";

	// 重连
	public final static int RECONNECT = 258;

	public final static int SEARCH = 257;

	// Activity
	public final static int LOADACTIVITY = 1;
	// 电量查看
	public final static int POWERACTIVITY = 3;
	// 计时
	public final static int TIMMINGACTIVITY = 4;

	public final static int MOREACTIVITY = 5;

	public final static int MAINFRAGMENTACTIVITY = 6;

	public final static int SMARTCONFIGACTIVITY = 7;

	public final static int SYNCCLOCK = 8;

	public final static int MODIFYDEVICEACTIVITY = 9;

	public final static int WIFIACTIVITY = 14;

}
