package com.zenlavex.irhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.data.Global;
import com.zenlavex.irhost.data.SocketModelCahce;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.smartcontrol.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.Frames;
import standin.GatewayStandIn;

/**
 * The link to the gateways, from the app's screens and service against the stand-ins: search, the
 * start-up connect (LAN and remote), heartbeat and reconnects, clock sync, exit.
 */
public class GatewayLinkTest extends AppTest {

	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	@Test
	public void searchFromThePlusMenuLogsInReadsTheTablesStoresAndListsTheGateway() {
		MainFragment main = searched();
		List<String> c = gateway.commands();
		assertEquals("qa", c.get(0));
		assertTrue(c.toString(), c.indexOf("cl") > 0 && c.indexOf("rt") > c.indexOf("cl") && Collections.frequency(c, "rt") >= 3);
		assertEquals(0, gateway.last("cl")[22]); // local login
		Gateway stored = new GatewayDao(main).queryGatewayByUid(gateway.uid());
		assertEquals(GatewayStandIn.DEFAULT_NAME, stored.getName()); // from table 4
		assertEquals(gateway.localPasswordHex(), stored.getLocalPassword());
		assertTrue(Phone.texts(main.findViewById(R.id.expandableListView)).contains(GatewayStandIn.DEFAULT_NAME));
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void searchWithNoGatewayAnsweringOffersToTryAgain() {
		gateway.setSilent(true);
		MainFragment main = laterStart();
		openSearch(main);
		View find = latestPopup().getContentView();
		View retry = find.findViewById(R.id.reTry_btn);
		assertTrue(until(() -> retry.isShown(), 15000));
		assertEquals(main.getString(R.string.findAgain), ((TextView) find.findViewById(R.id.aboutFind)).getText().toString());
		assertTrue(new GatewayDao(main).queryallGateways().isEmpty());

		gateway.setSilent(false);
		retry.performClick();
		until(() -> gateway.commands().contains("cl"), 15000);
		waitFor(() -> !latestPopup().isShowing());
		assertNotNull(new GatewayDao(main).queryGatewayByUid(gateway.uid()));
	}

	@Test
	public void searchKeepsNoGatewayThatRefusesTheLoginOrLeavesItsTablesUnread() {
		gateway.failNext("cl", GatewayStandIn.WRONG_PASSWORD);
		MainFragment main = laterStart();
		openSearch(main);
		View retry = latestPopup().getContentView().findViewById(R.id.reTry_btn);
		assertTrue(until(() -> retry.isShown(), 15000));
		assertFalse(gateway.commands().contains("rt"));
		assertTrue(new GatewayDao(main).queryallGateways().isEmpty());

		gateway.setMuted("rt", true);
		retry.performClick();
		assertTrue(until(() -> retry.isShown(), 25000));
		assertTrue(gateway.commands().contains("rt"));
		assertTrue(new GatewayDao(main).queryallGateways().isEmpty());
	}

	@Test
	public void laterStartReconnectsTheStoredGatewayAndMarksItLoggedIn() {
		searched();
		leave();
		gateway.clear();
		phone.launch();
		assertTrue(waitFor(() -> loggedIn(gateway) && phone.top() instanceof MainFragment));
		List<String> c = gateway.commands();
		assertTrue(c.toString(), c.contains("qg") && c.indexOf("qg") < c.indexOf("cl") && c.indexOf("cl") < c.indexOf("rt"));
	}

	@Test
	public void laterStartOnMobileDataLogsInThroughTheCloud() {
		searched();
		leave();
		gateway.clear();
		cloud.clear();
		phone.network(false);
		phone.launch();
		assertTrue(waitFor(() -> loggedIn(gateway)));
		byte[] cl = cloud.last("cl");
		assertEquals(1, cl[22]); // remote login, with the remote password from table 4
		assertEquals(GatewayStandIn.DEFAULT_REMOTE_PASSWORD, Frames.text(cl, 23, 12));
		assertFalse(gateway.commands().contains("qg"));
		assertEquals(2, SocketModelCahce.getModel(phone.app, gateway.uid()));
		assertTrue(IrHostApp.getInstance().getSessionId(phone.app) > 1000); // the cloud's cl reply was taken
		assertTrue(Frames.u32(cloud.last("rt"), 18) > 1000);
	}

	@Test
	public void heartbeatGoesToAGatewaySilentFor30sAndResult2OrNoAnswerReconnects() {
		searched();
		leave();
		phone.launch(); // the heartbeat's first pass (30 s after the start) takes the stored gateways
		assertTrue(waitFor(() -> loggedIn(gateway) && phone.top() instanceof MainFragment));
		gateway.clear();
		idle(30000); // heard from a moment ago: no heartbeat
		phone.run(1000);
		assertFalse(gateway.commands().contains("hb"));

		gateway.failNext("hb", 2);
		silentFor30s();
		idle(31000);
		assertTrue(waitFor(() -> reconnectedAfterHeartbeat()));

		phone.run(3000); // the reconnect's last replies are in
		gateway.clear();
		gateway.setMuted("hb", true);
		silentFor30s();
		idle(31000);
		assertTrue(waitFor(() -> reconnectedAfterHeartbeat()));
	}

	@Test
	public void screenOnAndNetworkChangeReconnectEveryGateway() throws Exception {
		GatewayStandIn socket = new GatewayStandIn("ACCF23000002202020202020", "SOC001", "87654321", "666666", "Socket");
		socket.start();
		cloud.add(socket);
		try {
			phone.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // Android keeps it sticky
			MainFragment main = laterStart();
			openSearch(main);
			until(() -> gateway.commands().contains("cl") && socket.commands().contains("cl"), 15000);
			waitFor(() -> !latestPopup().isShowing());
			assertEquals(2, new GatewayDao(main).queryallGateways().size());

			gateway.clear();
			socket.clear();
			phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			assertTrue(waitFor(() -> gateway.commands().contains("cl") && socket.commands().contains("cl")));
			for (GatewayStandIn g : Arrays.asList(gateway, socket)) {
				assertTrue(g.commands().toString(), g.commands().indexOf("qg") == 0);
			}

			gateway.clear();
			socket.clear();
			cloud.clear();
			phone.network(false);
			phone.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			assertTrue(waitFor(() -> gateway.commands().contains("cl") && socket.commands().contains("cl")));
			for (GatewayStandIn g : Arrays.asList(gateway, socket)) {
				assertEquals(2, SocketModelCahce.getModel(phone.app, g.uid()));
				assertFalse(g.commands().contains("qg"));
				assertEquals(1, g.last("cl")[22]); // remote login, relayed by the cloud
			}
			assertTrue(cloud.commands().contains("cl"));
		} finally {
			socket.stop();
		}
	}

	@Test
	public void clockOffAfterASearchOrAStartBringsThePromptAndYesSyncsZoneAndClock() {
		gateway.setClockOffset(-3600);
		openSearch(laterStart());
		assertTrue(waitFor(() -> syncPromptShown()));
		PopupWindow found = latestPopup();
		found.getContentView().findViewById(R.id.yes_btn).performClick();
		assertTrue(waitFor(() -> !found.isShowing()));
		assertTrue(gateway.commands().contains("cs"));
		assertFalse(gateway.commands().contains("tm")); // the zones agree
		assertTrue(Math.abs(gateway.clockOffset()) < 5);

		leave();
		gateway.setClockOffset(-3600);
		gateway.setTimeZone(8, 0);
		gateway.clear();
		phone.launch();
		assertTrue(waitFor(() -> syncPromptShown()));
		PopupWindow prompt = latestPopup();

		prompt.getContentView().findViewById(R.id.yes_btn).performClick();
		assertTrue(waitFor(() -> !prompt.isShowing()));
		List<String> c = gateway.commands();
		assertTrue(c.toString(), c.contains("tm") && c.indexOf("tm") < c.indexOf("cs"));
		assertTrue(Math.abs(gateway.clockOffset()) < 5);
		Gateway stored = new GatewayDao(phone.app).queryGatewayByUid(gateway.uid());
		assertEquals(stored.getTimeZone(), gateway.timeZone());
		assertEquals(stored.getDST(), gateway.dst());
		assertTrue(Math.abs(stored.getTime() - (System.currentTimeMillis() / 1000 + SECONDS_1900_TO_1970)) < 5);

		leave(); // in step now: the next start asks nothing
		phone.launch();
		assertTrue(waitFor(() -> loggedIn(gateway)));
		phone.run(1500);
		assertFalse(syncPromptShown());
	}

	@Test
	public void twoBackPressesOnTheMainScreenLogOutStopTheServiceAndEndTheApp() {
		MainFragment main = searched();
		gateway.clear();
		List<Integer> exits = new CopyOnWriteArrayList<>();
		SecurityManager system = System.getSecurityManager();
		Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		List<Throwable> ended = new CopyOnWriteArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> ended.add(e)); // the thread that called System.exit
		try {
			back(main);
			back(main);
			waitFor(() -> !ended.isEmpty());
			phone.run(2000); // what the exit set off (the "Load" 258 broadcast exits again) has run
		} finally {
			System.setSecurityManager(system);
			Thread.setDefaultUncaughtExceptionHandler(crash);
		}
		assertEquals(Integer.valueOf(0), exits.get(0));
		byte[] lo = gateway.last("lo");
		assertNotNull(gateway.commands().toString(), lo);
		assertEquals(gateway.uid(), Frames.hex(Frames.uid(lo)));
		Intent stopped = shadowOf(phone.app).getNextStoppedService();
		assertEquals(MinaService.class.getName(), stopped.getComponent().getClassName());
	}

	// ---- helpers ----

	/** A later start (the first shows the guide): the main screen. */
	private MainFragment laterStart() {
		phone.launch();
		phone.run(300);
		phone.launch();
		waitFor(() -> phone.top() instanceof MainFragment);
		return (MainFragment) phone.top();
	}

	/** "+" on the main screen, then its search item. */
	private void openSearch(MainFragment main) {
		main.findViewById(R.id.home_popupbutton).performClick();
		phone.run(700);
		latestPopup().getContentView().findViewById(R.id.popup_item1).performClick();
	}

	/** The main screen after a search that found the gateway. */
	private MainFragment searched() {
		MainFragment main = laterStart();
		openSearch(main);
		until(() -> gateway.commands().contains("cl"), 15000);
		waitFor(() -> !latestPopup().isShowing()); // the search popup closes when the gateway is read
		return main;
	}

	/** The app is left (its screens and service end); the phone keeps its storage. */
	private void leave() {
		for (ActivityController<?> c : phone.activities) {
			if (!((Activity) c.get()).isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		phone.activities.clear();
		IrHostApp.getInstance().setExitApp(true);
		phone.stop();
		Global.statusMap.clear(); // the process's state ends with it
	}

	private PopupWindow latestPopup() {
		return shadowOf(phone.app).getLatestPopupWindow();
	}

	private boolean syncPromptShown() {
		PopupWindow p = latestPopup();
		return p != null && p.isShowing() && p.getContentView().findViewById(R.id.yes_btn) != null;
	}

	/**
	 * The app last heard from the gateway 31 s ago. HeartbeetTask measures the silence on the wall
	 * clock (System.currentTimeMillis, which Robolectric does not drive in the app's classes), while
	 * its passes run on Robolectric's clock.
	 */
	private void silentFor30s() {
		MinaService.timeMap.put(gateway.uid(), (int) (System.currentTimeMillis() / 1000) - 31);
	}

	/** The gateway got hb, then qg and cl (a reconnect). */
	private boolean reconnectedAfterHeartbeat() {
		List<String> c = gateway.commands();
		List<String> after = c.subList(Math.max(0, c.indexOf("hb")), c.size());
		int qg = after.indexOf("qg");
		return c.contains("hb") && qg > 0 && after.subList(qg, after.size()).contains("cl");
	}

	private boolean loggedIn(GatewayStandIn g) {
		return Integer.valueOf(4).equals(Global.statusMap.get(g.uid()));
	}

	private void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Robolectric's clock alone (replies on real threads wait). */
	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the app (real time and Robolectric's clock together) until done, for at most 20 s. */
	private boolean waitFor(BooleanSupplier done) {
		return phone.until(done, 20000);
	}

	/** Runs the app with Robolectric's clock 2.5 times faster than real time until done. */
	private boolean until(BooleanSupplier done, long maxFakeMs) {
		for (long t = 0; t < maxFakeMs && !done.getAsBoolean(); t += 250) {
			idle(250);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return done.getAsBoolean();
	}
}
