/*
 * Stand-in for the IR/RF gateway device (model "IRD…"), or the Wi-Fi socket (model "SOC…"), which is
 * hardware: it answers the app's hd… frames on UDP 127.0.0.2:10000 and keeps its own state (clock,
 * time zone, socket state, countdown, version table 1, timing table 3, gateway table 4, passwords,
 * learned codes). Request layouts: util.CmdUtil and core.TableManager; reply layouts: the app's
 * parsing code (mina.NioReceiveThread, core.ReadTableManage, control.*Control).
 * Several instances may run at once: they all bind 127.0.0.2:10000 and the one socket that the
 * kernel hands a datagram to passes it on to the gateway it is for (qa: to every gateway).
 * A gateway not yet set up (awaitSetup) is off the user's Wi-Fi and answers none of these until it
 * has taken the Wi-Fi's name and password by smart config or AP mode (WifiSetup).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class GatewayStandIn extends UdpStandIn {

	public static final String HOST = "127.0.0.2";
	public static final String DEFAULT_UID = "ACCF23000001202020202020";
	public static final String DEFAULT_MODEL = "IRD001";
	public static final String DEFAULT_LOCAL_PASSWORD = "12345678";
	public static final String DEFAULT_REMOTE_PASSWORD = "888888";
	public static final String DEFAULT_NAME = "IR Host";
	/** cl's result for a wrong password (ClControl hands any non-zero result on as a failed login). */
	public static final int WRONG_PASSWORD = 1;
	public static final int LEARN_DELAY_MS = 1500;
	private static final long SECONDS_1900_TO_1970 = 2208988800L;
	private static final int MAX_PACKET = 1024;
	private static final List<GatewayStandIn> RUNNING = new CopyOnWriteArrayList<>();

	private final byte[] uid;
	private final String model;
	/** Table 3 (timing) and 4 (gateway): records as rt carries them, by their number at +2. */
	private final Map<Integer, TreeMap<Integer, byte[]>> tables = new HashMap<>();
	/** Table 1: the version of each table. */
	private final Map<Integer, Integer> versions = new TreeMap<>();
	private final List<byte[]> learned = new ArrayList<>();
	private int state;
	private long clockOffset;
	private int cdCommand = 0xFF;
	private long cdEnd;
	private int sessions = 1000;
	private Consumer<byte[]> lastOut;
	private byte[] learnReq;
	private Consumer<byte[]> learnOut;
	private long learnAt;
	private volatile boolean onWifi = true;
	private WifiSetup setup;

	public GatewayStandIn() {
		this(DEFAULT_UID, DEFAULT_MODEL, DEFAULT_LOCAL_PASSWORD, DEFAULT_REMOTE_PASSWORD, DEFAULT_NAME);
	}

	/**
	 * @param uid 24 hex digits (6 MAC bytes and six 0x20)
	 * @param model 6 ASCII: "IRD001" IR gateway, "SOC001" socket
	 * @param localPassword up to 12 ASCII characters (the app keeps their bytes as hex)
	 */
	public GatewayStandIn(String uid, String model, String localPassword, String remotePassword, String name) {
		super(HOST);
		this.uid = Frames.unhex(uid.toUpperCase());
		this.model = model;
		byte[] g = new byte[140];
		Frames.u16(g, 0, 138);
		Frames.u16(g, 2, 1);
		Frames.u16(g, 4, 1);
		System.arraycopy(this.uid, 0, g, 6, 12);
		System.arraycopy(Frames.text(localPassword, 12), 0, g, 18, 12);
		System.arraycopy(Frames.text(remotePassword, 12), 0, g, 30, 12);
		byte[] n = name == null || name.isEmpty() ? new byte[16] : Frames.text(name, 16);
		if (name == null || name.isEmpty()) {
			Arrays.fill(n, (byte) 0xFF);
		}
		System.arraycopy(n, 0, g, 42, 16);
		Frames.u32(g, 60, 1);
		Frames.u32(g, 64, 1);
		Frames.u32(g, 68, 1);
		Frames.u16(g, 72, PORT);
		System.arraycopy(new byte[] { 127, 0, 0, 3 }, 0, g, 74, 4);
		Frames.u16(g, 78, PORT);
		System.arraycopy(new byte[] { 127, 0, 0, 2, 127, 0, 0, 1, -1, -1, -1, -1 }, 0, g, 120, 12);
		g[132] = 1; // DST code 1: no daylight saving, whole-hour zone (+135: 0, UTC)
		g[134] = 1;
		g[137] = (byte) 0xFF;
		tables.put(3, new TreeMap<>());
		tables.put(4, new TreeMap<>());
		tables.get(4).put(1, g);
		versions.put(3, 1);
		versions.put(4, 1);
	}

	@Override
	public void start() throws IOException {
		super.start();
		RUNNING.add(this);
	}

	@Override
	public void stop() {
		RUNNING.remove(this);
		if (setup != null) {
			setup.stop();
		}
		super.stop();
	}

	/**
	 * Takes this gateway off the user's Wi-Fi until it is set up: it listens for smart config
	 * (127.0.0.2:49999) and AP mode (127.0.0.2:48899) and joins when given this name and password.
	 */
	public synchronized void awaitSetup(String wifiSsid, String wifiPassword) throws IOException {
		onWifi = false;
		setup = new WifiSetup(uid().substring(0, 12), model, wifiSsid, wifiPassword, () -> onWifi = true);
		setup.start();
	}

	/** Whether the gateway is on the user's Wi-Fi (and answers there). */
	public boolean onWifi() {
		return onWifi;
	}

	@Override
	protected void received(byte[] req, Consumer<byte[]> out) {
		for (GatewayStandIn g : RUNNING) {
			if (!g.onWifi) {
				continue;
			}
			if ("qa".equals(Frames.cmd(req)) || req.length >= 18 && Arrays.equals(g.uid, Frames.uid(req))) {
				g.accept(req, out);
			}
		}
	}

	@Override
	protected void handle(byte[] q, Consumer<byte[]> out) {
		lastOut = out;
		switch (Frames.cmd(q)) {
		case "qa":
		case "qg":
			out.accept(query(Frames.cmd(q), 0));
			break;
		case "cl":
			boolean local = q[22] == 0;
			if (Arrays.equals(Arrays.copyOfRange(q, 23, 35), Arrays.copyOfRange(gw(), local ? 18 : 30, local ? 30 : 42))) {
				byte[] r = result(q, 0, 24);
				Frames.u32(r, 18, ++sessions);
				r[23] = (byte) state;
				out.accept(r);
			} else {
				out.accept(result(q, WRONG_PASSWORD, 23));
			}
			break;
		case "hb":
		case "ic":
			out.accept(result(q, 0, 23));
			break;
		case "rt":
			readTable(q, out);
			break;
		case "tm":
			out.accept(result(q, modifyTable(q), 23));
			break;
		case "cs":
			clockOffset += Frames.u32(q, 22) - time();
			out.accept(result(q, 0, 23));
			break;
		case "cd":
			int op = q[22] & 0xFF, command = q[23] & 0xFF, seconds = Frames.u16(q, 24);
			if (op == 0 && command != 0xFF && seconds > 0) {
				cdCommand = command;
				cdEnd = System.currentTimeMillis() + seconds * 1000L;
			} else if (op != 1) {
				cdCommand = 0xFF;
			}
			byte[] cd = result(q, 0, 26);
			cd[23] = (byte) cdCommand;
			Frames.u16(cd, 24, countdownSeconds());
			out.accept(cd);
			break;
		case "mp":
			byte[] g = gw();
			boolean right = Arrays.equals(Arrays.copyOfRange(q, 22, 34), Arrays.copyOfRange(g, 30, 42));
			if (right) {
				System.arraycopy(q, 34, g, 30, 12);
				versions.merge(4, 1, Integer::sum);
			}
			out.accept(result(q, right ? 0 : 6, 23));
			break;
		case "dc":
			if (q.length >= 30) { // RF: echo the random id
				byte[] r = result(q, 0, 25);
				r[23] = q[22];
				r[24] = q[23];
				out.accept(r);
			} else {
				out.accept(result(q, 0, 23));
				setState(q[22] & 0xFF);
			}
			break;
		case "ls":
			learnOut = null;
			if (q[22] == 0) {
				out.accept(result(q, 0, 24));
				learnReq = q;
				learnOut = out;
				learnAt = System.currentTimeMillis() + LEARN_DELAY_MS;
			}
			break;
		default: // lo and anything else: no answer
		}
	}

	@Override
	protected byte[] failure(byte[] req, int result) {
		String c = Frames.cmd(req);
		return "qa".equals(c) || "qg".equals(c) ? query(c, result) : super.failure(req, result);
	}

	@Override
	protected synchronized void tick() {
		long now = System.currentTimeMillis();
		if (learnOut != null && now >= learnAt) {
			byte[] code = new byte[24];
			for (int i = 0; i < code.length; i++) {
				code[i] = (byte) (learned.size() * 31 + i * 7 + 1);
			}
			learned.add(code);
			byte[] r = result(learnReq, 0, 26 + code.length);
			r[23] = 2;
			Frames.u16(r, 24, code.length);
			System.arraycopy(code, 0, r, 26, code.length);
			learnOut.accept(r);
			learnOut = null;
		}
		if (cdCommand != 0xFF && now >= cdEnd) {
			int command = cdCommand;
			cdCommand = 0xFF;
			if (isSocket()) {
				setState(command);
			}
		}
	}

	/** qa/qg reply: [6] result, [7-18] uid, [19-30] local password, [31-36] model, [37-40] time, [41] state. */
	private byte[] query(String cmd, int result) {
		byte[] r = Frames.frame(cmd, uid, 0, isSocket() ? 42 : 41);
		r[6] = (byte) result;
		System.arraycopy(uid, 0, r, 7, 12);
		System.arraycopy(gw(), 18, r, 19, 12);
		System.arraycopy(Arrays.copyOf(model.getBytes(Frames.GBK), 6), 0, r, 31, 6);
		Frames.u32(r, 37, time());
		if (isSocket()) {
			r[41] = (byte) state;
		}
		return r;
	}

	private static byte[] result(byte[] q, int result, int len) {
		byte[] r = Frames.reply(q, len);
		r[22] = (byte) result;
		return r;
	}

	/**
	 * rt reply: [22] result, [23-24] table, [25-26] packet (from 1), [27] 0 on the last packet, records
	 * from [28]. Mode 0 sends the whole table, mode 1 the asked packet.
	 */
	private void readTable(byte[] q, Consumer<byte[]> out) {
		int table = Frames.u16(q, 22), mode = q[26], asked = Frames.u16(q, 27);
		List<byte[]> packets = new ArrayList<>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] rec : rtRecords(table)) {
			if (body.size() > 0 && 28 + body.size() + rec.length > MAX_PACKET) {
				packets.add(body.toByteArray());
				body.reset();
			}
			body.write(rec, 0, rec.length);
		}
		packets.add(body.toByteArray());
		for (int i = 0; i < packets.size(); i++) {
			if (mode == 0 || asked == i + 1) {
				byte[] p = packets.get(i);
				byte[] r = result(q, 0, 28 + p.length);
				Frames.u16(r, 23, table);
				Frames.u16(r, 25, i + 1);
				r[27] = (byte) (i + 1 == packets.size() ? 0 : 1);
				System.arraycopy(p, 0, r, 28, p.length);
				out.accept(r);
			}
		}
	}

	/** Table 1: 8-byte records [06 00][index][table][version]; table 4: 136 bytes, 140 for a socket. */
	private List<byte[]> rtRecords(int table) {
		List<byte[]> out = new ArrayList<>();
		if (table == 1) {
			for (Map.Entry<Integer, Integer> v : versions.entrySet()) {
				byte[] r = new byte[8];
				Frames.u16(r, 0, 6);
				Frames.u16(r, 2, out.size() + 1);
				Frames.u16(r, 4, v.getKey());
				Frames.u16(r, 6, v.getValue());
				out.add(r);
			}
		} else if (tables.containsKey(table)) {
			for (byte[] rec : tables.get(table).values()) {
				if (table == 4 && !isSocket()) {
					rec = Arrays.copyOf(rec, 136);
					Frames.u16(rec, 0, 134);
				}
				out.add(rec.clone());
			}
		}
		return out;
	}

	/**
	 * tm: [22] operation (0 add, 1 modify, 2 delete), [23-24] table, [25..] the record. Returns the
	 * result: 0 ok, 251 adding a number in use, 250 modify/delete of a number not found. The gateway
	 * record keeps its own +0..+41 (length, index, version id, uid, passwords: those change by mp).
	 */
	private int modifyTable(byte[] q) {
		int op = q[22], table = Frames.u16(q, 23);
		byte[] rec = Arrays.copyOfRange(q, 25, q.length);
		TreeMap<Integer, byte[]> t = tables.get(table);
		if (t == null || rec.length < 4) {
			return 250;
		}
		int no = Frames.u16(rec, 2);
		boolean has = t.containsKey(no);
		if (op == 0 && has) {
			return 251;
		} else if (op != 0 && !has) {
			return 250;
		}
		if (op == 2) {
			t.remove(no);
		} else if (table == 4 && has) {
			System.arraycopy(rec, 42, t.get(no), 42, Math.min(rec.length, 140) - 42);
		} else {
			t.put(no, table == 4 ? Arrays.copyOf(rec, 140) : rec);
		}
		versions.merge(table, 1, Integer::sum);
		return 0;
	}

	private byte[] gw() {
		return tables.get(4).firstEntry().getValue();
	}

	private boolean isSocket() {
		return model.toUpperCase().startsWith("SOC");
	}

	/** A frame from this gateway: header (its uid, session) and payload from [22]. */
	public byte[] frame(String cmd, int session, byte... payload) {
		byte[] f = Frames.frame(cmd, uid, session, Frames.HEADER + payload.length);
		System.arraycopy(payload, 0, f, Frames.HEADER, payload.length);
		return f;
	}

	/**
	 * Sends a frame unasked to the last client (the app, or the cloud's relay), or to the app at
	 * 127.0.0.1:10000 before any request. Pushes: frame("sf", 0, state) ([22] state);
	 * frame("dn", 0) (status at [18]: 0 reports the gateway cut off); frame("di", 0).
	 */
	public synchronized void push(byte[] frame) {
		Consumer<byte[]> out = lastOut;
		if (out == null && socket() != null) {
			out = to(socket(), new InetSocketAddress("127.0.0.1", PORT));
		}
		if (out != null) {
			out.accept(frame);
		}
	}

	/** Sets the socket's state; a change is pushed as "sf". */
	public synchronized void setState(int state) {
		if (state != this.state) {
			this.state = state;
			push(frame("sf", 0, (byte) state));
		}
	}

	public synchronized int state() {
		return state;
	}

	/** The gateway's clock: seconds since 1900 (UTC), off the host's by the clock offset. */
	public synchronized long time() {
		return System.currentTimeMillis() / 1000 + SECONDS_1900_TO_1970 + clockOffset;
	}

	public synchronized void setClockOffset(long seconds) {
		clockOffset = seconds;
	}

	public synchronized long clockOffset() {
		return clockOffset;
	}

	/** Writes DST (+132) and the time zone (+135) of the gateway record; table 4's version moves on. */
	public synchronized void setTimeZone(int zone, int dst) {
		gw()[135] = (byte) zone;
		gw()[132] = (byte) dst;
		versions.merge(4, 1, Integer::sum);
	}

	public synchronized int timeZone() {
		return gw()[135];
	}

	public synchronized int dst() {
		return gw()[132] & 0xFF;
	}

	/** The countdown's command, 255 when none runs. */
	public synchronized int countdownCommand() {
		return cdCommand;
	}

	public synchronized int countdownSeconds() {
		return cdCommand == 0xFF ? 0 : (int) Math.max(0, (cdEnd - System.currentTimeMillis() + 999) / 1000);
	}

	public String uid() {
		return Frames.hex(uid);
	}

	public String model() {
		return model;
	}

	/** The local password as the app keeps it: 24 hex digits. */
	public synchronized String localPasswordHex() {
		return Frames.hex(Arrays.copyOfRange(gw(), 18, 30));
	}

	public synchronized String remotePassword() {
		return Frames.text(gw(), 30, 12);
	}

	public synchronized String name() {
		return gw()[42] == (byte) 0xFF ? "" : Frames.text(gw(), 42, 16);
	}

	/** The records of table 3 or 4 (copies), by number. */
	public synchronized List<byte[]> records(int table) {
		List<byte[]> out = new ArrayList<>();
		for (byte[] r : tables.get(table).values()) {
			out.add(r.clone());
		}
		return out;
	}

	/** Puts a record (layout of core.TableManager) into table 3 or 4; the table's version moves on. */
	public synchronized void putRecord(int table, byte[] record) {
		tables.get(table).put(Frames.u16(record, 2), record.clone());
		versions.merge(table, 1, Integer::sum);
	}

	public synchronized int version(int table) {
		return versions.getOrDefault(table, 0);
	}

	/** The codes sent by ls, oldest first. */
	public synchronized List<byte[]> learned() {
		return new ArrayList<>(learned);
	}

	/** Runs one gateway: no arguments for the defaults, or uid model localPassword remotePassword name. */
	public static void main(String[] a) throws Exception {
		GatewayStandIn g = a.length >= 5 ? new GatewayStandIn(a[0], a[1], a[2], a[3], a[4]) : new GatewayStandIn();
		g.start();
		System.out.println("gateway " + g.uid() + " " + g.model() + " on " + HOST + ":" + PORT + ", local password "
				+ g.localPasswordHex() + ", remote password " + g.remotePassword());
		Thread.currentThread().join();
	}
}
