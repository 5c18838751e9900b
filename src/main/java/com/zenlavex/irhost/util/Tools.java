package com.zenlavex.irhost.util;

import java.util.List;
import java.util.Random;

public class Tools {

	/** Highest RF key a device can take. */
	private static final int MAX_RF_KEY = 255;

	private static final Random random = new Random();

	/**
	 * The low n bytes of v, most significant first: itob(0x0102, 2) gives {0x01, 0x02}.
	 */
	public static byte[] itob(int v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[n - 1 - i] = (byte) (v >> (8 * i));
		}
		return b;
	}

	/**
	 * The low n bytes of v, least significant first: itoReverseb(0x0102, 2) gives {0x02, 0x01}.
	 */
	public static byte[] itoReverseb(int v, int n) {
		byte[] b = new byte[n];
		StringUtil.longTobyte(b, v, n, 0);
		return b;
	}

	public static String bytesToString(byte[] b) {
		return StringUtil.bytesToString(b, b.length, 0);
	}

	public static String bytesToHexString(byte[] b) {
		return StringUtil.bytesToHexString(b);
	}

	/**
	 * A new record index: the current time in milliseconds without its first four digits (as
	 * CreateNewDeviceActivity builds irIndex), so indexes taken later are larger. Callers that
	 * number a batch add 1, 2 … to it.
	 */
	public static int getIndex() {
		return (int) (System.currentTimeMillis() % 1000000000L);
	}

	/**
	 * A random id for a new gateway, 1 to 65535 (the RFID field of the code records is 16 bits).
	 * Callers draw again when it is taken.
	 */
	public static int obtainRfid() {
		return random.nextInt(65535) + 1;
	}

	/**
	 * The smallest positive number that the list does not hold.
	 */
	public static int getAvailableIndex(List<Integer> indexs) {
		int i = 1;
		while (indexs.contains(i)) {
			i++;
		}
		return i;
	}

	/**
	 * The smallest RF key, from 0 when fromZero is true and otherwise from 1, up to MAX_RF_KEY that
	 * the list does not hold; -1 when all are taken.
	 */
	public static int getAvailableIndexForRf(List<Integer> rfKeys, boolean fromZero) {
		for (int i = fromZero ? 0 : 1; i <= MAX_RF_KEY; i++) {
			if (!rfKeys.contains(i)) {
				return i;
			}
		}
		return -1;
	}
}
