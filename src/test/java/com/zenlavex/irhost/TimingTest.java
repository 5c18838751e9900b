/*
 * Tests timers, the socket countdown and the time zone by driving the app's screens against a
 * gateway object that keeps table 3 records and logs each command it receives. socketGateway
 * replaces the default gateway with a socket before started launches the app and lets its search
 * find it. socketMenu then opens the socket's device screen and one item of its right menu. The
 * static helpers (started, menu, spin, tap, await, back, waitFor) are also used by SceneTest. They
 * advance the app through phone.run and phone.until, and fail with the current toast and screen on
 * a timeout. Timer records are built and read as raw byte arrays at fixed offsets.
 */
package com.zenlavex.irhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.wheel.widget.WheelView;
import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.MyTimeZone;
import com.zenlavex.irhost.fragment.DeviceFragment;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.mina.NioReceiveThread;
import com.zenlavex.irhost.view.SwipeLayout;
import com.zenlavex.smartcontrol.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayStandIn;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Timers, the socket countdown and the time zone, from the app's screens against the gateway stand-in. */
public class TimingTest extends AppTest {

	@Rule
	public final Guard guard = new Guard();

	/**
	 * Each test starts with an empty database and no receivers of an earlier test's screens and
	 * controls (LocalBroadcastManager is a static singleton), and an uncaught exception (CrashHandler: System.exit)
	 * fails the test, printing its trace, instead of ending the JVM. After the test, the app's
	 * receive threads end (as on the app's exit): Phone destroys the running MinaService, whose
	 * onDestroy interrupts its NioReceiveThread, and the guard waits for each to end.
	 */
	static class Guard extends ExternalResource {
		/**
		 * The manager in place before the test, restored in after().
		 */
		private SecurityManager before;

		@Override
		@SuppressWarnings("removal")
		protected void before() throws Exception {
			// Clears the exit flag that after() sets, so each test starts with it off.
			IrHostApp.getInstance().setExitApp(false);
			before = System.getSecurityManager();
			// The replacement allows every permission check and only turns an exit into an
			// exception.
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(java.security.Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					// peekNextStartedActivity reads the last started screen's intent without
					// removing it, and its "error" extra, if any, is printed.
					android.content.Intent crash = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
					System.out.println("app crashed: " + (crash == null ? null : crash.getStringExtra("error")));
					// Throwing here stops System.exit, so a crash fails the test instead of ending
					// the JVM.
					throw new SecurityException("exit " + status);
				}
			});
		}

		@Override
		@SuppressWarnings("removal")
		protected void after() {
			// The exit flag is on only while the receive threads are interrupted and joined, and
			// is turned off again after.
			IrHostApp.getInstance().setExitApp(true);
			// Scans every live thread, since the test holds no reference to the receive threads.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof NioReceiveThread) {
					t.interrupt();
					try {
						// Each thread gets up to 1 s; one that has not ended by then is left
						// running.
						t.join(1000);
					} catch (InterruptedException e) {
						// Restores the interrupt status, which join cleared when it threw.
						Thread.currentThread().interrupt();
					}
				}
			}
			IrHostApp.getInstance().setExitApp(false);
			// Puts back the earlier manager, which may be null.
			System.setSecurityManager(before);
		}
	}

	/**
	 * Identifier that socketGateway gives the gateway object so the app sees a socket.
	 */
	private static final String SOCKET = "ACCF23000009202020202020";

	@Test
	public void timerAddedFromTheDeviceMenuIsSentToTheGatewayAndListed() throws Exception {
		socketGateway();
		started(phone);
		Activity timings = socketMenu("device_timing");
		assertTrue(timings instanceof TimingActivity);
		tap(timings, R.string.add);
		AddTimingActivity add = await(phone, AddTimingActivity.class);
		// Each spin fails unless the wheel settles on the value asked for.
		spin(phone, add, R.id.wheel_hour, 7);
		spin(phone, add, R.id.wheel_minute, 30);
		spin(phone, add, R.id.wheel_second, 15);
		tap(add, R.string.repeat);
		WeekActivity week = await(phone, WeekActivity.class);
		ListView days = (ListView) week.findViewById(R.id.listview);
		// Rows 1 and 3 of the week list; the repeat field then reads Mon Wed.
		days.performItemClick(null, 1, 1);
		days.performItemClick(null, 3, 3);
		tap(week, R.string.confirm);
		back(phone, add);
		assertEquals("Mon Wed", ((TextView) add.findViewById(R.id.timing_repeat)).getText().toString());
		// Sets the timer's action; the record's value byte then reads 1.
		add.findViewById(R.id.timing_socketaction_bt).performClick();
		tap(add, R.string.save);
		waitFor(phone, () -> add.getString(R.string.addTimingSuccess).equals(Phone.toast()), 10000);
		// Timers are kept in table 3, and one add makes one record.
		List<byte[]> records = gateway.records(3);
		assertEquals(1, records.size());
		byte[] r = records.get(0);
		// Week byte 10 is binary 1010, bits 1 and 3, matching the rows 1 and 3 chosen.
		assertEquals("value, hour, minute, second, week", "1 7 30 15 10", r[20] + " " + r[26] + " " + r[27] + " " + r[28] + " " + r[29]);
		back(phone, timings);
		assertEquals("[07:30:15, Mon Wed, On]", rows(timings).toString());
	}

	@Test
	public void aOneOffTimerLaterTodayIsForTodayAndOneEarlierTodayForTomorrow() throws Exception {
		// Etc/GMT names carry the opposite sign. At 09 UTC the offset 3 gives Etc/GMT-3, which is
		// UTC+3 and noon locally; at 22 UTC the offset -10 gives Etc/GMT+10, noon too. Whole hours
		// leave the local time between 12:00 and 12:59.
		int offset = 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour(); // a zone where it is about noon now
		TimeZone.setDefault(TimeZone.getTimeZone(offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
		// Taken after the zone change, so today is the local date the app also uses.
		LocalDate today = LocalDate.now();
		socketGateway();
		started(phone);
		Activity timings = socketMenu("device_timing");
		// 14:00 is later than the local time, and 10:00 is earlier.
		for (int hour : new int[] { 14, 10 }) {
			tap(timings, R.string.add);
			AddTimingActivity add = await(phone, AddTimingActivity.class);
			spin(phone, add, R.id.wheel_hour, hour);
			add.findViewById(R.id.timing_socketaction_bt).performClick();
			tap(add, R.string.save);
			waitFor(phone, () -> add.getString(R.string.addTimingSuccess).equals(Phone.toast()), 10000);
			back(phone, timings);
			// Clears the first success toast so the second waitFor cannot match it.
			ShadowToast.reset();
		}
		List<String> dates = new ArrayList<>();
		for (byte[] r : gateway.records(3)) {
			// The year is two bytes, low byte first, and masking with 0xFF keeps a byte such as
			// 0xEE from reading as negative; 2030 is stored as 0xEE and 0x07.
			dates.add(r[26] + " " + LocalDate.of((r[22] & 0xFF) | (r[23] & 0xFF) << 8, r[24], r[25]));
		}
		assertEquals("[14 " + today + ", 10 " + today.plusDays(1) + "]", dates.toString());
	}

	@Test
	public void timerEditedAndDeletedFromItsRow() throws Exception {
		socketGateway();
		// Stored before the app starts, so the timer list shows it on opening.
		gateway.putRecord(3, socketTiming(1, 6, 0));
		started(phone);
		Activity timings = socketMenu("device_timing");
		assertEquals("[06:00:00, Once, On]", rows(timings).toString());
		AddTimingActivity edit = openRow(timings);
		// Any command from here on would come from the unchanged save.
		gateway.clear();
		tap(edit, R.string.save);
		phone.run(300);
		// A save with nothing changed is refused with a toast and sends nothing.
		assertEquals(edit.getString(R.string.timingInfoNotChange_error), Phone.toast());
		assertTrue(gateway.commands().isEmpty());
		spin(phone, edit, R.id.wheel_minute, 45);
		tap(edit, R.string.save);
		waitFor(phone, () -> edit.getString(R.string.modifyTimingSuccess).equals(Phone.toast()), 10000);
		// Byte 27 holds the minute, as socketTiming lays the record out.
		assertEquals(45, gateway.records(3).get(0)[27]);
		back(phone, timings);
		assertEquals("[06:45:00, Once, On]", rows(timings).toString());
		AddTimingActivity delete = openRow(timings);
		tap(delete, R.string.delete);
		phone.run(200);
		// The popup's yes view confirms the delete.
		shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.yes_tv).performClick();
		waitFor(phone, () -> delete.getString(R.string.deleteTimingSuccess).equals(Phone.toast()), 10000);
		assertTrue(gateway.records(3).isEmpty());
		back(phone, timings);
		assertEquals("[]", rows(timings).toString());
	}

	@Test
	public void gatewayTableDisagreements_numberTakenRereadsAndRetries_editOfAGoneTimerDropsIt() throws Exception {
		socketGateway();
		started(phone);
		Activity timings = socketMenu("device_timing");
		// Added after the list was read, so the app's copy lacks this timer number.
		gateway.putRecord(3, socketTiming(1, 6, 0)); // set meanwhile by another phone
		gateway.clear();
		tap(timings, R.string.add);
		AddTimingActivity add = await(phone, AddTimingActivity.class);
		tap(add, R.string.save);
		waitFor(phone, () -> add.getString(R.string.addTimingSuccess).equals(Phone.toast()), 15000);
		// The first tm, a reread of table 3 (rt), then tm again.
		assertEquals("[tm, rt, tm]", gateway.commands().toString());
		assertEquals(2, gateway.records(3).size());
		// This test expects 2 at byte 27 of the resent frame, one past the number 1 already
		// stored.
		assertEquals(2, gateway.last("tm")[27]);
		back(phone, timings);
		// Both the other phone's timer and the new one are listed.
		assertEquals(2, count(timings));
		AddTimingActivity edit = openRow(timings);
		spin(phone, edit, R.id.wheel_minute, 10);
		// The next tm is answered with 250, and the app reports the timer as gone.
		gateway.failNext("tm", 250); // deleted on the gateway meanwhile
		tap(edit, R.string.save);
		waitFor(phone, () -> edit.getString(R.string.editTimingNull_error).equals(Phone.toast()), 10000);
		back(phone, timings);
		// The gone timer is dropped from the list, leaving one.
		assertEquals(1, count(timings));
	}

	@Test
	public void theTenthTimerIsTheLastAllowed() throws Exception {
		socketGateway();
		// Nine one-off timers numbered 1 to 9, at hours 1 to 9.
		for (int no = 1; no <= 9; no++) {
			gateway.putRecord(3, socketTiming(no, no, 0));
		}
		started(phone);
		Activity timings = socketMenu("device_timing");
		assertEquals(9, count(timings));
		tap(timings, R.string.add);
		AddTimingActivity add = await(phone, AddTimingActivity.class);
		tap(add, R.string.save);
		waitFor(phone, () -> add.getString(R.string.addTimingSuccess).equals(Phone.toast()), 10000);
		back(phone, timings);
		assertEquals(10, count(timings));
		tap(timings, R.string.add);
		// The eleventh add is refused with the timingMax toast instead of opening the editor.
		waitFor(phone, () -> timings.getString(R.string.timingMax).equals(Phone.toast()), 15000);
		// Still on the timer list, and table 3 still holds ten records.
		assertTrue(phone.run(500) == timings);
		assertEquals(10, gateway.records(3).size());
	}

	@Test
	public void countdownSetQueriedAndCancelledShowsTheTimeLeft() throws Exception {
		socketGateway();
		started(phone);
		Activity timer = socketMenu("device_timer");
		assertTrue(timer instanceof TimerActivity);
		// Lets the screen finish its first exchange with the gateway before its buttons are
		// pressed.
		phone.run(1000);
		timer.findViewById(R.id.trigger_create).performClick();
		timer.findViewById(R.id.timer_action_bt).performClick();
		// 1 minute and 30 seconds, 90 s in all.
		spin(phone, timer, R.id.wheel_minute, 1);
		spin(phone, timer, R.id.wheel_second, 30);
		timer.findViewById(R.id.timer_start).performClick();
		waitFor(phone, () -> timer.getString(R.string.successfullySet).equals(Phone.toast()), 15000);
		assertEquals(1, gateway.countdownCommand());
		// Above 80 s: the 90 s set, less a margin for the time spent sending.
		assertTrue(gateway.countdownSeconds() > 80);
		phone.run(2500);
		// After 2.5 s more, about 1:27 is left; 20 to 29 seconds allows for the steps before.
		assertLeft(timer, 1, 20, 29);
		assertEquals(View.VISIBLE, timer.findViewById(R.id.timer_cancel).getVisibility());
		timer.finish();
		Activity device = await(phone, DeviceFragment.class);
		device.getWindow().getDecorView().findViewWithTag("device_timer").performClick();
		Activity again = await(phone, TimerActivity.class);
		phone.run(1500);
		// The reopened screen queries the countdown with cd.
		assertEquals("cd", gateway.commands().get(gateway.commands().size() - 1));
		// About 1:24 is left by now; the range allows for the time spent reopening.
		assertLeft(again, 1, 15, 28);
		again.findViewById(R.id.timer_cancel).performClick();
		waitFor(phone, () -> again.getString(R.string.cancleCountdownSuccess).equals(Phone.toast()), 15000);
		// The cancel reaches the gateway as command 255, where setting sent 1.
		assertEquals(255, gateway.countdownCommand());
		phone.run(300);
		assertEquals(View.VISIBLE, again.findViewById(R.id.timer_start).getVisibility());
	}

	/** The wheels show 0 hours, these minutes and seconds between min and max. */
	private static void assertLeft(Activity timer, int minutes, int min, int max) {
		assertEquals(0, ((WheelView) timer.findViewById(R.id.wheel_hour)).getSelectedItemPosition());
		assertEquals(minutes, ((WheelView) timer.findViewById(R.id.wheel_minute)).getSelectedItemPosition());
		// The seconds come from the wheel's selected position.
		int seconds = ((WheelView) timer.findViewById(R.id.wheel_second)).getSelectedItemPosition();
		assertTrue(seconds + " seconds left", seconds >= min && seconds <= max);
	}

	@Test
	public void timeZoneConfirmWritesTheZoneToEachGatewayThenSetsItsClock() {
		MainFragment main = started(phone);
		menu(phone, main, "menu_more");
		main.findViewById(R.id.more_timezone).performClick();
		Activity tz = await(phone, TimeZoneActivity.class);
		ListView list = (ListView) tz.findViewById(R.id.timezoneList_lv);
		// The time zone list offers ten zones.
		assertEquals(10, list.getAdapter().getCount());
		int tokyo = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Asia/Tokyo".equals(((MyTimeZone) list.getAdapter().getItem(i)).getId())) {
				tokyo = i;
			}
		}
		// The Tokyo row is built from the adapter so its texts can be read, then clicked.
		View row = list.getAdapter().getView(tokyo, null, list);
		assertEquals("[Tokyo, GMT+09:00]", Phone.texts(row).toString());
		list.performItemClick(row, tokyo, tokyo);
		gateway.clear();
		tap(tz, R.string.confirm);
		waitFor(phone, () -> tz.getString(R.string.timeZone_synchronization_completed).equals(Phone.toast()), 15000);
		// Zone 9 matches the GMT+09:00 row chosen.
		assertEquals(9, gateway.timeZone());
		assertEquals(1, gateway.dst());
		List<String> sent = gateway.commands();
		// A tm must come before the last cs: the zone is written before the clock is set.
		assertTrue(sent.toString(), sent.indexOf("tm") >= 0 && sent.lastIndexOf("cs") > sent.indexOf("tm"));
	}

	/** The gateway is a socket (its own timers and countdown). */
	private void socketGateway() throws IOException {
		// The default gateway stops before the socket one starts, and callers call started
		// afterwards so the search finds it.
		gateway.stop();
		gateway = new GatewayStandIn(SOCKET, "SOC001", GatewayStandIn.DEFAULT_LOCAL_PASSWORD,
				GatewayStandIn.DEFAULT_REMOTE_PASSWORD, "Plug");
		gateway.start();
	}

	/** Taps the socket's row in the device list, then the item of its device screen's right menu. */
	private Activity socketMenu(String tag) {
		Activity main = phone.top();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
		// The socket is the first row, a SwipeLayout; a down and up 100 ms apart near its corner
		// tap it.
		View row = list.getChildAt(0);
		assertTrue(row instanceof SwipeLayout);
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
		Activity device = await(phone, DeviceFragment.class);
		((DeviceFragment) device).openright(null);
		phone.run(300);
		device.getWindow().getDecorView().findViewWithTag(tag).performClick();
		// Returns the screen in front after the item's screen has had time to open.
		return phone.run(500);
	}

	/** Drags a wheel until the item to is in its middle, and lets go without a fling. */
	static void spin(Phone phone, Activity a, int id, int to) {
		WheelView w = (WheelView) a.findViewById(id);
		float x = w.getWidth() / 2f, y = w.getHeight() / 2f;
		// Items to move times the height of one item. For example, from 0 to 7 with 40-pixel items
		// the drag is 280 pixels, and moving the finger up by that brings item 7 to the middle.
		float dy = (to - w.getSelectedItemPosition()) * w.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two moves to the same point, 500 ms apart, leave no speed at release, so the wheel does
		// not fling past the target.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y - dy, 0));
		phone.run(100);
		// Fails if the wheel settled anywhere else.
		assertEquals(to, w.getSelectedItemPosition());
	}

	/** The texts of the timer rows. */
	private static List<String> rows(Activity timings) {
		// Every text in the list's rows, gathered into one list.
		return Phone.texts(timings.findViewById(R.id.device_timing_lv));
	}

	private static int count(Activity timings) {
		return ((ListView) timings.findViewById(R.id.device_timing_lv)).getAdapter().getCount();
	}

	/**
	 * The screen in front has closed and a is in front again: Android pauses a screen that another
	 * covers and resumes it when that one finishes, which Phone leaves out.
	 */
	static void back(Phone phone, Activity a) {
		// Lets the closing screen finish before waiting for a to be in front.
		phone.run(300);
		waitFor(phone, () -> phone.top() == a, 15000);
		for (org.robolectric.android.controller.ActivityController<?> c : phone.activities) {
			if (c.get() == a) {
				// Replays on a's controller the pause and resume that a device gives a screen when
				// the one covering it closes.
				c.pause().resume();
			}
		}
		phone.run(500);
	}

	/** Taps the first timer row: its editor opens. */
	private AddTimingActivity openRow(Activity timings) {
		// Only the first visible row; the tests open the row at the top.
		View row = ((ListView) timings.findViewById(R.id.device_timing_lv)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
		return await(phone, AddTimingActivity.class);
	}

	/** A socket's own timer as table 3 keeps it (core.TableManager): on at hour:minute, once. */
	private static byte[] socketTiming(int no, int hour, int minute) {
		byte[] r = new byte[30];
		r[0] = 28;
		r[2] = (byte) no;
		// The action value, which the first test reads back at byte 20.
		r[20] = 1;
		// 2030 with the low byte first; with month and day 1 the date is 1 January 2030.
		r[22] = (byte) (2030 & 0xFF);
		r[23] = (byte) (2030 >> 8);
		r[24] = 1;
		r[25] = 1;
		// Seconds (byte 28) and week (byte 29) stay 0, and the list shows such a timer as Once.
		r[26] = (byte) hour;
		r[27] = (byte) minute;
		return r;
	}

	/**
	 * The app's database helper is a static singleton that would keep the previous test's database
	 * open: each test starts with the new, empty one.
	 */
	@Test
	public void timeZoneWithoutGatewaysSaysSo() {
		// No search is started, so no gateway is stored for the time zone screen to write to.
		phone.launch();
		phone.run(300);
		phone.launch();
		MainFragment main = await(phone, MainFragment.class);
		menu(phone, main, "menu_more");
		main.findViewById(R.id.more_timezone).performClick();
		Activity tz = await(phone, TimeZoneActivity.class);
		tap(tz, R.string.confirm);
		phone.run(300);
		assertEquals(tz.getString(R.string.no_socket_error), Phone.toast());
		// Neither the zone command nor the clock command went out.
		assertTrue(gateway.commands().stream().noneMatch(c -> c.equals("tm") || c.equals("cs")));
	}

	/** Launches the app past the guide and lets its search bring the gateway stand-in in. */
	static MainFragment started(Phone phone) {
		phone.launch();
		phone.run(300);
		// Two launches with a run between get past the first start's guide.
		phone.launch();
		MainFragment main = await(phone, MainFragment.class);
		// Starts the app's gateway search; its success toast gets up to 30 s.
		main.search((View) null);
		waitFor(phone, () -> main.getString(R.string.find_success).equals(Phone.toast()), 30000);
		return main;
	}

	static void menu(Phone phone, MainFragment main, String tag) {
		main.openleft(null);
		phone.run(300);
		main.getWindow().getDecorView().findViewWithTag(tag).performClick();
		phone.run(300);
	}

	/** Clicks the shown view with this text (or the clickable row holding it). */
	static void tap(Activity a, int text) {
		View v = Phone.withText(a.getWindow().getDecorView(), a.getString(text));
		assertTrue(a.getString(text) + " shown", v != null);
		// Climbs from the text view to its nearest clickable ancestor, stopping at the root.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Runs the app until a screen of this class is in front. */
	static <T> T await(Phone phone, Class<T> screen) {
		// Fails after 10 s if no screen of that class has come to the front.
		waitFor(phone, () -> screen.isInstance(phone.top()), 10000);
		return screen.cast(phone.top());
	}

	static void waitFor(Phone phone, BooleanSupplier done, long ms) {
		// until runs the app until done holds or ms pass, and returns whether it held.
		boolean held = phone.until(done, ms);
		assertTrue("timed out; toast " + Phone.toast() + ", screen " + phone.top(), held);
	}
}
