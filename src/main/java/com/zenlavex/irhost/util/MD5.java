package com.zenlavex.irhost.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 32 lower-case hex digits of the MD5 of the UTF-8 bytes of s.
	 */
	public static String md5(String s) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)), true);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The older account hash: the same digest, but each byte is written without its leading zero, so
	 * the text is shorter than 32 digits whenever a byte is below 0x10. PasswordReset moves accounts
	 * from this hash to md5().
	 */
	public static String getMD5(String s) throws NoSuchAlgorithmException {
		return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)), false);
	}

	private static String toHex(byte[] digest, boolean pad) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			String hex = Integer.toHexString(b & 0xFF);
			if (pad && hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
