/*
 * Shared by the stand-ins for the gateway device and the cloud server (GatewayStandIn, CloudStandIn):
 * the frame of the app's "hd" protocol, as util.CmdUtil's comment gives it.
 * [0-1] "hd", [2-3] total length big-endian, [4-5] command letters, [6-17] uid, [18-21] session id
 * little-endian, [22..] payload (numbers little-endian).
 */
package standin;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class Frames {

	public static final int HEADER = 22;
	static final Charset GBK = Charset.forName("GBK");

	private Frames() {
	}

	/** The command letters, "" when the frame is too short. */
	public static String cmd(byte[] f) {
		return f.length >= 6 ? new String(f, 4, 2, StandardCharsets.ISO_8859_1) : "";
	}

	/** A zeroed frame of len bytes with its header filled in. */
	public static byte[] frame(String cmd, byte[] uid, int session, int len) {
		byte[] f = new byte[len];
		f[0] = 'h';
		f[1] = 'd';
		f[2] = (byte) (len >> 8);
		f[3] = (byte) len;
		f[4] = (byte) cmd.charAt(0);
		f[5] = (byte) cmd.charAt(1);
		if (len >= 18) {
			System.arraycopy(uid, 0, f, 6, 12);
		}
		if (len >= HEADER) {
			u32(f, 18, session);
		}
		return f;
	}

	/** A reply of len bytes to req: same letters, uid and session id. */
	public static byte[] reply(byte[] req, int len) {
		return frame(cmd(req), uid(req), (int) u32(req, 18), len);
	}

	public static byte[] uid(byte[] f) {
		return Arrays.copyOfRange(f, 6, 18);
	}

	public static int u16(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
	}

	public static long u32(byte[] b, int off) {
		return (u16(b, off) | (long) u16(b, off + 2) << 16);
	}

	public static void u16(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}

	public static void u32(byte[] b, int off, long v) {
		u16(b, off, (int) v);
		u16(b, off + 2, (int) (v >> 16));
	}

	/** GBK bytes of s cut or zero-padded to n ("text n"). */
	public static byte[] text(String s, int n) {
		return Arrays.copyOf(s == null ? new byte[0] : s.getBytes(GBK), n);
	}

	/** The text of a zero-padded field. */
	public static String text(byte[] b, int off, int n) {
		int end = off;
		while (end < off + n && b[end] != 0) {
			end++;
		}
		return new String(b, off, end - off, GBK);
	}

	/** Upper-case hex digits, as the app keeps uids and local passwords. */
	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** A UDP socket on host:port with SO_REUSEADDR set before the bind (the app binds 0.0.0.0 with reuse too). */
	static DatagramSocket bind(String host, int port) throws IOException {
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(host, port));
		return s;
	}
}
