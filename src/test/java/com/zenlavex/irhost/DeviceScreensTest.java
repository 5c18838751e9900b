package com.zenlavex.irhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.db.DBHelper;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.fragment.DeviceFragment;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.fragment.TVFragment;
import com.zenlavex.irhost.view.ChildLayout;
import com.zenlavex.irhost.view.PopupButton;
import com.zenlavex.irhost.view.SwipeLayout;
import com.zenlavex.smartcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.GatewayStandIn;

/**
 * The main screen's device list and a device row's screen, against the gateway stand-ins found by
 * the main screen's search (a tall screen, so that every row of the list is laid out).
 */
@Config(qualifiers = "w360dp-h1400dp")
public class DeviceScreensTest extends AppTest {

	static final String SOCKET_UID = "ACCF23000002202020202020";

	/** A second gateway: a Wi-Fi socket, when a test starts it. */
	GatewayStandIn socket;

	/**
	 * Each test is a fresh phone: the app's database helper is a static singleton that would keep
	 * the previous test's database (and hand it to the next test class) otherwise.
	 */
	@Before
	@After
	public void forgetDatabase() throws Exception {
		Field helper = DBHelper.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@After
	public void stopSocket() {
		if (socket != null) {
			socket.stop();
		}
	}

	@Test
	public void deviceListShowsGatewaysAndSocketsAndFollowsTheirState() throws Exception {
		socket = new GatewayStandIn(SOCKET_UID, "SOC001", "12345678", "888888", "Desk socket");
		socket.start();
		MainFragment main = searched();
		SwipeLayout ir = group(main, "IR Host");
		SwipeLayout soc = group(main, "Desk socket");
		assertEquals(R.drawable.icon_allone, resId(ir.findViewById(R.id.group_icon).getBackground()));
		assertEquals(R.drawable.arrow_to_right, resId(arrow(ir).getDrawable()));
		assertEquals(R.drawable.icon_socket, resId(soc.findViewById(R.id.group_icon).getBackground()));
		assertEquals(R.drawable.power_off_selector, resId(arrow(soc).getDrawable()));
		assertNull(child(main, "TV"));

		// the IR gateway's row expands to the devices the search gave it
		tap(ir);
		phone.run(300);
		assertEquals(R.drawable.arrow_to_below, resId(arrow(group(main, "IR Host")).getDrawable()));
		assertTrue(child(main, "TV").isShown());
		assertTrue(child(main, "Air conditioner").isShown());
		assertTrue(child(main, "Set-top box").isShown());

		// the socket's key switches it on (dc) and the row shows it
		arrow(group(main, "Desk socket")).performClick();
		phone.run(1000);
		assertEquals(1, socket.last("dc")[22]);
		assertEquals(1, socket.state());
		assertEquals(R.drawable.power_on_selector, resId(arrow(group(main, "Desk socket")).getDrawable()));

		// a state pushed by the socket (sf) changes the row
		socket.setState(0);
		phone.run(500);
		assertEquals(R.drawable.power_off_selector, resId(arrow(group(main, "Desk socket")).getDrawable()));

		// di: the gateway's row is highlighted, the others not
		gateway.push(gateway.frame("di", 0));
		phone.run(500);
		assertNotNull(group(main, "IR Host").findViewById(R.id.group_icon).getAnimation());
		assertNull(group(main, "Desk socket").findViewById(R.id.group_icon).getAnimation());
	}

	@Test
	public void deviceRowOpensItsScreenSendsItsPowerKeyAndSwipesToEditAndDelete() throws Exception {
		MainFragment main = searched();
		tap(group(main, "IR Host"));
		phone.run(300);
		Device tv = stored(Device.Device_TV);
		byte[] code = learn(tv, "310110");

		child(main, "TV").findViewById(R.id.child_action).performClick();
		phone.run(1000);
		assertArrayEquals(code, icCode(gateway.last("ic")));
		assertEquals(phone.app.getString(R.string.success_ctrl), toast());

		tap(child(main, "TV"));
		Activity shown = phone.run(500);
		assertTrue(shown instanceof DeviceFragment);
		assertEquals(tv.getDeviceIndex(), ((Device) shown.getIntent().getSerializableExtra("device")).getDeviceIndex());
		assertTrue(body(shown) instanceof TVFragment);
		assertEquals("TV", ((TextView) shown.findViewById(R.id.device_name)).getText().toString());
		clickText(shown, phone.app.getString(R.string.back));
		phone.run(300);
		assertTrue(shown.isFinishing());

		ChildLayout row = child(main, "TV");
		assertFalse(row.findViewById(R.id.child_edit).isShown());
		swipeLeft(row);
		phone.run(600);
		assertTrue(row.isMenuOpen());
		assertTrue(row.findViewById(R.id.child_edit).isShown());
		assertTrue(row.findViewById(R.id.child_delete).isShown());
	}

	// ---------------------------------------------------------------- helpers

	/** First start, later start, then the main screen's search (add button, search item) until it ends. */
	MainFragment searched() throws Exception {
		phone.launch();
		phone.run(300);
		phone.launch();
		MainFragment main = (MainFragment) phone.run(1000);
		PopupButton add = (PopupButton) main.findViewById(R.id.home_popupbutton);
		add.performClick();
		phone.run(200);
		Field f = PopupButton.class.getDeclaredField("pop");
		f.setAccessible(true);
		((PopupWindow) f.get(add)).getContentView().findViewById(R.id.popup_item1).performClick();
		phone.run(12000);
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
		float x = v.getWidth() * 0.6f, y = v.getHeight() / 2f;
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_MOVE, x - 60, y);
		touch(v, MotionEvent.ACTION_MOVE, x - 120, y);
		touch(v, MotionEvent.ACTION_UP, x - 120, y);
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void clickText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The text of the latest toast (ToastUtil shows its own text view). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView()).getText().toString();
	}
}
