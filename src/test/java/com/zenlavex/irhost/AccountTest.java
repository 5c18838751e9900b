package com.zenlavex.irhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlavex.irhost.fragment.LoginFragment;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.fragment.PersonalFragment;
import com.zenlavex.irhost.util.MD5;
import com.zenlavex.irhost.util.UserTool;
import com.zenlavex.smartcontrol.R;

import org.junit.Test;

import org.robolectric.shadows.ShadowToast;

import standin.Frames;

/** The account jobs from the side menu's personal page, against the cloud stand-in (ul, ur, up). */
public class AccountTest extends AppTest {

	/** A password whose two hashes differ (a digest byte below 0x10), so the app's first ul (older hash) fails. */
	static final String PWD = "secret3";

	@Test
	public void registerSendsUrAndGivesTheNameToTheLoginPage() {
		MainFragment main = start(phone);
		LoginFragment login = (LoginFragment) personal(phone, main);
		// On the login page, register_tv opens the register screen, and run(300) returns whatever
		// activity is then in front.
		login.getView().findViewById(R.id.register_tv).performClick();
		Activity reg = phone.run(300);
		assertTrue(reg instanceof RegisterActivity);
		fill(reg, "newuser1", PWD, PWD);
		type(reg, R.id.email_et, "new@example.com");
		type(reg, R.id.phone_et, "5550100");
		assertEquals(text(R.string.register_success), nextToast(phone, () -> click(reg, R.string.register)));
		assertTrue(reg.isFinishing());
		// The cloud keeps the newer hash (MD5.md5) for the new account.
		assertEquals(MD5.md5(PWD), cloud.md5("newuser1"));
		// the system hands the finished screen's result back to the page that asked for it
		shadowOf(main).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		// After the result is delivered, the app needs time to pass the registered name to the
		// login page, which is still the page under the menu.
		phone.run(300);
		assertEquals("newuser1", ((EditText) page(main).getView().findViewById(R.id.name_et)).getText().toString());
	}

	@Test
	public void registerRefusesATakenNameDifferingPasswordsAndReportsATimeout() {
		// The name already exists in the cloud with another password's hash, so the app's ur for
		// it is refused.
		cloud.addAccount("taken01", MD5.md5("other11"), false);
		MainFragment main = start(phone);
		personal(phone, main).getView().findViewById(R.id.register_tv).performClick();
		Activity reg = phone.run(300);
		fill(reg, "taken01", PWD, PWD);
		assertEquals(text(R.string.register_userName_exits), nextToast(phone, () -> click(reg, R.string.register)));
		// A refused registration keeps the screen open, and the cloud keeps the old hash.
		assertFalse(reg.isFinishing());
		assertEquals(MD5.md5("other11"), cloud.md5("taken01"));

		// Clearing the recorded commands lets the next check prove that differing passwords are
		// caught in the app before any ur goes out.
		cloud.clear();
		fill(reg, "other01", PWD, "secret4");
		assertEquals(text(R.string.register_pwd_notSame_error), nextToast(phone, () -> click(reg, R.string.register)));
		assertFalse(cloud.commands().contains("ur"));

		// A silent cloud never answers, so the app's wait runs out and it shows the timeout toast;
		// nextToast waits up to 15 s for it.
		cloud.setSilent(true);
		fill(reg, "other01", PWD, PWD);
		assertEquals(text(R.string.timeout), nextToast(phone, () -> click(reg, R.string.register)));
	}

	@Test
	public void loginShowsThePersonalPageAndAutoLoginLogsInOnTheNextVisit() {
		cloud.addAccount("walker1", MD5.md5(PWD), false);
		MainFragment main = start(phone);
		// auto true leaves the auto-login box ticked before logging in.
		login(phone, main, "walker1", PWD, true);
		assertTrue(page(main) instanceof PersonalFragment);
		assertEquals("walker1", ((TextView) page(main).getView().findViewById(R.id.personal_username)).getText().toString());
		// The ul frame carries the newer hash: the 32 characters from offset 38 of the last ul
		// equal MD5.md5(PWD).
		assertEquals(MD5.md5(PWD), Frames.text(cloud.last("ul"), 38, 32));

		// next visit: the app was left (its service ends, which logs the user out) and started again
		phone.stop();
		// Clears the recorded commands, so the check at the end sees only a ul sent by the new
		// launch.
		cloud.clear();
		phone.launch();
		main = mainScreen(phone);
		Fragment shown = personal(phone, main);
		// With auto-login on, the menu shows the personal page straight away, and the login itself
		// follows within 10 s.
		assertTrue(shown instanceof PersonalFragment);
		assertTrue(phone.until(() -> UserTool.isLogined(phone.app), 10000));
		assertTrue(cloud.commands().contains("ul"));
	}

	@Test
	public void loginSaysAWrongPasswordAndATimeout() {
		cloud.addAccount("walker2", MD5.md5(PWD), false);
		MainFragment main = start(phone);
		// A wrong password gives login_error, and a silent cloud gives the timeout toast; in both
		// cases the login page stays.
		assertEquals(text(R.string.login_error), login(phone, main, "walker2", "wrong12", false));
		assertTrue(page(main) instanceof LoginFragment);

		cloud.setSilent(true);
		assertEquals(text(R.string.timeout), login(phone, main, "walker2", PWD, false));
		assertTrue(page(main) instanceof LoginFragment);
	}

	@Test
	public void loginMigratesTheOlderHash() throws Exception {
		// The cloud holds only the older hash (MD5.getMD5) for this account. Because PWD's two
		// hashes differ, reaching the personal page and then seeing an up that stores MD5.md5(PWD)
		// shows that the app logged in with the older hash and moved the account to the newer one.
		cloud.addAccount("walker3", MD5.getMD5(PWD), true);
		MainFragment main = start(phone);
		login(phone, main, "walker3", PWD, false);
		assertTrue(page(main) instanceof PersonalFragment);
		assertTrue(cloud.commands().contains("up"));
		assertEquals(MD5.md5(PWD), cloud.md5("walker3"));
	}

	@Test
	public void logoutReturnsToTheLoginPageWithAutoLoginOff() {
		cloud.addAccount("walker4", MD5.md5(PWD), false);
		MainFragment main = start(phone);
		assertEquals(text(R.string.login_success), login(phone, main, "walker4", PWD, true));
		page(main).getView().findViewById(R.id.personal_logout).performClick();
		phone.run(300);
		View login = page(main).getView();
		assertTrue(page(main) instanceof LoginFragment);
		// Logging out unticks auto-login but keeps remember-me, so the name and password stay
		// filled in.
		assertFalse(((CheckBox) login.findViewById(R.id.auto_login_cb)).isChecked());
		assertTrue(((CheckBox) login.findViewById(R.id.remember_me_cb)).isChecked());
		assertEquals("walker4", ((EditText) login.findViewById(R.id.name_et)).getText().toString());
		assertEquals(PWD, ((EditText) login.findViewById(R.id.pwd_et)).getText().toString());
		// Opening the menu again must stay on the login page, and no ul may go out within 1 s,
		// because auto-login no longer fires.
		cloud.clear();
		assertTrue(personal(phone, main) instanceof LoginFragment);
		phone.run(1000);
		assertFalse(cloud.commands().contains("ul"));
	}

	@Test
	public void changePasswordSendsUpAndTheNewOneLogsIn() {
		cloud.addAccount("walker5", MD5.md5(PWD), false);
		MainFragment main = start(phone);
		login(phone, main, "walker5", PWD, false);
		// The change-password screen opens from the personal page, so the user has to be logged
		// in.
		Activity change = openChangePassword(main);
		assertEquals(text(R.string.up_success), nextToast(phone, () -> changePassword(change, PWD, "newpass1")));
		phone.run(300);
		// After a successful change the screen closes and the user is back on the login page,
		// where only the new password is accepted.
		assertTrue(change.isFinishing());
		assertEquals(MD5.md5("newpass1"), cloud.md5("walker5"));
		assertTrue(page(main) instanceof LoginFragment);
		login(phone, main, "walker5", "newpass1", false);
		assertTrue(page(main) instanceof PersonalFragment);
	}

	@Test
	public void changePasswordTakesTheSameNewPasswordTypedWithATrailingSpaceInBoth() {
		cloud.addAccount("walker7", MD5.md5(PWD), false);
		MainFragment main = start(phone);
		login(phone, main, "walker7", PWD, false);
		Activity change = openChangePassword(main);
		// The new password is typed with a trailing space in both fields, yet the cloud stores the
		// hash of "newpass3", so the app trims it before hashing.
		assertEquals(text(R.string.up_success), nextToast(phone, () -> changePassword(change, PWD, "newpass3 ")));
		assertEquals(MD5.md5("newpass3"), cloud.md5("walker7"));
	}

	@Test
	public void changePasswordRefusesAWrongOldOneAndResendsAnUnansweredUp() {
		cloud.addAccount("walker6", MD5.md5(PWD), false);
		MainFragment main = start(phone);
		login(phone, main, "walker6", PWD, false);
		Activity change = openChangePassword(main);
		// A wrong old password gives up_error; the screen stays open and the stored hash is
		// unchanged.
		assertEquals(text(R.string.up_error), nextToast(phone, () -> changePassword(change, "wrong12", "newpass1")));
		assertFalse(change.isFinishing());
		assertEquals(MD5.md5(PWD), cloud.md5("walker6"));

		// the first up is lost: the resend after 1.8 s is answered
		cloud.setSilent(true);
		// Clearing the commands makes the wait below see only the new up. Once that first up has
		// reached the silent cloud, the cloud is made to answer again, so only the resend gets a
		// reply and nextToast then catches the success toast.
		cloud.clear();
		assertEquals(text(R.string.up_success), nextToast(phone, () -> {
			changePassword(change, PWD, "newpass2");
			phone.until(() -> cloud.commands().contains("up"), 5000);
			cloud.setSilent(false);
		}));
		assertEquals(MD5.md5("newpass2"), cloud.md5("walker6"));
	}

	// ---- helpers: the user's steps ----

	/** Starts the app past the first-start guide: the main screen. */
	static MainFragment start(Phone phone) {
		// The first launch shows the guide; after 300 ms a second launch, like a later start,
		// opens the main screen, which mainScreen waits up to 10 s for.
		phone.launch();
		phone.run(300);
		phone.launch();
		return mainScreen(phone);
	}

	/** Lets the app run until the main screen is in front. */
	static MainFragment mainScreen(Phone phone) {
		assertTrue("main screen", phone.until(() -> phone.top() instanceof MainFragment, 10000));
		return (MainFragment) phone.top();
	}

	/** Does what the user does, lets the app run until it shows a toast: its text. */
	static String nextToast(Phone phone, Runnable action) {
		// Counting the toasts shown before the action keeps an earlier toast from being taken as
		// the answer. The count must rise within 15 s, and the extra 300 ms lets the app finish
		// reacting before Phone.toast() is read.
		int shown = ShadowToast.shownToastCount();
		action.run();
		assertTrue("a toast", phone.until(() -> ShadowToast.shownToastCount() > shown, 15000));
		phone.run(300);
		return Phone.toast();
	}

	/** Opens the side menu and its personal entry: the page it shows. */
	static Fragment personal(Phone phone, MainFragment main) {
		// openleft(null) opens the side menu, and the entry is found by its view tag. The page
		// returned is the login page when logged out and the personal page when logged in.
		main.openleft(null);
		phone.run(300);
		main.getWindow().getDecorView().findViewWithTag("menu_personal").performClick();
		phone.run(300);
		return page(main);
	}

	static Fragment page(MainFragment main) {
		// The main screen's content page is the fragment added under the tag "fragment".
		return main.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	/** On the login page (opened from the menu when not shown): name, password, auto-login, log in. */
	static String login(Phone phone, MainFragment main, String name, String pwd, boolean auto) {
		// Opens the page from the menu only when the login page is not already shown.
		if (!(page(main) instanceof LoginFragment)) {
			personal(phone, main);
		}
		View v = page(main).getView();
		((EditText) v.findViewById(R.id.name_et)).setText(name);
		((EditText) v.findViewById(R.id.pwd_et)).setText(pwd);
		CheckBox autoLogin = (CheckBox) v.findViewById(R.id.auto_login_cb);
		// Clicks only when the box's state differs, so it ends up matching auto whatever state it
		// had before.
		if (autoLogin.isChecked() != auto) {
			autoLogin.performClick();
		}
		String said = nextToast(phone, () -> v.findViewById(R.id.login_tv).performClick());
		// Only a success toast waits up to 5 s for the personal page; any other toast returns at
		// once, so the caller can check that the login page stays.
		if (said.equals(phone.app.getString(R.string.login_success))) {
			assertTrue("personal page", phone.until(() -> page(main) instanceof PersonalFragment, 5000));
		}
		return said;
	}

	Activity openChangePassword(MainFragment main) {
		page(main).getView().findViewById(R.id.pwd_tv).performClick();
		Activity change = phone.run(300);
		assertTrue(change instanceof ChangePWDActivity);
		return change;
	}

	/**
	 * The same new password goes into both new fields, so the screen's own check that they match
	 * passes; confirm is found by its text.
	 */
	static void changePassword(Activity change, String old, String pwd) {
		type(change, R.id.old_pwd, old);
		type(change, R.id.new_pwd1, pwd);
		type(change, R.id.new_pwd2, pwd);
		click(change, R.string.confirm);
	}

	static void fill(Activity reg, String name, String pwd1, String pwd2) {
		type(reg, R.id.name_et, name);
		type(reg, R.id.pwd1_et, pwd1);
		type(reg, R.id.pwd2_et, pwd2);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the button that shows this text. */
	static void click(Activity a, int text) {
		// Searches the whole window for a Button showing that string, then asserts that it exists
		// and is shown before clicking, so a hidden button fails the test.
		View b = Phone.find(a.getWindow().getDecorView(), v -> v instanceof Button && a.getString(text).contentEquals(((Button) v).getText()));
		assertTrue(a.getString(text) + " shown", b != null && b.isShown());
		b.performClick();
	}

	String text(int id) {
		return phone.app.getString(id);
	}
}
