package com.zenlavex.irhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.zenlavex.irhost.application.IrHostApp;
import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.infrared.InfraredCode;
import com.zenlavex.irhost.mina.MinaService;
import com.zenlavex.irhost.db.DBHelper;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.fragment.DeviceFragment;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.fragment.SocketFragment;
import com.zenlavex.irhost.fragment.TVFragment;
import com.zenlavex.irhost.view.ChildLayout;
import com.zenlavex.irhost.view.PopupButton;
import com.zenlavex.irhost.view.SwipeLayout;
import com.zenlavex.smartcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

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

	/**
	 * The app's process ends after each test: its receive thread stops and its UDP port 10000 is
	 * let go (the channel is static, and a test in another sandbox would lose the gateway's replies
	 * to it otherwise).
	 */
	@After
	public void endApp() throws Exception {
		if (socket != null) {
			socket.stop();
		}
		IrHostApp.getInstance().setExitApp(true);
		Field channel = MinaService.class.getDeclaredField("receiveChannel");
		channel.setAccessible(true);
		if (channel.get(null) != null) {
			((DatagramChannel) channel.get(null)).close();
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
		until(() -> resId(arrow(group(main, "Desk socket")).getDrawable()) == R.drawable.power_on_selector);
		assertEquals(1, socket.last("dc")[22]);
		assertEquals(1, socket.state());
		assertEquals(R.drawable.power_on_selector, resId(arrow(group(main, "Desk socket")).getDrawable()));

		// a state pushed by the socket (sf) changes the row
		socket.setState(0);
		until(() -> resId(arrow(group(main, "Desk socket")).getDrawable()) == R.drawable.power_off_selector);
		assertEquals(R.drawable.power_off_selector, resId(arrow(group(main, "Desk socket")).getDrawable()));

		// di: the gateway's row is highlighted, the others not
		gateway.push(gateway.frame("di", 0));
		until(() -> group(main, "IR Host").findViewById(R.id.group_icon).getAnimation() != null);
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

		assertEquals(phone.app.getString(R.string.success_ctrl), nextToast(() -> child(main, "TV").findViewById(R.id.child_action).performClick()));
		assertArrayEquals(code, icCode(gateway.last("ic")));

		Activity shown = open(main, "TV");
		assertEquals(tv.getDeviceIndex(), ((Device) shown.getIntent().getSerializableExtra("device")).getDeviceIndex());
		assertTrue(body(shown) instanceof TVFragment);
		assertEquals("TV", ((TextView) shown.findViewById(R.id.device_name)).getText().toString());
		clickText(shown, phone.app.getString(R.string.back));
		phone.run(300);
		assertTrue(shown.isFinishing());

		ChildLayout row = child(main, "TV");
		assertFalse(row.findViewById(R.id.child_edit).isShown());
		swipeLeft(row);
		until(row::isMenuOpen);
		assertTrue(row.isMenuOpen());
		assertTrue(row.findViewById(R.id.child_edit).isShown());
		assertTrue(row.findViewById(R.id.child_delete).isShown());
	}


	/** One IR screen's check: the key that was learned (code null: the app's built-in code) and one that never was. */
	private static final class IrKey {
		final String device, command;
		final Function<Activity, View> learned, unlearned;

		IrKey(String device, String command, Function<Activity, View> learned, Function<Activity, View> unlearned) {
			this.device = device;
			this.command = command;
			this.learned = learned;
			this.unlearned = unlearned;
		}
	}

	private static Function<Activity, View> tag(String command) {
		return a -> a.getWindow().getDecorView().findViewWithTag(command);
	}

	private static Function<Activity, View> id(int id) {
		return a -> a.findViewById(id);
	}

	@Test
	public void irScreensSendTheLearnedCodeOfAKeyAndSayWhenAKeyWasNeverLearned() throws Exception {
		List<IrKey> keys = Arrays.asList(
				new IrKey("TV", "310110", tag("310110"), id(R.id.tv_custon1)),
				new IrKey("Set-top box", "310210", tag("310210"), id(R.id.stb_custon1)),
				new IrKey("DVD", "330111", tag("330111"), id(R.id.dvd_custon2)),
				new IrKey("Audio", "340001", tag("340001"), tag("340002")),
				new IrKey("Apple TV", "350004", tag("350004"), null),
				new IrKey("Mi box", "360008", tag("360008"), null),
				new IrKey("Air by keys", "311011", id(R.id.bt1), id(R.id.bt3)),
				new IrKey("Air by code", "2200023", id(R.id.bt_power), id(R.id.bt_mode)),
				new IrKey("Transponder", "34567890", a -> button(a, "Fan"), a -> button(a, "Lamp")));
		int[] types = { 6, 18, 19, 17, 21, 20, 5, 5, 16 };
		List<byte[]> codes = new ArrayList<>();
		for (int i = 0; i < keys.size(); i++) {
			IrKey k = keys.get(i);
			Device d = add(types[i], k.device, 0, "Air by code".equals(k.device) ? 1 : 0);
			codes.add(types[i] == 20 || types[i] == 21 ? InfraredCode.getCode(k.command) : learn(d, k.command));
			if (types[i] == 16) {
				custom(d, "34567890", "Fan", 1);
				custom(d, "34567891", "Lamp", 2);
			}
		}
		MainFragment main = searched();
		for (int i = 0; i < keys.size(); i++) {
			IrKey k = keys.get(i);
			Activity screen = open(main, k.device);
			int sent = count("ic");
			View learned = k.learned.apply(screen);
			assertEquals(k.device, phone.app.getString(R.string.success_ctrl), nextToast(learned::performClick));
			assertEquals(k.device, sent + 1, count("ic"));
			assertArrayEquals(k.device, codes.get(i), icCode(gateway.last("ic")));
			if (k.unlearned != null) {
				View unlearned = k.unlearned.apply(screen);
				assertEquals(k.device, phone.app.getString(R.string.ir_not_learned), nextToast(unlearned::performClick));
				assertEquals(k.device, sent + 1, count("ic"));
			}
			clickText(screen, phone.app.getString(R.string.back));
			phone.run(200);
		}
	}


	@Test
	public void rfAndSocketScreensSendDcWithTheDeviceKey() throws Exception {
		socket = new GatewayStandIn(SOCKET_UID, "SOC001", "12345678", "888888", "Desk socket");
		socket.start();
		add(Device.Device_Curtain, "Curtain", 3, 0);
		add(Device.Device_Light, "Light", 4, 0);
		add(Device.Device_Switch, "Switch", 5, 0);
		MainFragment main = searched();

		Activity curtain = open(main, "Curtain");
		int[][] curtainKeys = { { R.id.curtain_open, 1 }, { R.id.curtain_close, 0 }, { R.id.curtain_stop, 6 } };
		for (int[] key : curtainKeys) {
			assertEquals(phone.app.getString(R.string.success), nextToast(curtain.findViewById(key[0])::performClick));
			assertRf(key[1], 3);
		}
		clickText(curtain, phone.app.getString(R.string.back));

		for (String name : Arrays.asList("Light", "Switch")) {
			Activity screen = open(main, name);
			View round = screen.findViewById(R.id.switch_layout);
			assertEquals(phone.app.getString(R.string.success), nextToast(() -> press(round, round.getHeight() / 4f)));
			assertRf(1, "Light".equals(name) ? 4 : 5);
			assertEquals(phone.app.getString(R.string.success), nextToast(() -> press(round, round.getHeight() * 3 / 4f)));
			assertRf(0, "Light".equals(name) ? 4 : 5);
			clickText(screen, phone.app.getString(R.string.back));
		}

		Activity outlet = openSocket(main);
		assertTrue(body(outlet) instanceof SocketFragment);
		View page = (View) outlet.findViewById(R.id.socket_action_bt).getParent();
		for (int state : new int[] { 1, 0 }) {
			int colour = phone.app.getResources().getColor(state == 1 ? R.color.green : R.color.red);
			outlet.findViewById(R.id.socket_action_bt).performClick();
			until(() -> ((ColorDrawable) page.getBackground()).getColor() == colour);
			assertEquals(state, socket.last("dc")[22]);
			assertEquals(state, socket.state());
			assertEquals(colour, ((ColorDrawable) page.getBackground()).getColor());
			phone.run(500); // the user looks before tapping again
		}
	}

	@Test
	public void rightMenuOpensTimersCodeChoiceCountdownAndEdit() throws Exception {
		socket = new GatewayStandIn(SOCKET_UID, "SOC001", "12345678", "888888", "Desk socket");
		socket.start();
		MainFragment main = searched();

		Activity tv = open(main, "TV");
		tv.findViewById(R.id.device_right).performClick();
		phone.run(300);
		assertEquals(View.GONE, tv.findViewById(R.id.device_timer).getVisibility());
		assertEquals(TimingActivity.class, menu(tv, "device_timing"));
		assertEquals(ChoiceInfraredActivity.class, menu(tv, "device_code"));
		assertEquals(DeviceEditActivity.class, menu(tv, "device_edit"));
		clickText(tv, phone.app.getString(R.string.back));

		Activity air = open(main, "Air conditioner");
		air.findViewById(R.id.device_right).performClick();
		phone.run(300);
		assertEquals(ChoiceInfraredActivity.class, menu(air, "device_code"));
		clickText(air, phone.app.getString(R.string.back));

		Activity outlet = openSocket(main);
		outlet.findViewById(R.id.device_right).performClick();
		phone.run(300);
		assertEquals(View.GONE, outlet.findViewById(R.id.device_code).getVisibility());
		assertEquals(TimerActivity.class, menu(outlet, "device_timer"));
		assertEquals(GatewayActivity.class, menu(outlet, "device_edit"));
	}


	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachControlScreenCanBeLookedAt() throws Exception {
		socket = new GatewayStandIn(SOCKET_UID, "SOC001", "12345678", "888888", "Desk socket");
		socket.start();
		// remote screens: how many keys (views tagged with a command, custom keys "0") each shows
		Map<String, Integer> remotes = new LinkedHashMap<>();
		remotes.put("TV", 35);
		remotes.put("Set-top box", 50);
		remotes.put("DVD", 49);
		remotes.put("Audio", 10);
		remotes.put("Apple TV", 7);
		remotes.put("Mi box", 9);
		remotes.put("Air by keys", 13);
		// the other screens: the keys they show
		Map<String, int[]> others = new LinkedHashMap<>();
		others.put("Air by code", new int[] { R.id.air_bar, R.id.bt_temp, R.id.bt_power, R.id.bt_mode, R.id.bt_windValue, R.id.bt_windDir });
		others.put("Transponder", new int[] { R.id.if_gridview });
		others.put("Curtain", new int[] { R.id.curtain_open, R.id.curtain_stop, R.id.curtain_close });
		others.put("Light", new int[] { R.id.on_iv, R.id.off_iv });
		others.put("Switch", new int[] { R.id.on_iv, R.id.off_iv });
		int[] types = { 6, 18, 19, 17, 21, 20, 5, 5, 16, 8, 1, 22 };
		List<String> names = new ArrayList<>(remotes.keySet());
		names.addAll(others.keySet());
		for (int i = 0; i < names.size(); i++) {
			Device d = add(types[i], names.get(i), i, "Air by code".equals(names.get(i)) ? 1 : 0);
			if (types[i] == 16) {
				custom(d, "34567890", "Fan", 1);
			}
		}
		MainFragment main = searched();
		for (String name : names) {
			Activity screen = open(main, name);
			if (name.equals("Air by keys")) { // its key rows open from the mode, swing and speed buttons
				int[][] menus = { { R.id.bt_mode, R.id.bt7 }, { R.id.bt_swing, R.id.bt9 }, { R.id.bt_speed, R.id.bt13 } };
				for (int[] menu : menus) {
					screen.findViewById(menu[0]).performClick();
					until(() -> screen.findViewById(menu[1]).isShown());
					phone.run(100);
				}
			}
			if (screen.findViewById(R.id.shounumber_iv) != null) { // the number pad slides out from under the keys
				screen.findViewById(R.id.shounumber_iv).performClick();
				phone.run(800);
			}
			look(screen, name);
			if (remotes.containsKey(name)) {
				assertEquals(name, (int) remotes.get(name), keys(screen.getWindow().getDecorView()).size());
			} else {
				for (int id : others.get(name)) {
					View key = screen.findViewById(id);
					assertTrue(name, key.isShown() && key.getWidth() > 0);
				}
				assertTrue(!name.equals("Transponder") || button(screen, "Fan") != null);
			}
			clickText(screen, phone.app.getString(R.string.back));
			phone.run(200);
		}
		Activity outlet = openSocket(main);
		look(outlet, "Desk socket");
		assertTrue(outlet.findViewById(R.id.socket_action_bt).isShown());
	}

	// ---------------------------------------------------------------- helpers

	/** First start, later start, then the main screen's search (add button, search item) until its gateways are listed. */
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
		// the search asks three times, 3.3 s apart, then logs in to each gateway found; the list
		// is reloaded when it ends
		int gateways = socket == null ? 1 : 2;
		long end = System.currentTimeMillis() + 40000;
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
	Activity open(MainFragment main, String device) {
		if (child(main, device) == null) {
			tap(group(main, "IR Host"));
			phone.run(300);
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

	/** Lets the app run until done holds (10 s at most). */
	void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			phone.run(100);
		}
	}

	/** Does what the user does, lets the app run until it shows a toast: its text. */
	String nextToast(Runnable action) {
		int shown = ShadowToast.shownToastCount();
		action.run();
		until(() -> ShadowToast.shownToastCount() > shown);
		return toast();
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
		View v = screen.getWindow().getDecorView().findViewWithTag(item);
		assertTrue(item, v.isShown());
		v.performClick();
		Intent next = shadowOf(phone.app).getNextStartedActivity();
		assertNotNull(item, next);
		assertNotNull(next.getSerializableExtra(DeviceFragment.DEVICE));
		return Class.forName(next.getComponent().getClassName());
	}

	/** Draws the screen into target/screens/NAME.png; its name bar shows the device. */
	static void look(Activity screen, String name) throws Exception {
		Phone.screenshot(screen, new File("target/screens/" + name.replace(' ', '_') + ".png"));
		assertEquals(name, ((TextView) screen.findViewById(R.id.device_name)).getText().toString());
	}

	/** The shown keys: views tagged with a command (digits), laid out on the screen. */
	static List<View> keys(View v) {
		List<View> out = new ArrayList<>();
		if (v.getTag() instanceof String && ((String) v.getTag()).matches("\\d+") && v.isShown() && v.getWidth() > 0) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(keys(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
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
		return find(a.getWindow().getDecorView(), text);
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
