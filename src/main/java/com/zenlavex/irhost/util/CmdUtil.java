package com.zenlavex.irhost.util;

import android.content.Context;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.control.ControlTools;
import com.zenlavex.irhost.core.BaseReq;
import com.zenlavex.irhost.core.Cmd;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 请求指令. Builds the request frames for the gateways and the cloud server.
 * <pre>
 * Frame: [0-1] "hd", [2-3] total length (big-endian), [4-5] command letters, [6-17] uid (the app's
 * 24 hex digits as 12 bytes; zeros where a command has none), [18-21] session id (little-endian),
 * [22..] payload. No checksum, no cipher.
 * Payload: numbers little-endian and unsigned; "text n" = GBK bytes cut or zero-padded to n bytes;
 * "hex n" = n bytes written from a hex string (zeros when empty).
 *
 * cmd  method                          payload (byte: field)                                      total
 * qa   getQueryAllOutletBrodcastCmd    header only, no uid or session: "hd" 00 06 "qa"               6
 * qg   getQueryAssignOutletCmd         "hd" 00 12 "qg" + uid, no session                             18
 * cl   getUdpLoginCmd                  22: 0 (local), 23-34: local password (hex 12)                  35
 * cl   getTcpLoginCmd                  22: 1 (remote), 23-34: remote password (text 12)               35
 * lo   getUdpLogoutCmd                 none (uid, session 0); no reply                                22
 * lo   getTcpLogoutCmd                 none (uid zeros, session id); no reply                         22
 * hb   getHeartBeetCmd                 none                                                           22
 * rt   getReadTableCmd                 22-23: table, 24-25: table version, 26: mode (0 whole table,
 *                                      1 one packet), 27-28: packet number (from 1; 0 with mode 0)   29
 * dc   getSocketCtrlCmd                22: 0 off / 1 on                                               23
 * dc   getRfCtrlCmd                    22-23: random id (1-65534, echoed at reply 23-24), 24: key
 *                                      (0 off, 1 on, 6 stop), 25: rf key, 26-29: rfid (uint32)        30
 *                                      (the two dc forms are told apart by length)
 * ic   getIrCtrlCmd                    22-23: code length N, 24..: the N bytes of the IR code         24+N
 * ls   getIrLearnCmd                   22: 0 start learning / 1 cancel                                23
 * cd   getCoutdownCmd                  22: operation, 23: command (-1 is 0xFF), 24-25: seconds        26
 * cs   getClockSynchronizationCmd      22-25: seconds since 1900 (uint32)                             26
 * mp   getModifyRemotePasswordCmd      22-33: old remote password (text 12), 34-45: new (text 12)     46
 * ul   getUdpUserLoginCmd              22-37: user name (text 16), 38-69: password md5 (text 32)      70
 * up   getUdpUserPWDCmd                22-37: user name, 38-69: old md5, 70-101: new md5              102
 * ur   getUdpUserRegisterCmd           22-37: user name, 38-69: md5, 70-133: email (text 64),
 *                                      134-149: phone (text 16)                                       150
 * ul/up/ur (cloud server) carry uid zeros and session 0. tm: see core.TableManager.
 * </pre>
 */
public class CmdUtil {

	private static final String NO_UID = "000000000000000000000000";

	/** 帧头(22字节)加上payloadLen字节的空载荷; position停在22. */
	private static ByteBuffer frame(String cmd, String uid, int sessionId, int payloadLen) {
		BaseReq req = new BaseReq();
		req.setCmd(cmd);
		req.setUid(uid == null ? NO_UID : uid);
		req.setLen(req.getDefaultLen() + payloadLen);
		ByteBuffer buf = ByteBuffer.allocate(req.getLen()).order(ByteOrder.LITTLE_ENDIAN);
		buf.put(req.getReq());
		buf.putInt(18, sessionId);
		return buf;
	}

	public static byte[] text(String s, int n) {
		byte[] out = new byte[n];
		if (s != null) {
			byte[] b;
			try {
				b = s.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				b = s.getBytes();
			}
			System.arraycopy(b, 0, out, 0, Math.min(n, b.length));
		}
		return out;
	}

	public static byte[] hex(String s, int n) {
		byte[] out = new byte[n];
		byte[] b = StringUtil.hexStringToBytes(s);
		if (b != null) {
			System.arraycopy(b, 0, out, 0, Math.min(n, b.length));
		}
		return out;
	}

	/** qa: 局域网广播搜索所有网关 */
	public static byte[] getQueryAllOutletBrodcastCmd() {
		return new byte[] { 'h', 'd', 0, 6, 'q', 'a' };
	}

	/** qg: 查询指定网关 */
	public static byte[] getQueryAssignOutletCmd(String uid) {
		byte[] buf = new byte[18];
		System.arraycopy(frame(Cmd.QG, uid, 0, 0).array(), 0, buf, 0, 18);
		buf[3] = 18;
		return buf;
	}

	public static byte[] getUdpLoginCmd(String uid, String localPwdHex) {
		return frame(Cmd.CL, uid, 0, 13).put((byte) 0).put(hex(localPwdHex, 12)).array();
	}

	public static byte[] getTcpLoginCmd(String uid, String remotePwd) {
		return frame(Cmd.CL, uid, 0, 13).put((byte) 1).put(text(remotePwd, 12)).array();
	}

	public static byte[] getUdpLogoutCmd(String uid) {
		return frame("lo", uid, 0, 0).array();
	}

	public static byte[] getTcpLogoutCmd(int sessionId) {
		return frame("lo", null, sessionId, 0).array();
	}

	public static byte[] getHeartBeetCmd(String uid, int sid) {
		return frame(Cmd.HB, uid, sid, 0).array();
	}

	/**
	 * rt: 读表
	 * @param mode 0 读整张表, 1 只读packetNo这一包
	 */
	public static byte[] getReadTableCmd(String uid, int sid, int tableNo, int tableVersion, int mode, int packetNo) {
		return frame(Cmd.RT, uid, sid, 7).putShort((short) tableNo).putShort((short) tableVersion)
				.put((byte) mode).putShort((short) packetNo).array();
	}

	/** dc: 插座开关 */
	public static byte[] getSocketCtrlCmd(String uid, int onOff, int sid) {
		return frame(Cmd.DC, uid, sid, 1).put((byte) onOff).array();
	}

	/** dc: RF设备控制, key 0关 1开 6停 */
	public static byte[] getRfCtrlCmd(String uid, int sid, int key, int rfKey, int rfid) {
		return frame(Cmd.DC, uid, sid, 8).putShort((short) ControlTools.getRandomId()).put((byte) key)
				.put((byte) rfKey).putInt(rfid).array();
	}

	/** ic: 发送红外码 */
	public static byte[] getIrCtrlCmd(Context context, Infrared infrared) {
		byte[] ir = infrared.getIr();
		return frame(Cmd.IC, infrared.getUid(), IrHostApp.getInstance().getSessionId(context), 2 + ir.length)
				.putShort((short) infrared.getLength()).put(ir).array();
	}

	/** ls: 红外学习, type 0开始 1取消 */
	public static byte[] getIrLearnCmd(Context context, String uid, int type) {
		return frame(Cmd.LS, uid, IrHostApp.getInstance().getSessionId(context), 1).put((byte) type).array();
	}

	/** cd: 倒计时 */
	public static byte[] getCoutdownCmd(String uid, int op, int command, int second, int sid) {
		return frame(Cmd.CD, uid, sid, 4).put((byte) op).put((byte) command).putShort((short) second).array();
	}

	/** cs: 时钟同步, 1900年起的秒数 */
	public static byte[] getClockSynchronizationCmd(String uid, int sid, long secsSince1900) {
		return frame(Cmd.CS, uid, sid, 4).putInt((int) secsSince1900).array();
	}

	/** mp: 修改远程密码 */
	public static byte[] getModifyRemotePasswordCmd(String uid, String oldPwd, String newPwd, int sid) {
		return frame(Cmd.MP, uid, sid, 24).put(text(oldPwd, 12)).put(text(newPwd, 12)).array();
	}

	/** ul: 用户登录 */
	public static byte[] getUdpUserLoginCmd(String name, String md5) {
		return frame(Cmd.UL, null, 0, 48).put(text(name, 16)).put(text(md5, 32)).array();
	}

	/** up: 修改用户密码 */
	public static byte[] getUdpUserPWDCmd(String name, String oldMd5, String newMd5) {
		return frame(Cmd.UP, null, 0, 80).put(text(name, 16)).put(text(oldMd5, 32)).put(text(newMd5, 32)).array();
	}

	/** ur: 用户注册 */
	public static byte[] getUdpUserRegisterCmd(String name, String md5, String email, String phone) {
		return frame(Cmd.UR, null, 0, 128).put(text(name, 16)).put(text(md5, 32)).put(text(email, 64))
				.put(text(phone, 16)).array();
	}
}
