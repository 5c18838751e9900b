/*
 * Shared by the stand-ins for the gateway device and the cloud server (GatewayStandIn, CloudStandIn):
 * one UDP socket with one daemon receive thread, the record of the requests received, and the
 * switches that tests use for error paths (fall silent, leave one command unanswered, answer a command
 * with a given result).
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public abstract class UdpStandIn {

	public static final int PORT = 10000;

	private final String host;
	private final List<byte[]> requests = new ArrayList<>();
	private final Map<String, Integer> failures = new ConcurrentHashMap<>();
	private volatile boolean silent;
	private final Set<String> muted = ConcurrentHashMap.newKeySet();
	private DatagramSocket socket;
	private Thread thread;

	protected UdpStandIn(String host) {
		this.host = host;
	}

	public synchronized void start() throws IOException {
		if (socket != null) {
			return;
		}
		socket = Frames.bind(host, PORT);
		socket.setSoTimeout(100);
		final DatagramSocket s = socket;
		thread = new Thread(() -> loop(s), getClass().getSimpleName() + "@" + host);
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		Thread t;
		synchronized (this) {
			if (socket == null) {
				return;
			}
			socket.close();
			socket = null;
			t = thread;
			thread = null;
		}
		try {
			t.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void loop(DatagramSocket s) {
		byte[] buf = new byte[8192];
		while (!s.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				byte[] req = Arrays.copyOf(p.getData(), p.getLength());
				received(req, to(s, p.getSocketAddress()));
			} catch (SocketTimeoutException e) {
				// a tick: run what is due
			} catch (IOException e) {
				if (!s.isClosed()) {
					e.printStackTrace();
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			tick();
		}
	}

	/** Sends frames from this stand-in's socket to addr. */
	protected Consumer<byte[]> to(DatagramSocket s, SocketAddress addr) {
		return f -> {
			try {
				s.send(new DatagramPacket(f, f.length, addr));
			} catch (IOException e) {
				if (!s.isClosed()) {
					e.printStackTrace();
				}
			}
		};
	}

	protected synchronized DatagramSocket socket() {
		return socket;
	}

	/** A datagram reached this stand-in's socket. */
	protected void received(byte[] req, Consumer<byte[]> out) {
		accept(req, out);
	}

	/** Records req, then answers it through out unless silent or told to fail it. */
	public synchronized void accept(byte[] req, Consumer<byte[]> out) {
		synchronized (requests) {
			requests.add(req);
		}
		if (silent || muted.contains(Frames.cmd(req))) {
			return;
		}
		Integer result = failures.remove(Frames.cmd(req));
		if (result != null) {
			out.accept(failure(req, result));
		} else {
			handle(req, out);
		}
	}

	/** Answers req through out; runs holding this stand-in's lock. */
	protected abstract void handle(byte[] req, Consumer<byte[]> out);

	/** The reply that carries result instead of the real answer: [22] result. */
	protected byte[] failure(byte[] req, int result) {
		byte[] r = Frames.reply(req, Frames.HEADER + 1);
		r[22] = (byte) result;
		return r;
	}

	/** Runs on the receive thread at least every 100 ms. */
	protected void tick() {
	}

	/** The command letters of every request received, oldest first. */
	public List<String> commands() {
		List<String> out = new ArrayList<>();
		synchronized (requests) {
			for (byte[] r : requests) {
				out.add(Frames.cmd(r));
			}
		}
		return out;
	}

	/** The raw bytes of the last request with these letters, or null. */
	public byte[] last(String cmd) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (Frames.cmd(requests.get(i)).equals(cmd)) {
					return requests.get(i).clone();
				}
			}
		}
		return null;
	}

	public void clear() {
		synchronized (requests) {
			requests.clear();
		}
	}

	/** While silent, requests are recorded and never answered. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** While muted, requests with these letters are recorded and never answered. */
	public void setMuted(String cmd, boolean muted) {
		if (muted) {
			this.muted.add(cmd);
		} else {
			this.muted.remove(cmd);
		}
	}

	/** Answers the next request with these letters with result alone. */
	public void failNext(String cmd, int result) {
		failures.put(cmd, result);
	}
}
