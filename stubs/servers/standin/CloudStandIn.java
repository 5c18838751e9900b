/*
 * Stand-in for the cloud server (UDP part), which commands other machines: on 127.0.0.3:10000 it keeps
 * the user accounts (ul, ur, up; replies of exactly 7 bytes "hd" 00 07 letters result) and, for remote
 * mode, answers the gateway commands (cl with the remote password, hb, rt, tm, dc, ic, cs, cd, mp, ls)
 * of the gateways registered with add(): it hands each frame to that GatewayStandIn and sends its
 * replies back from 127.0.0.3. A frame for a gateway it does not know gets [22] 8 (offline).
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class CloudStandIn extends UdpStandIn {

	public static final String HOST = "127.0.0.3";

	private final Map<String, GatewayStandIn> gateways = new ConcurrentHashMap<>();
	/** name → [md5, "old" when the stored hash is the older-style one]. */
	private final Map<String, String[]> accounts = new ConcurrentHashMap<>();

	public CloudStandIn() {
		super(HOST);
	}

	/** The cloud relays the frames for g's uid to g (g should be started: its thread sends ls's learned code). */
	public void add(GatewayStandIn g) {
		gateways.put(g.uid(), g);
	}

	public void remove(GatewayStandIn g) {
		gateways.remove(g.uid());
	}

	/**
	 * @param md5 the hash the app sends (util.MD5)
	 * @param oldHash the stored hash is the older-style one: a wrong ul is answered 6, not 12
	 */
	public void addAccount(String name, String md5, boolean oldHash) {
		accounts.put(name, new String[] { md5, oldHash ? "old" : "" });
	}

	/** The stored hash of name, or null. */
	public String md5(String name) {
		String[] a = accounts.get(name);
		return a == null ? null : a[0];
	}

	@Override
	protected void handle(byte[] q, Consumer<byte[]> out) {
		String c = Frames.cmd(q);
		if ("ul".equals(c) || "ur".equals(c) || "up".equals(c)) {
			out.accept(failure(q, user(c, q)));
			return;
		}
		if (q.length < Frames.HEADER) {
			return;
		}
		GatewayStandIn g = gateways.get(Frames.hex(Frames.uid(q)));
		if (g != null) {
			g.accept(q, out);
		} else if (!"lo".equals(c)) {
			out.accept(failure(q, 8));
		}
	}

	/**
	 * ul: [22-37] name, [38-69] md5 → 0, 12 wrong (6 for an old-hash account); ur: same and
	 * [70-133] email, [134-149] phone → 0, 13 name exists; up: [70-101] new md5 → 0, 6 old md5 wrong.
	 */
	private int user(String c, byte[] q) {
		String name = Frames.text(q, 22, 16), md5 = Frames.text(q, 38, 32);
		String[] a = accounts.get(name);
		if ("ur".equals(c)) {
			if (a != null) {
				return 13;
			}
			addAccount(name, md5, false);
			return 0;
		}
		if (a == null) {
			return 12;
		}
		if (!a[0].equals(md5)) {
			return "up".equals(c) || !a[1].isEmpty() ? 6 : 12;
		}
		if ("up".equals(c)) {
			addAccount(name, Frames.text(q, 70, 32), false);
		}
		return 0;
	}

	@Override
	protected byte[] failure(byte[] req, int result) {
		String c = Frames.cmd(req);
		if ("ul".equals(c) || "ur".equals(c) || "up".equals(c)) {
			return new byte[] { 'h', 'd', 0, 7, (byte) c.charAt(0), (byte) c.charAt(1), (byte) result };
		}
		return super.failure(req, result);
	}

	/** Runs the cloud with one default gateway (GatewayStandIn's defaults), started and registered. */
	public static void main(String[] a) throws Exception {
		CloudStandIn cloud = new CloudStandIn();
		GatewayStandIn g = new GatewayStandIn();
		g.start();
		cloud.add(g);
		cloud.start();
		System.out.println("cloud on " + HOST + ":" + PORT + ", relaying for " + g.uid());
		Thread.currentThread().join();
	}
}
