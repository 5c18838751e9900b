/*
 * Drives the app's gateway setup and gateway screens under Robolectric, against GatewayStandIn
 * gateways and a modelled phone Wi-Fi. Each test reaches a screen through the helpers (mainScreen,
 * searchedMainScreen, openGatewayPage, openApConfig) and clicks as a user would. It then lets the
 * app run through waitFor, which on every 100 ms step also plays the system's Wi-Fi part in
 * wifiTick and records new toasts in toasts. The Wi-Fi model lives in joined and lastEnabled:
 * homeWifi sets them first in @Before, and join and wifiTick update them. The static APSocket
 * channel is closed before and after each test, so no test sees another's socket.
 */
package com.zenlavex.irhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.irhost.ap.net.APSocket;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.fragment.MoreFragment;
import com.zenlavex.irhost.view.NameEditText;
import com.zenlavex.smartcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/**
 * Gateway setup: a new gateway gets the user's Wi-Fi by smart config or AP mode and joins the
 * device list; the gateway page (rename, discovery lock, delete, an IR gateway's devices) and its
 * remote password.
 */
public class GatewaySetupTest extends AppTest {

	/**
	 * The Wi-Fi and identity the fresh gateway is built with and waits for; tests match the list's
	 * group names and the AP status texts against these.
	 */
	private static final String WIFI = "HomeWiFi";
	private static final String WIFI_PASSWORD = "secret123";
	private static final String NEW_UID = "ACCF23000002202020202020";
	private static final String NEW_NAME = "New Host";

	/** A gateway out of the box: off the Wi-Fi until it is set up. */
	private GatewayStandIn fresh;
	/** Every toast text shown while the test waited, oldest first. */
	private final List<String> toasts = new ArrayList<>();

	/** The joined network as the phone's model last left it, and the last network the app enabled. */
	private String joined;
	/**
	 * wifiTick compares this with the shadow's latest enableNetwork call, so each such call is
	 * acted on once and not again on later ticks.
	 */
	private Pair<Integer, Boolean> lastEnabled;

	@Before
	public void freshGateway() throws Exception {
		// awaitSetup comes before start, so the gateway waits for exactly these credentials from
		// its first moment; the wrong-password test relies on any other password leaving it off
		// the Wi-Fi.
		fresh = new GatewayStandIn(NEW_UID, "IRD001", "87654321", "888888", NEW_NAME);
		fresh.awaitSetup(WIFI, WIFI_PASSWORD);
		fresh.start();
		// Clears any AP channel a previous test left in the static, then puts the phone on the
		// home Wi-Fi before any screen is launched.
		newProcess();
		homeWifi();
	}

	@After
	public void stopFreshGateway() throws Exception {
		// Screens are ended first, then the channel is closed and the gateway stopped, so the
		// app's threads have the exit flag before their socket and peer go away.
		endScreens();
		newProcess();
		fresh.stop();
	}

	@Test
	public void smartConfigGivesTheWifiToANewGatewayAndTheListShowsIt() {
		MainFragment main = mainScreen();
		Activity config = openConfig(main);
		assertTrue(config instanceof SmartConfigNew);
		// The SSID field is filled from the network join set up in homeWifi, so it must read WIFI
		// without user input.
		assertEquals(WIFI, ((TextView) config.findViewById(R.id.ssid)).getText().toString());
		((EditText) config.findViewById(R.id.pwd)).setText(WIFI_PASSWORD);
		config.findViewById(R.id.startConfig_btn).performClick();
		// Waits up to 30 s; toasts are gathered by waitFor because a single Phone.toast() read at
		// the end could already show a later toast.
		assertTrue(waitFor(() -> toasts.contains(config.getString(R.string.find_success)), 30000));
		assertTrue(fresh.onWifi());
		// Going back does not resume the main screen under Robolectric, so resume plays the
		// system's part before the list is read.
		findOnClick(config, "back").performClick();
		resume(main);
		assertTrue(groupNames(main).contains(NEW_NAME));
	}

	@Test
	public void smartConfigOffWifiSaysSo() {
		MainFragment main = mainScreen();
		Activity config = openConfig(main);
		// The network drops after the screen opened on Wi-Fi, so the check under test is the one
		// made when start is pressed.
		phone.network(false);
		((EditText) config.findViewById(R.id.pwd)).setText(WIFI_PASSWORD);
		config.findViewById(R.id.startConfig_btn).performClick();
		phone.run(300);
		assertEquals(config.getString(R.string.net_not_wifi), Phone.toast());
		assertFalse(fresh.onWifi());
	}

	@Test
	public void apModeJoinsTheGatewaysHotspotSetsTheWifiAndAddsTheGateway() {
		MainFragment main = mainScreen();
		Activity ap = openApConfig(main);
		// button1 shows the currently joined network before the user picks one.
		assertEquals(WIFI, ((TextView) ap.findViewById(R.id.button1)).getText().toString());
		chooseWifi(ap, WIFI);
		// Recorded before the start click, so every status text the setup shows is captured in
		// order.
		List<String> status = statusLine(ap);
		((EditText) ap.findViewById(R.id.editText2)).setText(WIFI_PASSWORD);
		ap.findViewById(R.id.button2).performClick();
		// The AP screen finishes itself when setup ends; 45 s covers joining the hotspot, sending
		// the Wi-Fi and rejoining the home network, each advanced by wifiTick.
		assertTrue(waitFor(ap::isFinishing, 45000));
		assertTrue(status.contains(String.format(ap.getString(R.string.ap_ap_connected), "WiWo-000002")));
		assertTrue(status.contains(String.format(ap.getString(R.string.ap_wifi_connected), NEW_UID)));
		assertTrue(fresh.onWifi());
		// WifiInfo returns the SSID in quotes, so the phone being back on the home network reads
		// as the quoted name.
		assertEquals("\"" + WIFI + "\"", wifiManager().getConnectionInfo().getSSID());
		assertTrue(fresh.commands().contains("qg"));
		assertTrue(toasts.contains(ap.getString(R.string.find_success)));
		// Lets the main list reload after the AP screen finished before its group names are read.
		phone.run(300);
		assertTrue(groupNames(main).contains(NEW_NAME));
	}

	@Test
	public void apModeClearsATypedPasswordWhenAnOpenNetworkIsChosen() {
		Activity ap = openApConfig(mainScreen());
		((EditText) ap.findViewById(R.id.editText2)).setText(WIFI_PASSWORD);
		// The hotspot's scan result has only "[ESS]" capabilities, so it is the open network;
		// choosing it must empty and disable the password field while start stays enabled.
		pickWifi(ap, "WiWo-000002");
		assertEquals("", ((EditText) ap.findViewById(R.id.editText2)).getText().toString());
		assertFalse(ap.findViewById(R.id.editText2).isEnabled());
		assertTrue(ap.findViewById(R.id.button2).isEnabled());
	}

	@Test
	public void apModeWithAWrongPasswordIsReported() {
		MainFragment main = mainScreen();
		Activity ap = openApConfig(main);
		List<String> status = statusLine(ap);
		((EditText) ap.findViewById(R.id.editText2)).setText("wrong-password");
		ap.findViewById(R.id.button2).performClick();
		// The expected status is ap_error with the number 6 formatted in, as the screen reports
		// this failure.
		String error = String.format(ap.getString(R.string.ap_error), 6);
		assertTrue(waitFor(() -> status.contains(error), 30000));
		// Runs the app a fixed 500 ms more (the supplier is never true), so status changes made as
		// the dialog closes have landed before the last text is checked.
		waitFor(() -> false, 500);
		assertEquals("shown after the dialog closed", error, ((TextView) ap.findViewById(R.id.textView1)).getText().toString());
		assertFalse(fresh.onWifi());
		// After the failed setup the phone must be on the home network again.
		assertEquals("\"" + WIFI + "\"", wifiManager().getConnectionInfo().getSSID());
	}

	@Test
	public void gatewayPageRenamesTheGatewayByTableFour() {
		MainFragment main = searchedMainScreen();
		Activity page = openGatewayPage(main, GatewayStandIn.DEFAULT_NAME);
		NameEditText name = (NameEditText) page.findViewById(R.id.name_et);
		name.setText("Living Room");
		// The DONE action is what commits the new name; typing alone sends nothing.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> "Living Room".equals(gateway.name()), 5000);
		byte[] tm = gateway.last("tm");
		// Bytes 23 and 24 of the last tm frame form a 16-bit value, low byte first; e.g.
		// tm[23]=0x04 and tm[24]=0x00 give 4, the table the rename must target.
		assertEquals(4, (tm[23] & 0xFF) | (tm[24] & 0xFF) << 8);
		assertEquals("Living Room", gateway.name());
		waitFor(() -> page.getString(R.string.modifyOutlet_success).equals(Phone.toast()), 5000);
		findOnClick(page, "add").performClick();
		// The add handler starts an activity carrying the Device; its name shows the page's Device
		// object was renamed too.
		assertEquals("Living Room", ((Device) shadowOf(phone.app).getNextStartedActivity().getSerializableExtra("device")).getName());
		findOnClick(page, "back").performClick();
		resume(main);
		assertTrue(groupNames(main).contains("Living Room"));
	}

	@Test
	public void gatewayPageLocksAndUnlocksDiscovery() {
		MainFragment main = searchedMainScreen();
		Activity page = openGatewayPage(main, GatewayStandIn.DEFAULT_NAME);
		// Byte 133 of table 4's first record starts at 0, the state shown with icon_lock_locked.
		assertEquals(0, discoverMode());
		((View) page.findViewById(R.id.gateway_lock).getParent()).performClick();
		waitFor(() -> discoverMode() == 1, 5000);
		assertEquals(1, discoverMode());
		assertEquals(R.drawable.icon_lock_unlocked, shadowOf(((android.widget.ImageView) page.findViewById(R.id.gateway_lock))
				.getDrawable()).getCreatedFromResId());
		// A fixed 500 ms pause lets the first change finish before the second click starts
		// another.
		waitFor(() -> false, 500);
		((View) page.findViewById(R.id.gateway_lock).getParent()).performClick();
		waitFor(() -> discoverMode() == 0, 5000);
		assertEquals(0, discoverMode());
		assertEquals(R.drawable.icon_lock_locked, shadowOf(((android.widget.ImageView) page.findViewById(R.id.gateway_lock))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aLockThatTableFourGetsNoAnswerForClosesItsDialogAndTheNextLockStillLocks() throws Exception {
		MainFragment main = searchedMainScreen();
		Activity page = openGatewayPage(main, GatewayStandIn.DEFAULT_NAME);
		// While muted the gateway does not answer rt, so the lock request gets no reply.
		gateway.setMuted("rt", true);
		((View) page.findViewById(R.id.gateway_lock).getParent()).performClick();
		// The app reports the timeout as operationFailed followed by "[-2]".
		String failed = page.getString(R.string.operationFailed) + "[-2]";
		waitFor(() -> toasts.contains(failed), 15000);
		// progDialog is private to GatewayActivity, so it is read by reflection; it must be
		// closed, not left spinning after the failure.
		assertFalse(((Dialog) Phone.field(GatewayActivity.class, page, "progDialog")).isShowing());
		assertEquals(0, discoverMode());

		// With rt answered again the same button must still work, so the failed attempt left no
		// pending state behind.
		gateway.setMuted("rt", false);
		((View) page.findViewById(R.id.gateway_lock).getParent()).performClick();
		waitFor(() -> discoverMode() == 1, 5000);
		assertEquals(1, discoverMode());
	}

	@Test
	public void irGatewayPageListsItsDevicesAddsOneAndDeletesAll() {
		MainFragment main = searchedMainScreen();
		// The TV is written straight into the database with the gateway's uid and model, so the
		// page sees it as one of this gateway's devices.
		Device tv = new Device();
		tv.setDeviceIndex(new DeviceDao(phone.app).obtainDeviceIndex());
		tv.setName("Living TV");
		tv.setDeviceType(Device.Device_TV);
		tv.setUid(gateway.uid());
		tv.setModel(gateway.model());
		new DeviceDao(phone.app).insDevice(tv);
		// The main screen reloads its list on resume, which the page's device list then reflects.
		resume(main);
		Activity page = openGatewayPage(main, GatewayStandIn.DEFAULT_NAME);
		assertTrue(Phone.texts(page.findViewById(R.id.gateway_devices)).contains("Living TV"));
		findOnClick(page, "add").performClick();
		Intent add = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(CreateNewDeviceActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(gateway.uid(), ((Device) add.getSerializableExtra("device")).getUid());
		findOnClick(page, "delete").performClick();
		phone.run(300);
		// The delete confirmation is a PopupWindow; yes_tv confirms it.
		shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.yes_tv).performClick();
		phone.run(300);
		assertTrue(page.isFinishing());
		assertFalse(groupNames(main).contains(GatewayStandIn.DEFAULT_NAME));
		// Deleting the gateway also removes the devices stored under its uid.
		assertTrue(new DeviceDao(phone.app).queryDevices(gateway.uid()).isEmpty());
	}

	@Test
	public void remotePasswordIsSentByMpAndStored() {
		MainFragment main = searchedMainScreen();
		Activity pwd = openRemotePassword(main);
		// et1 starts filled with the stored remote password; et2 and et3 are the new one typed
		// twice.
		assertEquals(GatewayStandIn.DEFAULT_REMOTE_PASSWORD, ((EditText) pwd.findViewById(R.id.et1)).getText().toString());
		((EditText) pwd.findViewById(R.id.et2)).setText("654321");
		((EditText) pwd.findViewById(R.id.et3)).setText("654321");
		findOnClick(pwd, "modifyPassword").performClick();
		waitFor(pwd::isFinishing, 5000);
		assertEquals("654321", gateway.remotePassword());
		// The new password must reach both the gateway and the local gateway row.
		assertEquals("654321", new GatewayDao(phone.app).queryGatewayByUid(gateway.uid()).getRemotePassword());
		assertTrue(toasts.contains(pwd.getString(R.string.modifyRemotePwd_success)));
	}

	@Test
	public void remotePasswordWithAWrongOldOneIsRefused() {
		MainFragment main = searchedMainScreen();
		Activity pwd = openRemotePassword(main);
		((EditText) pwd.findViewById(R.id.et1)).setText("111111");
		((EditText) pwd.findViewById(R.id.et2)).setText("654321");
		((EditText) pwd.findViewById(R.id.et3)).setText("654321");
		findOnClick(pwd, "modifyPassword").performClick();
		String refused = pwd.getString(R.string.modifyRemotePwd_oldpwd_fail);
		waitFor(() -> toasts.contains(refused), 5000);
		assertTrue(toasts.contains(refused));
		// On a wrong old password the page stays open and neither copy of the password changes.
		assertFalse(pwd.isFinishing());
		assertEquals(GatewayStandIn.DEFAULT_REMOTE_PASSWORD, gateway.remotePassword());
		assertEquals(GatewayStandIn.DEFAULT_REMOTE_PASSWORD,
				new GatewayDao(phone.app).queryGatewayByUid(gateway.uid()).getRemotePassword());
	}

	// ---- helpers ----

	/** Main screen after "+" → search has found the gateway on the Wi-Fi. */
	private MainFragment searchedMainScreen() {
		MainFragment main = mainScreen();
		// "+" opens a popup; its first item starts the search for gateways on the Wi-Fi.
		main.findViewById(R.id.home_popupbutton).performClick();
		phone.run(600);
		shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_item1).performClick();
		// The search can take up to 20 s; it is done once the default-named gateway is a group in
		// the list.
		waitFor(() -> groupNames(main).contains(GatewayStandIn.DEFAULT_NAME), 20000);
		PopupWindow find = shadowOf(phone.app).getLatestPopupWindow();
		// The latest popup may still be the search window; it is dismissed so it does not sit over
		// later clicks.
		if (find.isShowing()) {
			find.dismiss();
		}
		phone.run(300);
		return main;
	}

	/** The gateway's row in the device list → edit (its swiped-open menu). */
	private Activity openGatewayPage(MainFragment main, String name) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
		List<String> names = groupNames(main);
		int i = names.indexOf(name);
		assertTrue(names + " has " + name, i >= 0);
		// A fresh row for group i is built from the adapter with no convertView, and its
		// group_edit click opens the page without any swipe.
		View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
		row.findViewById(R.id.group_edit).performClick();
		// phone.run gives the activity on top after the wait, here the page the click started.
		Activity page = phone.run(500);
		assertTrue(page instanceof GatewayActivity);
		return page;
	}

	private Activity openRemotePassword(MainFragment main) {
		Activity page = openGatewayPage(main, GatewayStandIn.DEFAULT_NAME);
		findOnClick(page, "modifyPassword").performClick();
		Activity pwd = phone.run(800);
		assertTrue(pwd instanceof ModifyPasswordActivity);
		return pwd;
	}

	/** More page (side menu) → AP config. */
	private Activity openApConfig(MainFragment main) {
		// Opens the side menu; the More entry is then found by its menu_more tag in the window's
		// views.
		main.openleft(null);
		phone.run(300);
		main.getWindow().getDecorView().findViewWithTag("menu_more").performClick();
		phone.run(300);
		// MoreFragment is found under the "fragment" tag; its more_s20 item opens the AP setup.
		MoreFragment more = (MoreFragment) main.getSupportFragmentManager().findFragmentByTag("fragment");
		more.getView().findViewById(R.id.more_s20).performClick();
		Activity ap = phone.run(500);
		assertTrue(ap instanceof ApActivity);
		return ap;
	}

	/** The Wi-Fi button → the list of networks in range → ssid's row → confirm. */
	private void chooseWifi(Activity ap, String ssid) {
		List<List<String>> rows = pickWifi(ap, ssid);
		// Entry 2 of wifi_security formatted into wifi_secured is the label expected for WIFI,
		// whose scan capabilities are WPA2-PSK; the open hotspot's row holds only its name.
		String secured = String.format(ap.getString(R.string.wifi_secured), ap.getResources().getStringArray(R.array.wifi_security)[2]);
		assertTrue(rows.toString(), rows.contains(Arrays.asList(ssid, secured)));
		assertTrue(rows.toString(), rows.contains(Arrays.asList("WiWo-000002")));
		assertTrue(ap.findViewById(R.id.editText2).isEnabled());
	}

	/** The Wi-Fi button → the network's row → confirm; gives the rows the list showed. */
	private List<List<String>> pickWifi(Activity ap, String ssid) {
		// Lets the AP screen settle before its Wi-Fi button is used.
		phone.run(500);
		ap.findViewById(R.id.button1).performClick();
		phone.run(300);
		View list = shadowOf(phone.app).getLatestPopupWindow().getContentView();
		android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.wifiless_lv);
		List<List<String>> rows = new ArrayList<>();
		// Each row is built from the adapter, and its texts are kept for the caller; every row
		// containing ssid is clicked. If none matches, the check after confirm fails.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(Phone.texts(row));
			if (Phone.texts(row).contains(ssid)) {
				row.performClick();
			}
		}
		list.findViewById(R.id.confirm_tv).performClick();
		phone.run(100);
		// After confirm the Wi-Fi button shows the chosen network, which the password logic then
		// depends on.
		assertEquals(ssid, ((TextView) ap.findViewById(R.id.button1)).getText().toString());
		return rows;
	}

	/** The texts that the status line shows, one after another. */
	private static List<String> statusLine(Activity ap) {
		// Each change to textView1 appends the whole new text, so the list holds the sequence of
		// status lines; CopyOnWriteArrayList keeps reads safe while it grows.
		final List<String> shown = new java.util.concurrent.CopyOnWriteArrayList<>();
		((TextView) ap.findViewById(R.id.textView1)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		return shown;
	}

	/** The view whose android:onClick names handler. */
	private static View findOnClick(Activity a, String handler) {
		// Finds the view whose android:onClick names handler; a missing one fails with the
		// handler's name as the message.
		View v = Phone.withOnClick(a, handler);
		assertTrue(handler, v != null);
		return v;
	}

	private int discoverMode() {
		// Byte 133 of the first table-4 record the gateway holds; the lock test pairs 0 with
		// icon_lock_locked and 1 with icon_lock_unlocked.
		return gateway.records(4).get(0)[133];
	}

	/**
	 * The app's process ends: the screens still open are destroyed as the system would, and the
	 * app's own threads see the exit flag (a new process starts without them).
	 */
	private void endScreens() {
		// Walks from the newest activity down, so top screens are destroyed before the ones under
		// them.
		for (int i = phone.activities.size() - 1; i >= 0; i--) {
			ActivityController<?> c = phone.activities.get(i);
			if (!((Activity) c.get()).isDestroyed()) {
				try {
					// A controller that is already paused or stopped may refuse a step; that throw
					// is ignored and the loop goes on.
					c.pause().stop().destroy();
				} catch (RuntimeException e) {
					// already past that state
				}
			}
		}
	}

	// ---- the phone's Wi-Fi ----

	/** The AP setup's channel, which outlives the test as a static, is closed as a new process has none. */
	private static void newProcess() throws Exception {
		// The channel is a static, so it would otherwise carry over into the next test; setting it
		// to null makes the next setup open its own.
		if (APSocket.getSocketChannel() != null) {
			APSocket.getSocketChannel().close();
			APSocket.setSocketChannel(null);
		}
	}

	private WifiManager wifiManager() {
		return (WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE);
	}

	/** The user's Wi-Fi saved and joined; in range: it and the new gateway's open hotspot. */
	private void homeWifi() {
		WifiManager wm = wifiManager();
		// Two networks in range: the home Wi-Fi secured with WPA2-PSK, and the new gateway's open
		// hotspot.
		shadowOf(wm).setScanResults(Arrays.asList(scanResult(WIFI, "[WPA2-PSK-CCMP][ESS]", -45),
				scanResult("WiWo-000002", "[ESS]", -50)));
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"" + WIFI + "\"";
		// addNetwork gives the network id that connection info reports for the home Wi-Fi.
		join(WIFI, wm.addNetwork(home));
		// Taken after the join, so wifiTick reacts only to enableNetwork calls the app makes
		// later.
		lastEnabled = shadowOf(wm).getLastEnabledNetwork();
	}

	private static ScanResult scanResult(String ssid, String capabilities, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		// The same formula as in join, so a network's scan result and its connection info share
		// one BSSID.
		r.BSSID = "02:00:00:00:00:" + (ssid.hashCode() & 0x7F);
		r.capabilities = capabilities;
		r.level = level;
		// 2412 MHz is 2.4 GHz channel 1.
		r.frequency = 2412;
		return r;
	}

	/**
	 * The phone is on ssid: connection info, DHCP (the phone at 127.0.0.2/32, so its broadcasts
	 * reach the stand-ins) and Wi-Fi as the active network; the system's sticky connectivity
	 * broadcast tells the apps.
	 */
	private void join(String ssid, int networkId) {
		WifiManager wm = wifiManager();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("02:00:00:00:00:" + (ssid.hashCode() & 0x7F));
		shadowOf(info).setNetworkId(networkId);
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0200007f;
		dhcp.netmask = 0xffffffff;
		dhcp.gateway = 0x0200007f;
		shadowOf(wm).setDhcpInfo(dhcp);
		ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Stores getSSID()'s own quoted form, so wifiTick's comparison with getSSID() matches like
		// for like.
		joined = info.getSSID();
		// Sticky, so receivers registered after this call still get the change when they register.
		phone.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * The system's part between the app's calls: a network that the app enabled alone
	 * (enableNetwork(id, true)) is joined; a join that the app's reconnect() began completes.
	 */
	private void wifiTick() {
		WifiManager wm = wifiManager();
		// The latest enableNetwork call, as an (id, disableOthers) pair.
		Pair<Integer, Boolean> last = shadowOf(wm).getLastEnabledNetwork();
		// A new call with disableOthers true joins that network; e.g. the app's enableNetwork(7,
		// true) for the hotspot gives (7, true), which differs from lastEnabled, so join runs with
		// the config's SSID unquoted and id 7.
		if (last != null && !last.equals(lastEnabled) && last.second) {
			WifiConfiguration c = shadowOf(wm).getWifiConfiguration(last.first);
			join(c.SSID.replace("\"", ""), c.networkId);
		} else if (!wm.getConnectionInfo().getSSID().equals(joined)) {
			join(wm.getConnectionInfo().getSSID().replace("\"", ""), wm.getConnectionInfo().getNetworkId());
		}
		// Updated on every tick, so a call with disableOthers false is seen once and never joins.
		lastEnabled = last;
	}

	/** Launches the app twice (past the first-start guide) and returns the main screen. */
	private MainFragment mainScreen() {
		// The first launch shows the first-start guide; the second reaches the main screen within
		// 5 s.
		phone.launch();
		phone.run(300);
		phone.launch();
		waitFor(() -> phone.top() instanceof MainFragment, 5000);
		return (MainFragment) phone.top();
	}

	/** Main screen "+" → the configure item. */
	private Activity openConfig(MainFragment main) {
		main.findViewById(R.id.home_popupbutton).performClick();
		phone.run(600);
		PopupWindow pop = shadowOf(phone.app).getLatestPopupWindow();
		// The popup's second item opens the smart config screen, which phone.run returns after 800
		// ms.
		pop.getContentView().findViewById(R.id.popup_item2).performClick();
		return phone.run(800);
	}

	/** The system's part when the user comes back to an activity: it is resumed. */
	private void resume(Activity a) {
		for (ActivityController<?> c : phone.activities) {
			if (c.get() == a) {
				// Every controller holding a is paused, then resumed, since Robolectric resumes
				// only from the paused state.
				c.pause().resume();
			}
		}
		phone.run(300);
	}

	private List<String> groupNames(MainFragment main) {
		ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.expandableListView))
				.getExpandableListAdapter();
		List<String> names = new ArrayList<>();
		// A list with no adapter yet gives an empty list rather than failing.
		for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
			names.add(((Device) adapter.getGroup(i)).getName());
		}
		return names;
	}

	/** Lets the app run until done holds (or ms pass), noting the toasts shown meanwhile. */
	private boolean waitFor(BooleanSupplier done, long ms) {
		// The deadline is wall-clock time, not the app's time, and with ms of 0 the loop never
		// runs and done is not checked.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			phone.run(100);
			wifiTick();
			String t = Phone.toast();
			// A toast equal to the last one recorded is skipped, so a toast that stays up across
			// steps counts once; the same text shown twice in a row also counts once.
			if (t != null && (toasts.isEmpty() || !toasts.get(toasts.size() - 1).equals(t))) {
				toasts.add(t);
			}
			// done is checked after each step's run and Wi-Fi tick, so it sees their effects.
			if (done.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

}
