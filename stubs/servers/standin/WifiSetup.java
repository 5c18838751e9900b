/*
 * Stand-in for the gateway device's Wi-Fi setup, which is hardware (used by GatewayStandIn): while the
 * gateway is off the user's Wi-Fi it takes the network's name and password in two ways.
 * - Smart config, UDP 127.0.0.2:49999 (the smart-config library stand-in's plain form of the on-air
 *   encoding): "smartconfig\n<ssid>\n<password>"; when they are the user's Wi-Fi's, the gateway joins
 *   it and answers the sender with its MAC (12 hex digits); otherwise it can't join and stays silent.
 * - AP mode, UDP 127.0.0.2:48899 (the Wi-Fi module's command port on its own hotspot):
 *   "HF-A11ASSISTHREAD" → "<ip>,<MAC12HEX>,<MID>"; "+ok" enters command mode → "+ok"; in command mode
 *   "AT+WSSSID=<ssid>\r\n" and "AT+WSKEY=<auth>,<enc>,<password>\r\n" → "+ok" (kept),
 *   "AT+WMODE=STA\r\n" → "+ok" when the kept name and password are the user's Wi-Fi's, else "+ERR=-4";
 *   "AT+Z\r" restarts the module with no reply: after a good WMODE the gateway is on the user's Wi-Fi.
 * Sockets with SO_REUSEADDR (the app binds 0.0.0.0:48899 with reuse).
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

public class WifiSetup {

	public static final int SMART_CONFIG_PORT = 49999;
	public static final int AP_PORT = 48899;

	/** What the gateway does when it has joined the Wi-Fi. */
	public interface Joined {
		void joined();
	}

	private final String mac;
	private final String mid;
	private final String wifiSsid;
	private final String wifiPassword;
	private final Joined joined;
	private DatagramSocket smartConfig;
	private DatagramSocket ap;
	private boolean commandMode;
	private String ssid;
	private String key;
	private boolean stationOk;

	/**
	 * @param mac the gateway's MAC, 12 hex digits
	 * @param mid the module id that the AP search reports
	 * @param wifiSsid, wifiPassword the user's Wi-Fi, as its router has them
	 */
	public WifiSetup(String mac, String mid, String wifiSsid, String wifiPassword, Joined joined) {
		this.mac = mac;
		this.mid = mid;
		this.wifiSsid = wifiSsid;
		this.wifiPassword = wifiPassword;
		this.joined = joined;
	}

	public synchronized void start() throws IOException {
		if (smartConfig == null) {
			smartConfig = listen(SMART_CONFIG_PORT);
			ap = listen(AP_PORT);
		}
	}

	public synchronized void stop() {
		if (smartConfig != null) {
			smartConfig.close();
			ap.close();
			smartConfig = null;
			ap = null;
		}
	}

	private DatagramSocket listen(int port) throws IOException {
		final DatagramSocket s = Frames.bind(GatewayStandIn.HOST, port);
		Thread t = new Thread(() -> {
			byte[] buf = new byte[1024];
			while (!s.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					s.receive(p);
					String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
					String reply = port == AP_PORT ? ap(text) : smartConfig(text);
					if (reply != null) {
						byte[] out = reply.getBytes(StandardCharsets.UTF_8);
						s.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
					}
				} catch (IOException e) {
					if (!s.isClosed()) {
						e.printStackTrace();
					}
				}
			}
		}, "WifiSetup:" + port);
		t.setDaemon(true);
		t.start();
		return s;
	}

	private synchronized String smartConfig(String text) {
		String[] f = text.split("\n", -1);
		if (f.length == 3 && "smartconfig".equals(f[0]) && wifiSsid.equals(f[1]) && wifiPassword.equals(f[2])) {
			joined.joined();
			return mac;
		}
		return null;
	}

	private synchronized String ap(String text) {
		if (text.equals("HF-A11ASSISTHREAD")) {
			return GatewayStandIn.HOST + "," + mac + "," + mid;
		} else if (text.equals("+ok")) {
			commandMode = true;
			return "+ok";
		} else if (!commandMode) {
			return null;
		} else if (text.startsWith("AT+WSSSID=")) {
			ssid = text.substring("AT+WSSSID=".length()).trim();
			return "+ok";
		} else if (text.startsWith("AT+WSKEY=")) {
			String[] f = text.substring("AT+WSKEY=".length()).trim().split(",", 3);
			key = f.length == 3 ? f[2] : "";
			return "+ok";
		} else if (text.equals("AT+WMODE=STA\r\n")) {
			stationOk = wifiSsid.equals(ssid) && wifiPassword.equals(key);
			return stationOk ? "+ok" : "+ERR=-4";
		} else if (text.startsWith("AT+Z")) {
			commandMode = false;
			if (stationOk) {
				joined.joined();
			}
		}
		return null;
	}
}
