package com.zenlavex.irhost.core;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.bo.Timing;
import com.zenlavex.irhost.util.CmdUtil;
import com.zenlavex.irhost.util.TableUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 修改表指令(tm). Header as in util.CmdUtil: "hd", length (big-endian), "tm", the record's uid (12 bytes),
 * the app's session id (little-endian). Payload (numbers little-endian; "text n" = GBK bytes cut or
 * zero-padded to n; "hex n" = n bytes from a hex string, zeros when empty):
 * <pre>
 * 22: operation (0 add, 1 modify, 2 delete), 23-24: table number (3 timing, 4 gateway),
 * 25..: the record, laid out as an rt reply carries it (ReadTableManage); offsets below are from
 * the record's start (byte 25). A delete carries the whole record too; only its number counts.
 *
 * table 3, timing
 *  +0 record length - 2 (uint16), +2 timing number (uint16), +4 name (text 16)
 *  socket's own timer (taskType -1), 30 bytes:
 *   +20 value (uint16: 0 off, 1 on), +22 year (uint16), +24 month, +25 day, +26 hour, +27 minute,
 *   +28 second, +29 week (repeat days; 0 once)
 *  device timer:
 *   +20 year (uint16), +22 month, +23 day, +24 hour, +25 minute, +26 second, +27 week,
 *   +28 device index (uint32), +32 active flag, +33 data type (0 RF when taskType is 0, else 1 IR)
 *   RF, 40 bytes: +34 cmd, +35 data (rf key), +36 rfid (uint32)
 *   IR, 44+N bytes: +34 command (text 8), +42 N (uint16), +44 the N bytes of the IR code
 * table 4, gateway, 140 bytes
 *  +0 138 (uint16), +2 gateway index (uint16), +4 version id (uint16), +6 uid (hex 12),
 *  +18 local password (hex 12), +30 remote password (text 12), +42 name (text 16; all 0xFF when none),
 *  +58 operate type (uint16), +60 hardware, +64 firmware, +68 CC3000 firmware version (uint32 each),
 *  +72 static server port (uint16), +74 static server IP (hex 4), +78 domain server port (uint16),
 *  +80 domain name (text 40), +120 local static IP, +124 local gateway, +128 net mask (hex 4 each),
 *  +132 DST, +133 discover mode, +134 time zone set, +135 time zone (signed),
 *  +136 countdown type, +137 countdown command (-1 is 0xFF), +138 countdown seconds (uint16)
 *  (+136..139 are read back for socket gateways only)
 * </pre>
 */
public class TableManager {

	/**
	 * @param op        0 添加, 1 修改, 2 删除
	 * @param record    Gateway(表4) 或 Timing(表3)
	 * @param tableName "gateway" 或 "timing"
	 */
	public byte[] getModifyTableCmd(int op, Object record, String tableName) throws UnsupportedEncodingException {
		int tableNo = TableUtil.getTableNoByTableName(tableName);
		byte[] data;
		String uid;
		if (tableNo == 4) {
			Gateway gateway = (Gateway) record;
			uid = gateway.getUid();
			data = gatewayRecord(gateway);
		} else {
			Timing timing = (Timing) record;
			uid = timing.getUid();
			data = timingRecord(timing);
		}
		BaseReq req = new BaseReq();
		req.setCmd(Cmd.TM);
		req.setUid(uid);
		req.setLen(req.getDefaultLen() + 3 + data.length);
		ByteBuffer buf = ByteBuffer.allocate(req.getLen()).order(ByteOrder.LITTLE_ENDIAN);
		buf.put(req.getReq());
		// 没有Context: 取内存中的sessionId(没有时为0)
		buf.putInt(18, IrHostApp.getInstance().getSessionId(null));
		return buf.put((byte) op).putShort((short) tableNo).put(data).array();
	}

	private byte[] timingRecord(Timing timing) throws UnsupportedEncodingException {
		byte[] ir = timing.getIr() == null ? new byte[0] : timing.getIr();
		int len = timing.getTaskType() < 0 ? 30 : timing.getTaskType() == 0 ? 40 : 44 + ir.length;
		ByteBuffer buf = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
		buf.putShort((short) (len - 2)).putShort((short) timing.getTimingNo()).put(CmdUtil.text(timing.getName(), 16));
		if (timing.getTaskType() < 0) {
			buf.putShort((short) timing.getValue());
		}
		buf.putShort((short) timing.getYear()).put((byte) timing.getMonth()).put((byte) timing.getDay())
				.put((byte) timing.getHour()).put((byte) timing.getMinute()).put((byte) timing.getSecond())
				.put((byte) timing.getWeek());
		if (timing.getTaskType() == 0) {
			buf.putInt(timing.getDeviceIndex()).put((byte) timing.getActiveFlag()).put((byte) 0)
					.put((byte) timing.getCmd()).put((byte) timing.getData()).putInt(timing.getRfid());
		} else if (timing.getTaskType() > 0) {
			buf.putInt(timing.getDeviceIndex()).put((byte) timing.getActiveFlag()).put((byte) 1)
					.put(CmdUtil.text(timing.getCommand(), 8)).putShort((short) ir.length).put(ir);
		}
		return buf.array();
	}

	private byte[] gatewayRecord(Gateway g) throws UnsupportedEncodingException {
		ByteBuffer buf = ByteBuffer.allocate(140).order(ByteOrder.LITTLE_ENDIAN);
		buf.putShort((short) 138).putShort((short) g.getGatewayIndex()).putShort((short) g.getVersionID())
				.put(CmdUtil.hex(g.getUid(), 12)).put(CmdUtil.hex(g.getLocalPassword(), 12)).put(CmdUtil.text(g.getRemotePassword(), 12));
		byte[] name = CmdUtil.text(g.getName(), 16);
		if (g.getName() == null || g.getName().length() == 0) {
			java.util.Arrays.fill(name, (byte) 0xFF);
		}
		buf.put(name).putShort((short) g.getOperateType()).putInt(g.getHardwVersion())
				.putInt(g.getFirmwareVersion()).putInt(g.getCC3000FirmwareVersion())
				.putShort((short) g.getStaticServerPort()).put(CmdUtil.hex(g.getStaticServerIP(), 4))
				.putShort((short) g.getDomainServerPort()).put(CmdUtil.text(g.getDomainName(), 40))
				.put(CmdUtil.hex(g.getLocalStaticIP(), 4)).put(CmdUtil.hex(g.getLocalGateway(), 4)).put(CmdUtil.hex(g.getLocalNetMask(), 4))
				.put((byte) g.getDST()).put((byte) g.getDiscoverMode()).put((byte) g.getTimeZoneSet())
				.put((byte) g.getTimeZone()).put((byte) g.getCountdownType()).put((byte) g.getCommand())
				.putShort((short) g.getSecond());
		return buf.array();
	}
}
