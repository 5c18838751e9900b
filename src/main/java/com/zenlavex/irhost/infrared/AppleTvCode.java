package com.zenlavex.irhost.infrared;

/**
 * Apple TV遥控器的内置红外码：350000-350006 依次为 上、下、左、右、确定、菜单、播放/暂停。
 * Each code is a 4-byte NEC-style frame (address 0x35, its inverse, key number 0-6, its inverse),
 * which the ic command carries as it is, like a learned code.
 */
public class AppleTvCode {

	private static final int ADDRESS = 0x35;

	/**
	 * 命令对应的红外码，不是350000-350006时返回null
	 */
	public static byte[] getCode(String command) {
		return MiRemoteCode.frame(command, ADDRESS, 6);
	}
}
