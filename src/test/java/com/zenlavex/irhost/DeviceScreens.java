package com.zenlavex.irhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.fragment.DeviceFragment;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.view.ChildLayout;
import com.zenlavex.irhost.view.PopupButton;
import com.zenlavex.irhost.view.SwipeLayout;
import com.zenlavex.smartcontrol.R;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/**
 * Base of the device screens' tests: the main screen's list filled by its search against the gateway
 * stand-ins (a tall screen, so that every row of the list is laid out), and what a finger does there.
 */
@Config(qualifiers = "w360dp-h1400dp")
public abstract class DeviceScreens extends AppTest {

	static final String SOCKET_UID = "ACCF23000002202020202020";

	/** A second gateway: a Wi-Fi socket, when a test starts it. */
	GatewayStandIn socket;

	/**
	 * Each test is a fresh phone: the app's database helper is a static singleton that would keep
	 * the previous test's database (and hand it to the next test class) otherwise.
	 */
	@After
	public void stopSocket() {
		if (socket != null) {
			socket.stop();
		}
	}

	/** First start, later start, then the main screen's search (add button, search item) until its gateways are listed. */
	MainFragment searched() throws Exception {
		phone.launch();
		phone.run(300);
		phone.launch();
		until(() -> phone.top() instanceof MainFragment);
		MainFragment main = (MainFragment) phone.top();
		PopupButton add = (PopupButton) main.findViewById(R.id.home_popupbutton);
		add.performClick();
		phone.run(200);
		Field f = PopupButton.class.getDeclaredField("pop");
		f.setAccessible(true);
		((PopupWindow) f.get(add)).getContentView().findViewById(R.id.popup_item1).performClick();
		// the search asks three times, 3.3 s apart, then logs in to each gateway found; the list
		// is reloaded when it ends
		int gateways = socket == null ? 1 : 2;
		long end = System.currentTimeMillis() + 90000;
		while (groups(main) < gateways && System.currentTimeMillis() < end) {
			phone.run(500);
		}
		return main;
	}

	/** Devices the app keeps (DeviceDao), put in before the search so that the gateway gets them. */
	Device add(int type, String name, int rfKey, int standardIRFlag) {
		DeviceDao dao = new DeviceDao(phone.app);
		Device d = new Device();
		d.setUid(gateway.uid());
		d.setDeviceIndex(dao.obtainDeviceIndex());
		d.setName(name);
		d.setDeviceType(type);
		d.setRfKey(rfKey);
		d.setRfid(7);
		d.setModel(gateway.model());
		d.setStandardIRFlag(standardIRFlag);
		dao.insDevices(Collections.singletonList(d));
		return d;
	}

	/** Opens a device's screen from its row, expanding the IR gateway's group when needed. */
	protected Activity open(MainFragment main, String device) {
		if (child(main, device) == null) {
			tap(group(main, "IR Host"));
			until(() -> child(main, device) != null);
		}
		tap(child(main, device));
		return shown();
	}

	Activity openSocket(MainFragment main) {
		tap(group(main, "Desk socket"));
		return shown();
	}

	/** The device screen the app starts, once its body is there. */
	Activity shown() {
		until(() -> phone.top() instanceof DeviceFragment && body(phone.top()) != null && body(phone.top()).getView() != null);
		assertTrue(phone.top() instanceof DeviceFragment);
		return phone.top();
	}

	/** Lets the app run until done holds (30 s at most: the machine may be busy). */
	void until(BooleanSupplier done) {
		phone.until(done, 30000);
	}

	/** Does what the user does, lets the app run until it shows a toast: its text. */
	String nextToast(Runnable action) {
		int shown = ShadowToast.shownToastCount();
		action.run();
		until(() -> ShadowToast.shownToastCount() > shown);
		return Phone.toast();
	}

	/** The last dc the gateway got is an RF one with this key (0 off/close, 1 on/open, 6 stop), RF key and the row's rfid. */
	void assertRf(int key, int rfKey) {
		byte[] dc = gateway.last("dc");
		assertEquals(30, dc.length);
		assertEquals(key, dc[24]);
		assertEquals(rfKey, dc[25]);
		assertEquals(7, dc[26]);
	}

	/** A finger on the round switch at this height (upper half on, lower half off). */
	static void press(View round, float y) {
		touch(round, MotionEvent.ACTION_DOWN, round.getWidth() / 2f, y);
		touch(round, MotionEvent.ACTION_UP, round.getWidth() / 2f, y);
	}

	/** Taps the right menu's item; the class of the screen it asks for (with the device). */
	Class<?> menu(Activity screen, String item) throws Exception {
		return started(screen.getWindow().getDecorView().findViewWithTag(item));
	}

	/** Taps a shown item; the class of the screen it asks for, with the device (not started here). */
	Class<?> started(View item) throws Exception {
		assertTrue(item.isShown());
		item.performClick();
		Intent next = shadowOf(phone.app).getNextStartedActivity();
		assertNotNull(next);
		assertNotNull(next.getSerializableExtra(DeviceFragment.DEVICE));
		return Class.forName(next.getComponent().getClassName());
	}

	int count(String cmd) {
		return Collections.frequency(gateway.commands(), cmd);
	}

	/** A custom key of an IR transponder (tag 0: a single key), as the app keeps it. */
	void custom(Device d, String cmd, String name, int index) {
		CustomInfrared c = new CustomInfrared();
		c.setCustomInfraredIndex(index);
		c.setUid(d.getUid());
		c.setDeviceIndex(d.getDeviceIndex());
		c.setDeviceType(d.getDeviceType());
		c.setCmd(cmd);
		c.setName(name);
		c.setTag(0);
		new CustomInfraredDao(phone.app).insCustominfrared(c);
	}

	static View button(Activity a, String text) {
		return Phone.find(a.getWindow().getDecorView(), v -> v instanceof Button && text.equals(((Button) v).getText().toString()) && v.isShown());
	}

	Device stored(int type) {
		for (Device d : new DeviceDao(phone.app).queryDevices(gateway.uid())) {
			if (d.getDeviceType() == type) {
				return d;
			}
		}
		throw new AssertionError("no device of type " + type);
	}

	/** A learned code of the device's key, in the app's InfraredDao. */
	byte[] learn(Device d, String command) {
		byte[] code = new byte[12];
		for (int i = 0; i < code.length; i++) {
			code[i] = (byte) (command.hashCode() + i * 13);
		}
		Infrared ir = new Infrared();
		ir.setUid(d.getUid());
		ir.setDeviceIndex(d.getDeviceIndex());
		ir.setCommand(command);
		ir.setIr(code);
		ir.setLength(code.length);
		new InfraredDao(phone.app).insInfrared(ir);
		return code;
	}

	static byte[] icCode(byte[] ic) {
		int n = (ic[22] & 0xFF) | (ic[23] & 0xFF) << 8;
		return Arrays.copyOfRange(ic, 24, 24 + n);
	}

	static List<View> rows(MainFragment main) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
		List<View> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(list.getChildAt(i));
		}
		return out;
	}

	static int groups(MainFragment main) {
		int n = 0;
		for (View v : rows(main)) {
			n += v instanceof SwipeLayout ? 1 : 0;
		}
		return n;
	}

	static SwipeLayout group(MainFragment main, String name) {
		for (View v : rows(main)) {
			if (v instanceof SwipeLayout && name.equals(((TextView) v.findViewById(R.id.group_name)).getText().toString())) {
				return (SwipeLayout) v;
			}
		}
		throw new AssertionError("no group row " + name + " in " + Phone.texts(main.getWindow().getDecorView()));
	}

	static ChildLayout child(MainFragment main, String name) {
		for (View v : rows(main)) {
			if (v instanceof ChildLayout && name.equals(((TextView) v.findViewById(R.id.child_name)).getText().toString())) {
				return (ChildLayout) v;
			}
		}
		return null;
	}

	static ImageView arrow(SwipeLayout row) {
		return (ImageView) row.findViewById(R.id.group_arrow);
	}

	static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	static Fragment body(Activity deviceScreen) {
		return ((DeviceFragment) deviceScreen).getSupportFragmentManager().findFragmentByTag("fragment");
	}

	/** A finger's tap on the left part of a view (a row's surface, not its key). */
	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 4f, v.getHeight() / 2f);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 4f, v.getHeight() / 2f);
	}

	static void swipeLeft(View v) {
		float x = v.getWidth() * 0.5f, y = v.getHeight() / 2f;
		float d = v.getWidth() / 2f;
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_MOVE, x - d / 3, y);
		touch(v, MotionEvent.ACTION_MOVE, x - d, y);
		touch(v, MotionEvent.ACTION_UP, x - d, y);
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void clickText(Activity a, String text) {
		View v = button(a, text);
		assertNotNull(text, v);
		v.performClick();
	}
}
