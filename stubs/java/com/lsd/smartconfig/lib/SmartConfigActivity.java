/*
 * Stand-in for the SmartConfigActivity of the com.lsd.smartconfig.lib smart-config library, which
 * no registry serves. The real library encodes the Wi-Fi settings on air for a device that has none;
 * this one sends them in plain UDP, which the gateway stand-in takes in its place:
 * - request: every second for SMART_CONFIG_TIMEOUT ms, one datagram to the Wi-Fi broadcast address
 *   (WifiManager.getDhcpInfo(): ipAddress | ~netmask), port 49999, from a socket on a free port;
 *   its UTF-8 text is "smartconfig\n<ssid>\n<password>" (ssidEt's and pwdEt's text);
 * - reply: a device that took the settings answers the sender with one datagram whose ASCII text is
 *   its MAC, 12 hex digits.
 * Each new MAC is reported once through onSuccess on the main thread; in deviceCountMode 1 the run
 * ends at the first. When the run ends: onDismissConfigDialog, and onSingleConfigTimeout if no
 * device answered. stopCallback ends a run with no further callbacks.
 */
package com.lsd.smartconfig.lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public abstract class SmartConfigActivity extends Activity {
	private static final int PORT = 49999;
	private static final int ROUND = 1000;

	protected int SMART_CONFIG_TIMEOUT = 60000;
	protected String TIP_CONFIGURING_DEVICE;
	protected String TIP_DEVICE_CONFIG_SUCCESS;
	protected String TIP_WIFI_NOT_CONNECTED;
	/** Set by the subclass in renderView. */
	protected Button connectBtn;
	protected TextView ssidEt;
	protected EditText pwdEt;
	protected CheckBox showPwd;
	protected RadioGroup deviceCountGroup;
	/** 1: one device (the run ends at the first answer), -1: many. */
	protected int deviceCountMode = 1;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ConfigRun mRun;

	protected abstract void renderView(Bundle savedInstanceState);

	protected abstract void onSuccess(ConfigStatus status);

	protected abstract void onSingleConfigTimeout();

	protected abstract void onShowConfigDialog();

	protected abstract void onDismissConfigDialog();

	protected abstract void onShowDeviceConfigSuccessMsg(String msg);

	protected abstract void onShowWifiNotConnectedMsg();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renderView(savedInstanceState);
		if (showPwd != null) {
			showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					pwdEt.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
					pwdEt.setSelection(pwdEt.length());
				}
			});
		}
	}

	protected void doConnect() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
			onShowWifiNotConnectedMsg();
			return;
		}
		onShowConfigDialog();
		stopCallback();
		String text = "smartconfig\n" + ssidEt.getText() + "\n" + pwdEt.getText();
		DhcpInfo dhcp = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
		mRun = new ConfigRun(text.getBytes(StandardCharsets.UTF_8), dhcp.ipAddress | ~dhcp.netmask);
		mRun.start();
	}

	protected void stopCallback() {
		if (mRun != null) {
			mRun.stopped = true;
			mRun.socket.close();
			mRun = null;
		}
	}

	private class ConfigRun extends Thread {
		final byte[] data;
		final int broadcast;
		final boolean single = deviceCountMode == 1;
		final long end = System.currentTimeMillis() + SMART_CONFIG_TIMEOUT;
		final DatagramSocket socket;
		volatile boolean stopped;

		ConfigRun(byte[] data, int broadcast) {
			this.data = data;
			this.broadcast = broadcast;
			DatagramSocket s = null;
			try {
				s = new DatagramSocket();
				s.setBroadcast(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = s;
		}

		@Override
		public void run() {
			final Set<String> macs = new HashSet<String>();
			try {
				// DhcpInfo keeps the first octet in the lowest byte
				InetAddress address = InetAddress.getByAddress(new byte[] {(byte) broadcast,
						(byte) (broadcast >> 8), (byte) (broadcast >> 16), (byte) (broadcast >> 24)});
				byte[] buf = new byte[64];
				rounds: while (!stopped && System.currentTimeMillis() < end) {
					socket.send(new DatagramPacket(data, data.length, address, PORT));
					long next = Math.min(System.currentTimeMillis() + ROUND, end);
					for (long wait; (wait = next - System.currentTimeMillis()) > 0;) {
						socket.setSoTimeout((int) wait);
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						try {
							socket.receive(packet);
						} catch (SocketTimeoutException e) {
							break;
						}
						String mac = new String(buf, 0, packet.getLength(), StandardCharsets.US_ASCII).trim().toUpperCase();
						if (mac.matches("[0-9A-F]{12}") && macs.add(mac)) {
							final ConfigStatus status = new ConfigStatus();
							status.mac = mac;
							status.successAmount = macs.size();
							post(new Runnable() {
								public void run() {
									onSuccess(status);
									onShowDeviceConfigSuccessMsg(TIP_DEVICE_CONFIG_SUCCESS);
								}
							});
							if (single) {
								break rounds;
							}
						}
					}
				}
			} catch (IOException e) {
				if (!stopped) {
					e.printStackTrace();
				}
			}
			socket.close();
			post(new Runnable() {
				public void run() {
					onDismissConfigDialog();
					if (macs.isEmpty()) {
						onSingleConfigTimeout();
					}
				}
			});
		}

		/** Runs the callback on the main thread unless stopCallback came first. */
		private void post(final Runnable callback) {
			mHandler.post(new Runnable() {
				public void run() {
					if (!stopped) {
						callback.run();
					}
				}
			});
		}
	}
}
