package com.zenlavex.irhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.smartcontrol.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CrashReportHandler;
import standin.UpdateHandler;

/** The More page's screens (about and update, FAQ, user guide, guide), the update check at start, and the crash screen. */
public class MorePageTest extends AppTest {

	/**
	 * Static handler state would otherwise carry into the next test: a release left published
	 * would pop an update dialog at its start, and leftover reports would break the report count.
	 */
	@After
	public void putTheFirstReleaseBack() {
		UpdateHandler.reset();
		CrashReportHandler.clear();
	}

	@Test
	public void aboutShowsNameAndVersionAndUpdateNowDownloadsTheNewerApk() throws Exception {
		// Saving the download needs mounted external storage; the card-removed case is covered
		// separately and ends with the sd_unmount notification instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity about = openFromMore(R.id.more_about);
		assertTrue(about instanceof AboutActivity);
		assertEquals("Name: " + about.getString(R.string.app_name), text(about, R.id.app_name_tv));
		assertEquals("Version: 1.0", text(about, R.id.version_tv));

		// An apk for version 2 of 200000 bytes, newer than the 1.0 shown, so the check offers it;
		// its size becomes the progress bar's maximum in `updateNowDownloads`.
		byte[] apk = UpdateHandler.apk(2, 200_000);
		UpdateHandler.publish(2, "smartControl2", "Faster device search", apk);
		withText(about, R.string.checkUpdate).performClick();
		AlertDialog dialog = waitForDialog();
		assertEquals(about.getString(R.string.version_update), shadowOf(dialog).getTitle().toString());
		assertEquals("Faster device search", shadowOf(dialog).getMessage().toString());

		updateNowDownloads(dialog, "smartControl2.apk", apk);
	}

	@Test
	public void aboutWithTheSameVersionSaysNoUpdateIsNeeded() {
		Activity about = openFromMore(R.id.more_about);
		// Clears dialogs left from earlier steps, so the `assertNull` below only fails on a dialog
		// opened by this check.
		ShadowAlertDialog.reset();
		withText(about, R.string.checkUpdate).performClick();
		// within 5 s real time, so before the screen's 10 s timeout (which says the same) on the slower fake clock
		waitFor(() -> ShadowToast.getLatestToast() != null
				&& about.getString(R.string.notNeedUpdate).equals(Phone.toast()), 5000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateCheckAtStartOffersTheNewerVersion() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] apk = UpdateHandler.apk(3, 50_000);
		UpdateHandler.publish(3, "smartControl3", "Scenes run faster", apk);
		MainFragment main = start();
		AlertDialog dialog = waitForDialog();
		assertEquals("Scenes run faster", shadowOf(dialog).getMessage().toString());
		// The update offer is a dialog over the main screen, not an activity, so the main screen
		// stays on top.
		assertTrue(main == phone.top());

		updateNowDownloads(dialog, "smartControl3.apk", apk);
	}

	@Test
	public void updateNowWithoutTheApkOrAnSdCardEndsWithTheirNotification() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A null apk makes the download fail, which the app reports by titling notification 0 with
		// wiwo_download_fail.
		UpdateHandler.publish(4, "smartControl4", "Withdrawn", null);
		start();
		waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Notification failed = waitForNotification(R.string.wiwo_download_fail);
		assertNotNull(failed);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without the reset, `waitForDialog` could return the first phase's dialog instead of
		// waiting for the new start's one.
		ShadowAlertDialog.reset();
		UpdateHandler.publish(5, "smartControl5", "No card", UpdateHandler.apk(5, 1000));
		start();
		waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Notification noCard = waitForNotification(R.string.sd_unmount_title);
		assertEquals(phone.app.getString(R.string.sd_unmount_tip),
				noCard.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void faqAndUserGuideShowTheirPagesFromTheAssets() throws Exception {
		MainFragment main = start();
		Activity faq = openFromMore(main, R.id.more_faq);
		assertTrue(faq instanceof FAQActivity);
		WebView faqView = (WebView) faq.findViewById(R.id.faq_wv);
		assertTrue(faqView.isShown());
		assertEquals("file:///android_asset/faq.html", shadowOf(faqView).getLastLoadedUrl());
		assertTrue(asset(faq, "faq.html").contains("<h2>Frequently asked questions</h2>"));
		faq.finish();
		phone.run(300);

		Activity guide = openFromMore(main, R.id.more_userindex);
		assertTrue(guide instanceof UserGuideActivity);
		WebView guideView = (WebView) guide.findViewById(R.id.userGuide_wv);
		assertTrue(guideView.isShown());
		assertEquals("file:///android_asset/guide.html", shadowOf(guideView).getLastLoadedUrl());
		assertTrue(asset(guide, "guide.html").contains("<h2>User guide</h2>"));
	}

	@Test
	public void guideShowsTheThreeGuidePagesAgain() {
		// `guide_ll` is the More page row that opens the first-start guide again.
		Activity guide = openFromMore(R.id.guide_ll);
		assertTrue(guide instanceof GuideActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp);
		assertTrue(pager.isShown());
		assertEquals(3, pager.getAdapter().getCount());
		// Page index 2 is the last of the three, the only one where the enter button is expected
		// to be shown.
		pager.setCurrentItem(2);
		phone.run(300);
		View enter = guide.findViewById(R.id.enter_btn);
		assertTrue(enter.isShown());
		enter.performClick();
		waitFor(() -> phone.top() instanceof MainFragment, 10000);
	}

	@Test
	public void crashOpensTheCrashScreenAndRestartSendsTheReport() throws Exception {
		start();
		// The previous manager is restored in `finally`, so the JVM can exit normally after the
		// test, even if an assertion fails.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new Phone.NoExit());
		try {
			Activity crash = crash("device list lost its adapter");
			restart(crash);
			List<CrashReportHandler.Report> reports = CrashReportHandler.reports();
			assertEquals(1, reports.size());
			assertEquals("WiWo", reports.get(0).appName);
			assertEquals("1.0", reports.get(0).version);
			assertTrue(reports.get(0).errorMessage.contains("IllegalStateException: device list lost its adapter"));
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void crashWithReportingOffRestartsWithoutSending() throws Exception {
		start();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new Phone.NoExit());
		try {
			Activity crash = crash("timer list out of range");
			// Tapping the view labelled with the report string before restarting must leave
			// nothing sent, as the empty check below asserts.
			withText(crash, R.string.report).performClick();
			restart(crash);
			assertTrue(CrashReportHandler.reports().isEmpty());
		} finally {
			System.setSecurityManager(before);
		}
	}

	// --- helpers ---

	/** Launches twice (past the first-start guide) and returns the main screen. */
	private MainFragment start() {
		phone.launch();
		phone.run(300);
		// Activities started by the first launch sit below index `since`, so a main screen left
		// from that launch cannot satisfy the wait for the second one.
		int since = phone.activities.size();
		phone.launch();
		return newMain(since);
	}

	/** The main screen once one started after the first `since` activities is shown. */
	private MainFragment newMain(int since) {
		waitFor(() -> phone.top() instanceof MainFragment && indexOf(phone.top()) >= since, 10000);
		return (MainFragment) phone.top();
	}

	private int indexOf(Activity a) {
		for (int i = 0; i < phone.activities.size(); i++) {
			if (phone.activities.get(i).get() == a) {
				return i;
			}
		}
		// A finished activity whose controller is not in the list gives -1, which any `since` of 0
		// or more still accepts.
		return -1;
	}

	/** From the main screen's side menu to the More page, then taps its row. */
	private Activity openFromMore(int row) {
		return openFromMore(start(), row);
	}

	private Activity openFromMore(MainFragment main, int row) {
		// The side menu is opened first so that the view tagged menu_more exists to be clicked.
		main.openleft(null);
		phone.run(300);
		main.getWindow().getDecorView().findViewWithTag("menu_more").performClick();
		waitFor(() -> main.findViewById(row) != null && main.findViewById(row).isShown(), 10000);
		main.findViewById(row).performClick();
		// The row's screen counts as opened once anything other than the main screen is on top.
		waitFor(() -> phone.top() != main, 10000);
		return phone.top();
	}

	/** An uncaught exception on an app thread, handled as the runtime does; returns the screen it opens. */
	private Activity crash(String message) throws Exception {
		// The exception is thrown on a separate thread, so it reaches the app's uncaught-exception
		// handler instead of failing the test; `join` lets that handler finish before the wait for
		// the crash screen.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException(message);
		}, "worker");
		worker.start();
		worker.join();
		waitFor(() -> phone.top() instanceof CrashActivity, 10000);
		Activity crash = phone.top();
		assertTrue(crash instanceof CrashActivity);
		assertTrue(crash.getIntent().getStringExtra("error").contains("IllegalStateException: " + message));
		assertTrue((crash.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return crash;
	}

	/**
	 * Taps restart; the app ends itself (System.exit, stopped by NoExit) after it asks for its
	 * launcher, which opens a new main screen.
	 */
	private void restart(Activity crash) {
		// The launcher intent is read from the crash screen after the exit, so it must be the next
		// activity that screen started.
		exits(crash);
		Intent launcher = shadowOf(crash).peekNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launcher.getAction());
		assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER));
		// The restarted main screen must come after the crash screen in the started list, not be
		// the main screen from before the crash.
		newMain(indexOf(crash) + 1);
	}

	private void exits(Activity crash) {
		try {
			// Restart either exits inside the click, when no report is to be sent, or after the
			// report's post completes during later `run` calls.
			withText(crash, R.string.restart).performClick();
		} catch (RuntimeException onClick) {
			// without a report the app ends itself within the click
			assertTrue(isExit(onClick));
			assertTrue(crash.isFinishing());
			return;
		}
		// the first post also loads the HTTP client's trust store: slow on a busy machine
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			try {
				phone.run(100);
			} catch (RuntimeException exit) {
				assertTrue(isExit(exit));
				assertTrue(crash.isFinishing());
				return;
			}
		}
		fail("the app did not end itself");
	}

	private static boolean isExit(Throwable t) {
		// The exit's `SecurityException` may arrive wrapped by the code that ran the click or the
		// message, so the whole cause chain is searched for NoExit's "exit " prefix.
		for (; t != null; t = t.getCause()) {
			if (t instanceof SecurityException && String.valueOf(t.getMessage()).startsWith("exit ")) {
				return true;
			}
		}
		return false;
	}

	private void updateNowDownloads(AlertDialog dialog, String file, byte[] apk) throws Exception {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Notification 0 passes through several titles while downloading, so the wait is for the
		// success title, not just for any notification.
		Notification done = waitForNotification(R.string.wiwo_download_success);
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File saved = new File(install.getData().getPath());
		assertEquals(file, saved.getName());
		// The saved file must match the published apk byte for byte and be named after the
		// published name with .apk added.
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// the download's progress, in the notification's own view
		View progress = done.contentView.apply(phone.app, null);
		assertEquals(phone.app.getString(R.string.wiwo_on_downloading), text(progress, R.id.title));
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.progressBar);
		assertEquals(apk.length, bar.getMax());
		// Progress above half the length, e.g. more than 100000 of 200000 bytes, shows that the
		// bar was updated during the download and not only set at its start.
		assertTrue(bar.getProgress() > apk.length / 2);
	}

	private AlertDialog waitForDialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The notification with id 0 once its title is the given string. */
	private Notification waitForNotification(int title) {
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		String want = phone.app.getString(title);
		waitFor(() -> {
			// The same id 0 is used for the progress, success, failure and no-card notifications,
			// so only the title tells which state was reached.
			Notification n = shadowOf(nm).getNotification(0);
			return n != null && want.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		}, 15000);
		return shadowOf(nm).getNotification(0);
	}

	private void waitFor(BooleanSupplier done, long ms) {
		assertTrue("timed out", phone.until(done, ms));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String asset(Context c, String name) throws Exception {
		try (InputStream in = c.getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The shown view whose text is the string resource. */
	private static View withText(Activity a, int string) {
		// The text is looked up only among shown views of the activity's decor view, so a hidden
		// view with the same text is never clicked.
		View v = Phone.withText(a.getWindow().getDecorView(), a.getString(string));
		assertNotNull(a.getString(string), v);
		return v;
	}
}
