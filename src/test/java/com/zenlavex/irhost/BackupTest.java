package com.zenlavex.irhost;

import static com.zenlavex.irhost.AccountTest.PWD;
import static com.zenlavex.irhost.AccountTest.page;
import static com.zenlavex.irhost.AccountTest.nextToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Gateway;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.fragment.HomeFragment;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.util.MD5;
import com.zenlavex.smartcontrol.R;

import org.junit.Test;

import java.util.List;

import standin.GatewayStandIn;

/**
 * Backup to the server (BackUpActivity from the personal page) against the backup stand-in: the
 * setup (gateway, devices) goes up as JsonTool writes it, is listed, restored and deleted.
 */
public class BackupTest extends AppTest {

	@Test
	public void createdBackupIsListed() {
		BackUpActivity backup = openBackup("backup1");
		create(backup, "home one");
		assertEquals(List.of("home one"), rows(backup));
	}

	@Test
	public void restoreBringsTheBackedUpDevicesBack() {
		BackUpActivity backup = openBackup("backup2");
		create(backup, "before");
		// the setup changes after the backup
		DeviceDao devices = new DeviceDao(backup);
		devices.delDevice(GatewayStandIn.DEFAULT_UID, 1);
		devices.insDevice(device(2, "Kitchen TV"));

		ListView list = (ListView) backup.findViewById(R.id.recoveryList_lv);
		// Clicking the first row asks in a popup; yes starts the restore.
		list.performItemClick(list.getChildAt(0), 0, 0);
		phone.run(300);
		popupView().findViewById(R.id.yes_tv).performClick();
		// The restore ends by finishing the backup screen, and up to 25 s is allowed for it.
		MainFragment main = (MainFragment) runUntilFinished(backup, 25000);
		main.openleft(null);
		phone.run(300);
		// The device page is opened through the menu entry tagged "menu_device". Group 0 is
		// expanded so that its device names appear among the list's texts.
		main.getWindow().getDecorView().findViewWithTag("menu_device").performClick();
		phone.run(500);
		assertTrue(page(main) instanceof HomeFragment);
		((ExpandableListView) main.findViewById(R.id.expandableListView)).expandGroup(0);
		phone.run(300);
		List<String> shown = Phone.texts(main.findViewById(R.id.expandableListView));
		assertTrue(shown.toString(), shown.contains("Living TV"));
		assertFalse(shown.toString(), shown.contains("Kitchen TV"));
	}

	@Test
	public void deletedBackupLeavesTheList() {
		BackUpActivity backup = openBackup("backup3");
		create(backup, "first");
		create(backup, "second");
		View row = ((ListView) backup.findViewById(R.id.recoveryList_lv)).getChildAt(0);
		// The row's delete button is reached by a left swipe, and the app is given 700 ms before
		// the button is clicked.
		swipeLeft(row);
		phone.run(700);
		row.findViewById(R.id.recovery_delete).performClick();
		phone.run(300);
		assertEquals(backup.getString(R.string.backup_delete_success), nextToast(phone, () -> popupView().findViewById(R.id.yes_tv).performClick()));
		// The first row is removed, leaving "second". Reopening the screen reloads the list from
		// the server, which proves the delete reached it.
		assertEquals(List.of("second"), rows(backup));
		backup.finish();
		assertEquals(List.of("second"), rows(openBackupAgain()));
	}

	@Test
	public void sixthBackupIsRefused() {
		BackUpActivity backup = openBackup("backup4");
		for (int i = 1; i <= 5; i++) {
			create(backup, "set " + i);
		}
		assertEquals(5, rows(backup).size());
		// Five backups fill the list; a sixth gets backup_max_error formatted with 5, and the
		// count stays at 5.
		assertEquals(backup.getString(R.string.backup_max_error, 5), nextToast(phone, () -> create(backup, "set 6")));
		assertEquals(5, rows(backup).size());
	}

	// ---- helpers ----

	private MainFragment main;

	/** A gateway with one device in the app's database, the user logged in, the personal page's backup entry. */
	private BackUpActivity openBackup(String user) {
		// The account holds the newer hash of PWD, so the login below succeeds.
		cloud.addAccount(user, MD5.md5(PWD), false);
		main = AccountTest.start(phone);
		Gateway g = new Gateway();
		g.setUid(GatewayStandIn.DEFAULT_UID);
		g.setLocalPassword(gateway.localPasswordHex());
		g.setRemotePassword(GatewayStandIn.DEFAULT_REMOTE_PASSWORD);
		g.setModel(GatewayStandIn.DEFAULT_MODEL);
		g.setName(GatewayStandIn.DEFAULT_NAME);
		g.setUdpIp(GatewayStandIn.HOST);
		g.setGatewayIndex(1);
		new GatewayDao(main).insGateway(g);
		new DeviceDao(main).insDevice(device(1, "Living TV"));
		AccountTest.login(phone, main, user, PWD, false);
		return openBackupAgain();
	}

	private BackUpActivity openBackupAgain() {
		page(main).getView().findViewById(R.id.bk_tv).performClick();
		Activity a = phone.run(300);
		assertTrue(a instanceof BackUpActivity);
		// the list arrives from the server
		assertTrue(phone.until(() -> ((ListView) a.findViewById(R.id.recoveryList_lv)).getAdapter() != null, 10000));
		return (BackUpActivity) a;
	}

	private static Device device(int index, String name) {
		Device d = new Device();
		d.setUid(GatewayStandIn.DEFAULT_UID);
		d.setDeviceIndex(index);
		d.setDeviceType(6);
		d.setName(name);
		d.setModel(GatewayStandIn.DEFAULT_MODEL);
		return d;
	}

	/** The title bar's add button, a name in the popup, yes. */
	private void create(BackUpActivity backup, String name) {
		AccountTest.click(backup, R.string.add);
		phone.run(300);
		View popup = popupView();
		((EditText) popup.findViewById(R.id.backupName_et)).setText(name);
		// The window is taken before yes is clicked, so the wait watches this popup rather than
		// whichever popup is latest afterwards.
		PopupWindow window = shadowOf(phone.app).getLatestPopupWindow();
		popup.findViewById(R.id.yes_tv).performClick();
		// the popup closes when the server's answer arrives
		phone.until(() -> !window.isShowing(), 10000);
	}

	private View popupView() {
		PopupWindow p = shadowOf(phone.app).getLatestPopupWindow();
		// The latest popup must exist and be showing.
		assertTrue(p != null && p.isShowing());
		return p.getContentView();
	}

	/** The names the backup list shows. */
	private static List<String> rows(BackUpActivity backup) {
		return Phone.texts(backup.findViewById(R.id.recoveryList_lv));
	}

	private static void swipeLeft(View row) {
		// Sends down at x 200, then a move and an up at x 150 within 100 ms: a 50-pixel drag to
		// the left along y 10.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 10, 0));
	}

	private Activity runUntilFinished(Activity a, long ms) {
		// Runs the app in 200 ms steps until the activity is finishing or ms have passed, asserts
		// that it finished, and returns the activity in front after 300 ms more.
		long end = System.currentTimeMillis() + ms;
		while (!a.isFinishing() && System.currentTimeMillis() < end) {
			phone.run(200);
		}
		assertTrue("finished", a.isFinishing());
		return phone.run(300);
	}
}
