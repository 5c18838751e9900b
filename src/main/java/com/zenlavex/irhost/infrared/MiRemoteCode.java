package com.zenlavex.irhost.infrared;

/**
 * 小米盒子遥控器的内置红外码：360000-360008 依次为 上、下、左、右、确定、主页、菜单、返回、电源。
 * Each code is a 4-byte NEC-style frame (address 0x36, its inverse, key number 0-8, its inverse),
 * which the ic command carries as it is, like a learned code.
 */
public class MiRemoteCode {

	private static final int ADDRESS = 0x36;

	/**
	 * 命令对应的红外码，不是360000-360008时返回null
	 */
	public static byte[] getCode(String command) {
		return frame(command, ADDRESS, 8);
	}

	/**
	 * The frame of command (six digits: the address in hex, "000", then the key 0 to lastKey) on a
	 * built-in remote with this address; null for any other command. AppleTvCode uses it too.
	 */
	static byte[] frame(String command, int address, int lastKey) {
		if (command == null || command.length() != 6 || !command.startsWith(Integer.toHexString(address) + "000")) {
			return null;
		}
		int key = command.charAt(5) - '0';
		if (key < 0 || key > lastKey) {
			return null;
		}
		return new byte[] { (byte) address, (byte) ~address, (byte) key, (byte) ~key };
	}
}
