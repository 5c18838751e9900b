/*
 * Static helpers that pack numbers and hex text into byte arrays for command frames, read big- and
 * little-endian integers back out of received bytes, format bytes as hex or binary text, and check
 * user input such as names, emails and phone numbers. getCmdBytes builds a frame from a
 * two-character head, a big-endian length, a two-character command type and the bytes that
 * hexStringToBytes decodes from the uid. The unsigned readers btoi, btoi2, b1toi and b2toi turn
 * bytes into a bit string with bytes2BinaryString and then sum powers of two in binaryToDecimal.
 * checkName relies on checkInvalidChars, which scans the shared INVALID_CHARS table and a fixed
 * set of emoji code units.
 */
package com.zenlavex.irhost.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static final String TAG = StringUtil.class.getSimpleName();

	public static final String charset = "unicode";

	/**
	 * Only the first two chars of head and of cmdType are used, each cut to its low byte, so both
	 * need at least two characters. len is the whole frame size and must be at least 6 plus half
	 * the uid length. A null or empty uid makes hexStringToBytes return null, and the loop then
	 * throws NullPointerException.
	 */
	public static byte[] getCmdBytes(String head, int len, String cmdType, String uid) {
		byte[] cs = new byte[len];

		char[] head_char = head.toCharArray();
		cs[0] = (byte) head_char[0];
		cs[1] = (byte) head_char[1];

		// Bytes 2 and 3 hold len high byte first, so len 14 gives 0x00, 0x0E.
		cs[2] = (byte) (len >> 8);

		cs[3] = (byte) len;

		char[] cmd_char = cmdType.toCharArray();
		cs[4] = (byte) cmd_char[0];
		cs[5] = (byte) cmd_char[1];

		byte[] buf = hexStringToBytes(uid);
		// Starts at 5 because the pre-increment puts the first uid byte at index 6.
		int i = 5;
		for (byte aBuf : buf) {
			cs[++i] = aBuf;
		}
		return cs;
	}


	/**
	 * data[start + j] gets bits 8j to 8j+7 of i, least significant first, so i = 0x0102 with len 2
	 * writes 0x02 then 0x01. buf only holds each byte on the way.
	 */
	public static void longTobyte(byte[] data, long i, int len, int start) {
		byte[] buf = new byte[len];
		for (int j = 0; j < len; j++) {
			buf[len - j - 1] = (byte) (i >> (j * 8));
			data[start + j] = (byte) buf[len - j - 1];
		}

	}


	public static byte[] spaceByteArr(int len) {
		byte[] buf = new byte[len];
		for (int i = 0; i < len; i++) {
			buf[i] = (byte) ((int) (' '));// 00100000
		}
		return buf;
	}


	/**
	 * Low byte first: 0x1234 puts 0x34 at pos and 0x12 at pos + 1. Bits above 15 are dropped.
	 */
	public static void intTobyte2(byte[] data, int no, int pos) {
		data[pos + 1] = (byte) (no >> 8);
		data[pos] = (byte) no;
	}


	/**
	 * High byte first, the reverse of intTobyte2: 0x1234 gives 0x12 at pos, then 0x34.
	 */
	public static void intTobyte(byte[] data, int no, int pos) {
		data[pos] = (byte) (no >> 8 & 0xFF);
		data[pos + 1] = (byte) no;
	}


	/**
	 * Any parse failure, including null, empty or out-of-range text, gives 0, so 0 cannot tell a
	 * real zero from bad input.
	 */
	public static int Cint(String s) {
		int i = 0;
		try {
			i = Integer.valueOf(s);
		} catch (Exception localException) {
		}
		return i;
	}


	/**
	 * Reads right to left and adds digit times 2^j, so "101" gives 1 + 0 + 4 = 5. A non-digit
	 * character makes Integer.parseInt throw NumberFormatException.
	 */
	public static int binaryToDecimal(String binary) {
		int result = 0;
		int j = 0;
		for (int i = binary.length(); i > 0; i--) {
			// The product is a double; += casts the sum back to int.
			result += Integer.parseInt(binary.substring(i - 1, i)) * (Math.pow(2, j));
			j++;
		}
		return result;
	}


	/**
	 * Same sum kept in a long, so a four-byte value such as 0xFFFFFFFF reads as 4294967295.
	 */
	public static long binaryToDecimal2(String binary) {
		long result = 0;
		int j = 0;
		for (int i = binary.length(); i > 0; i--) {
			result += Integer.parseInt(binary.substring(i - 1, i)) * (Math.pow(2, j));
			j++;
		}
		return result;
	}

	/**
	 * Length up to the first zero byte: {0x41, 0x42, 0, 0x43} gives 2. With no zero it returns
	 * b.length.
	 */
	public static int getBytesRealCount(byte[] b) {
		int i = 0;
		for (byte b1 : b) {
			if (b1 == 0) {
				return i;
			} else {
				i++;
			}
		}
		return i;
	}

	public static boolean checkByte(byte[] b) {
		byte[] bs = new byte[2];
		bs[0] = b[0];
		bs[1] = b[1];
		return true;
	}

	/**
	 * The & 0xFF keeps a negative byte to two digits, so (byte) 0xF0 gives "F0", and 0x05 is
	 * padded to "05". An empty array gives "".
	 */
	public static String bytes2HexString(byte[] b) {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				ret.append("0");
			}
			ret.append(hex.toUpperCase());
		}
		return ret.toString();
	}

	public static String byte2BinaryString(byte b) {
		// Going through hex text gives the unsigned value 0 to 255. The loop then left-pads to
		// eight digits, so 5 becomes "101" and then "00000101".
		String s1 = Integer.toBinaryString(Integer.parseInt(bytes2HexString(new byte[]{b}), 16));
		String prefix = "";
		if (s1.length() < 8) {
			for (int i = 1; i <= 8 - s1.length(); i++) {
				prefix += "0";
			}
		}
		return prefix + s1;
	}

	/**
	 * First byte first, so the bit string reads big-endian: {0x01, 0x02} gives "0000000100000010".
	 */
	public static String bytes2BinaryString(byte[] b) {
		String s = "";
		for (byte b1 : b) {
			s += byte2BinaryString(b1);
		}
		return s;
	}

	/**
	 * Unsigned big-endian value of b: {0x01, 0x02} gives 258.
	 */
	public static final int btoi(byte[] b) {
		return binaryToDecimal(bytes2BinaryString(b));
	}

	public static final long btoi2(byte[] b) {
		return binaryToDecimal2(bytes2BinaryString(b));
	}


	/**
	 * Decodes pairs of uppercase hex digits into bytes and returns them as text in the platform
	 * default charset, so "4142" gives "AB". An odd trailing digit is dropped because the length
	 * is halved.
	 */
	public static String hex2bin(String hex) {
		String digital = "0123456789ABCDEF";
		// Fill in the hexadecimal characters
		char[] hex2char = hex.toCharArray();
		// Hexadecimal converted to byte by
		byte[] bytes = new byte[hex.length() / 2];
		int temp;
		for (int i = 0; i < bytes.length; i++) {
			// Placed in hexadecimal characters 1 and 2, bytes digits in
			// hexadecimal character in the position of the calculated index
			temp = digital.indexOf(hex2char[2 * i]) * 16;
			temp += digital.indexOf(hex2char[2 * i + 1]);
			bytes[i] = (byte) (temp & 0xff);
		}

		return new String(bytes);

	}

	/**
	 * Null or empty gives null, not an empty array. Uppercasing first makes "0a" and "0A" both
	 * give 0x0A.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// The high digit goes into the upper nibble and is ORed with the low digit: "3F" gives
			// 0x30 | 0x0F = 0x3F.
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * Input longer than len is not cut. The result always has hexString.length() / 2 bytes after
	 * padding.
	 */
	public static byte[] hexStringToBytes(String hexString, int len) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		int length = hexString.length() / 2;
		String temp = "";
		// Appends "20" once for each byte short of len. "41" with len=4 becomes "41202020", which
		// gives {0x41, 0x20, 0x20, 0x20}.
		if (length < len) {
			for (int i = length; i < len; i++) {
				temp += "20";
			}
			hexString = hexString + temp;
		}
		hexString = hexString.toUpperCase();
		// Recomputed because the padding may have made the string longer.
		length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * Position in the uppercase digit table; a character outside it gives -1.
	 */
	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * b1 is the high byte: 0x01, 0xFF gives 511.
	 */
	public static final int b2toi(byte b1, byte b2) {
		byte[] b = new byte[2];
		b[0] = b1;
		b[1] = b2;
		return binaryToDecimal(bytes2BinaryString(b));
	}

	/**
	 * Unsigned value of one byte: (byte) 0xFF gives 255 where a plain cast gives -1.
	 */
	public static final int b1toi(byte b1) {
		byte[] b = new byte[1];
		b[0] = b1;
		return binaryToDecimal(bytes2BinaryString(b));
	}

	/**
	 * Reads four bytes least significant first as an unsigned value: 0x78, 0x56, 0x34, 0x12 gives
	 * 0x12345678. Masking before widening stops sign extension.
	 */
	public static long byteTolong(byte src[], int beginIndex) {
		long v0 = (long) (src[beginIndex + 3] & 0xff) << 24;
		long v1 = (long) (src[beginIndex + 2] & 0xff) << 16;
		long v2 = (long) (src[beginIndex + 1] & 0xff) << 8;
		long v3 = (long) (src[beginIndex + 0] & 0xff) << 0;
		return v0 + v1 + v2 + v3;
	}

	public static void printByteArr(byte[] data) {
		for (int i = 0; i < data.length; i++)
			System.out.print(data[i]);
	}

	/**
	 * Zeroes data in place from a fresh array and returns that fresh array, not data.
	 */
	public static byte[] clearArr(byte[] data) {
		byte[] temp = new byte[data.length];
		for (int i = 0; i < temp.length; i++) {
			data[i] = temp[i];
		}
		return temp;
	}

	/**
	 * Big-endian signed int. Each byte is sign-extended when promoted and the mask keeps only its
	 * own eight bits, so 0x80, 0, 0, 1 gives Integer.MIN_VALUE + 1.
	 */
	public static int bytes2Int(byte[] data, int start) {
		int res = data[start] << 8 * 3 & 0xFF000000 | data[start + 1] << 8 * 2 & 0x00FF0000
				| data[start + 2] << 8 * 1 & 0x0000FF00 | data[start + 3] << 8 * 0 & 0x000000FF;
		return res;
	}

	public static long bytes2Long(byte src[], int beginIndex) {
		long v0 = (long) (src[beginIndex + 3] & 0xff) << 24;
		long v1 = (long) (src[beginIndex + 2] & 0xff) << 16;
		long v2 = (long) (src[beginIndex + 1] & 0xff) << 8;
		long v3 = (long) (src[beginIndex + 0] & 0xff) << 0;
		return v0 + v1 + v2 + v3;


	}

	/**
	 * Little-endian counterpart of bytes2Int: data[start] is the low byte.
	 */
	public static int bytes2Int2(byte[] data, int start) {
		int res = data[start + 3] << 8 * 3 & 0xFF000000 | data[start + 2] << 8 * 2 & 0x00FF0000
				| data[start + 1] << 8 * 1 & 0x0000FF00 | data[start] << 8 * 0 & 0x000000FF;
		return res;
	}

	public static int byte2Int(byte[] data, int start) {
		// The masks make the two-byte value unsigned: 0xFF, 0x10 gives 0xFF10, which is 65296.
		int res = data[start + 0] << 8 & 0xFF00 | data[start + 1] << 8 * 0 & 0x000000FF;
		return res;
	}

	public static int byte2Int2(byte[] data, int start) {
		// data[start] is the low byte here.
		int res = data[start + 1] << 8 & 0xFF00 | data[start] << 8 * 0 & 0x000000FF;
		return res;
	}

	/**
	 * Reads len bytes big-endian and unsigned through btoi2, unlike the four-byte overload, which
	 * is little-endian. start++ changes only the local copy.
	 */
	public static long bytes2Int2(byte[] data, int start, int len) {
		byte[] buf = new byte[len];
		for (int i = 0; i < len; i++) {
			buf[i] = data[start++];
		}
		return btoi2(buf);
	}


	/**
	 * trim removes the spaces and NUL bytes left by padding such as getData or spaceByteArr. The
	 * fallback decodes with the platform default charset.
	 */
	public static String bytesToString(byte[] receData, int len, int startPostion) {
		byte[] b = new byte[len];

		for (int i = 0; i < len; i++) {
			b[i] = receData[startPostion + i];
		}

		String s;
		try {
			s = new String(b, "GBK");
			s = s.trim();
		} catch (UnsupportedEncodingException e) {
			s = new String(b);
			s = s.trim();
		}

		return s;
	}


	/**
	 * 验证邮箱地址是否正确
	 */
	public static boolean checkEmailOK(String email) {
		if (email == null || email.length() == 0)
			return false;

		Pattern pattern;
		Matcher matcher;
		final String Email_PATTERN = "^([a-zA-Z0-9_\\-\\.]+)@((\\[\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|\\d{1,3})(\\]?)$";
		pattern = Pattern.compile(Email_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}


	/**
	 * A null phone throws NullPointerException at the length check, unlike checkEmailOK.
	 */
	public static boolean checkPhoneOK(String phone) {
		if (phone.length() == 0) {
			return false;
		}
		Pattern pattern;
		Matcher matcher;
		// Accepts 11 digits, or 7 to 8 digits with an optional 3 or 4 digit prefix and hyphen and
		// an optional hyphen and 1 to 4 digit suffix; "010-12345678-123" matches.
		final String phone_PATTERN = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";
		pattern = Pattern.compile(phone_PATTERN);
		matcher = pattern.matcher(phone);
		return matcher.matches();

	}

	/**
	 * 检验字符串;
	 *
	 * @return 是否包含敏感字符
	 */
	public static int checkInvalidChars(String str) {
		if (str == null)
			return 0;

		try {
			str = new String(str.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.d("checkInvalidChars()", str);
		int n = INVALID_CHARS.length;
		boolean b = false;

		for (int i = 0; i < n; i++) {
			char c = INVALID_CHARS[i];
			if (str.indexOf("" + c) >= 0) {
                /*
                 * 有非法字符 ;
				 */
				b = true;
				LogUtil.e(TAG, "checkInvalidChars()-c:" + c);
				break;
			}
		}
		char[] chars = str.toCharArray();
		for (char c : chars) {
			if (c == '\uD83C' || c == '\uD83D' || c == '\u274C'
					|| c == '\u2615'//☕
					|| c == '\u26BD'//⚽
					|| c == '\u2753'//❓
					|| c == '\u2728'//✨
					|| c == '\u2B50'//⭐
					|| c == '\u26A1'//⚡
					|| c == '\u2601'//☁
					|| c == '\u2B55'//⭕
					|| c == '\u26C4'//⛄
					) {
				b = true;
				break;
			}

		}
		// 1 if either scan found a match, else 0. A null input has already returned 0.
		return b == false ? 0 : 1;

	}

	/**
	 * The hyphen and underscore in this table make checkName reject them even though
	 * isConSpeCharacters allows them. Full-width marks and curly quotes are included.
	 */
	private static final char[] INVALID_CHARS = {
			'<', '>', '\'', '"', '\\',
			'|', ':', ';', '!', '~', '@', '#', '$', '%', '^', '&', '*', '(', ')',
			'-', '_', '+', '?', '？', '！', '，', '。', '~', '，',
			'`',
			'/',
			'"',
			'“',
			'”',
			'=',
	};
	private static final char[] INSQLID_CHARS = {
			'\'', '`',
			'<', '>',
			'|', '\\'};

	/**
	 * @return 1 if the string contains a character not allowed in SQL, otherwise 0
	 */
	public static int checkInvalidCharsSQL(String str) {
		try {
			str = new String(str.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int invalid = 0;
		// Stops at the first match. A null str has already thrown at getBytes.
		for (char c : INSQLID_CHARS) {
			System.out.print(c + ",");
			if (str.indexOf("" + c) >= 0) {
				invalid = 1;
				break;
			}
		}
		System.out.println();
		return invalid;
	}

	/**
	 * Copies the bytes of name into an array of length len and pads the rest with spaces.
	 */
	public static byte[] getData(String name, int len) {
		byte[] buff = new byte[len];
		int len_temp = name.getBytes().length;
		// arraycopy throws IndexOutOfBoundsException if the encoded name is longer than len.
		System.arraycopy(name.getBytes(), 0, buff, 0, len_temp);
		if (len_temp < len) {
			// Fills from the end backward: "AB" with len 4 gives 0x41, 0x42, 0x20, 0x20.
			for (int i = 0; i < (len - len_temp); i++) {
				buff[len - 1 - i] = (byte) (int) (' ');
			}
			return buff;
		} else {
			return buff;
		}
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Null or empty gives null here, while bytes2HexString gives "" for an empty array.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString().toUpperCase();
	}

	public static String bytesToHexString(byte[] src, int beginIndex, int length) {
		byte[] dsc = new byte[length];
		System.arraycopy(src, beginIndex, dsc, 0, length);
		return bytesToHexString(dsc);
	}

	public static void main(String[] args) {
		// "0001000111001010" is 0x11CA and prints 4554.
		System.out.println(binaryToDecimal("0001000111001010"));
	}

	/**
	 * True once any character encodes to two GBK bytes, with a lead byte from 129 to 254 and a
	 * trail byte from 64 to 254. All-ASCII text gives false.
	 */
	public static boolean isCnOrEn(String str) {
		char charArray[] = str.toCharArray();
		for (char temp : charArray) {
			byte[] b = ("" + temp).getBytes(Charset.forName("GBK"));
			if (b.length == 2) {
				// 判断是否为汉字
				int[] i = new int[2];
				i[0] = ((int) b[0] & 0xff);// 当byte>127时为负数; 故减去256,得到实际的值!;
				i[1] = ((int) b[1] & 0xff);
				if (((i[0] >= 129) && (i[0] <= 254)) && (i[1] >= 64) && (i[1] <= 254))
					return true;
			}
		}
		return false;
	}

	public static boolean isChinese(char a) {
		int v = a;
		// True for every code unit from 0x4E00 (19968) upward. A char cannot go above 0xFFFF, so
		// only the lower bound applies.
		return (v >= 19968 && v <= 171941);
	}

	public static boolean containsChinese(String s) {
		if (s == null || "".equals(s.trim()))
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (isChinese(s.charAt(i)))
				return true;
		}
		return false;
	}

	public static String getStringByStringId(Context context, int stringid) {
		if (context == null) {
			return null;
		}
		return context.getResources().getString(stringid);
	}

	public static boolean isConSpeCharacters(String str) {
		if (str != null) {
			// Deletes runs of CJK ideographs, letters, digits, hyphens, underscores and whitespace
			// in any order. The result is true only if nothing is left, so "ab_1" gives true and
			// "a!" gives false.
			String tmp = str.replaceAll("[\u4E00-\u9FA5]*[a-z]*[A-Z]*\\d*-*_*\\s*",
					"");
			return tmp.length() == 0 ? true : false;

		}
		return false;
	}

	public static boolean checkName(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		name = name.trim();
		int len;
		try {
			// The limit below counts GBK bytes, so 16 allows 8 Chinese characters or 16 ASCII
			// ones. The check runs after trimming.
			len = name.getBytes("GBK").length;
		} catch (Exception e) {
			len = name.getBytes().length;
		}
		if (len > 16) {
			return false;
		}
		if (checkInvalidChars(name) != 0) {
			return false;
		}
		return true;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}


    public static boolean isEqual(String oldPwd, String firstPwd) {
	    LogUtil.d("密码","isEqual()");
        // oldPwd must not be null; firstPwd may be.
        return oldPwd.equals(firstPwd);
    }

	public static boolean isBlank(String str){
		if (str == null ||str.length()==0) {
			return false;
		}

		// Only the first space is checked, true if it is at index 0 or is the last character. So
		// "a " gives true, but "a b " gives false. Null and empty give false.
		int index = str.indexOf(" ");

		int len = str.length();

		if(index==0 || index==len-1){
			return true;
		}

		return false;
	}
}
