package com.zenlavex.irhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.fragment.SocketFragment;
import com.zenlavex.irhost.fragment.TVFragment;
import com.zenlavex.irhost.infrared.InfraredCode;
import com.zenlavex.irhost.view.ChildLayout;
import com.zenlavex.irhost.view.SwipeLayout;
import com.zenlavex.smartcontrol.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import standin.GatewayStandIn;

/**
 * The main screen's device list, a device row, and the control screens it opens: what they send to
 * the gateway stand-ins and show.
 */
public class DeviceScreensTest extends DeviceScreens {

	@Test
	public void deviceListShowsGatewaysAndSocketsAndFollowsTheirState() throws Exception {
		// Kept in the field rather than a local, so searched() waits for two group rows and the
		// base's @After stops it.
		socket = new GatewayStandIn(SOCKET_UID, "SOC001", "12345678", "888888", "Desk socket");
		socket.start();
		MainFragment main = searched();
		SwipeLayout ir = group(main, "IR Host");
		SwipeLayout soc = group(main, "Desk socket");
		// resId reads the resource a drawable was created from, through Robolectric's shadow, so
		// icons are compared by id.
		assertEquals(R.drawable.icon_allone, resId(ir.findViewById(R.id.group_icon).getBackground()));
		assertEquals(R.drawable.arrow_to_right, resId(arrow(ir).getDrawable()));
		assertEquals(R.drawable.icon_socket, resId(soc.findViewById(R.id.group_icon).getBackground()));
		// The socket's arrow shows its power state, which starts off.
		assertEquals(R.drawable.power_off_selector, resId(arrow(soc).getDrawable()));
		assertNull(child(main, "TV"));

		// the IR gateway's row expands to the devices the search gave it
		tap(ir);
		until(() -> child(main, "TV") != null);
		assertEquals(R.drawable.arrow_to_below, resId(arrow(group(main, "IR Host")).getDrawable()));
		assertTrue(child(main, "TV").isShown());
		assertTrue(child(main, "Air conditioner").isShown());
		assertTrue(child(main, "Set-top box").isShown());

		// the socket's key switches it on (dc) and the row shows it
		arrow(group(main, "Desk socket")).performClick();
		until(() -> resId(arrow(group(main, "Desk socket")).getDrawable()) == R.drawable.power_on_selector);
		// Byte 22 of the socket's last dc frame is the state the app sent: 1 for on.
		assertEquals(1, socket.last("dc")[22]);
		assertEquals(1, socket.state());
		assertEquals(R.drawable.power_on_selector, resId(arrow(group(main, "Desk socket")).getDrawable()));

		// a state pushed by the socket (sf) changes the row
		socket.setState(0);
		until(() -> resId(arrow(group(main, "Desk socket")).getDrawable()) == R.drawable.power_off_selector);
		assertEquals(R.drawable.power_off_selector, resId(arrow(group(main, "Desk socket")).getDrawable()));

		// di: the gateway's row is highlighted, the others not
		gateway.push(gateway.frame("di", 0));
		// A di frame makes only the IR gateway's icon animate; the test checks this by whether an
		// animation is set at all.
		until(() -> group(main, "IR Host").findViewById(R.id.group_icon).getAnimation() != null);
		assertNotNull(group(main, "IR Host").findViewById(R.id.group_icon).getAnimation());
		assertNull(group(main, "Desk socket").findViewById(R.id.group_icon).getAnimation());

		// the gateway row's swiped-open menu: add a device to it, its page
		SwipeLayout row = group(main, "IR Host");
		// started() only reads the next requested intent, so the main screen stays on top; the row
		// is swiped and waited on again before the edit item is tapped.
		swipeLeft(row);
		until(() -> row.getOpenStatus() == SwipeLayout.Status.Open);
		assertEquals(CreateNewDeviceActivity.class, started(row.findViewById(R.id.group_add)));
		swipeLeft(row);
		until(() -> row.getOpenStatus() == SwipeLayout.Status.Open);
		assertEquals(GatewayActivity.class, started(row.findViewById(R.id.group_edit)));
	}

	@Test
	public void deviceRowOpensItsScreenSendsItsPowerKeyAndSwipesToEditAndDelete() throws Exception {
		MainFragment main = searched();
		tap(group(main, "IR Host"));
		until(() -> child(main, "TV") != null);
		// No device was added here, so the TV is one the search stored; learn keeps a 12-byte code
		// for its key 310110.
		Device tv = stored(Device.Device_TV);
		byte[] code = learn(tv, "310110");

		// The row's action key sends the learned code in an ic frame; icCode takes its length from
		// bytes 22 and 23 (low byte first) and the code from byte 24 on.
		assertEquals(phone.app.getString(R.string.success_ctrl), nextToast(() -> child(main, "TV").findViewById(R.id.child_action).performClick()));
		assertArrayEquals(code, icCode(gateway.last("ic")));

		Activity shown = open(main, "TV");
		// The screen gets the device as the "device" extra; the index shows it is the stored TV.
		assertEquals(tv.getDeviceIndex(), ((Device) shown.getIntent().getSerializableExtra("device")).getDeviceIndex());
		assertTrue(body(shown) instanceof TVFragment);
		assertEquals("TV", ((TextView) shown.findViewById(R.id.device_name)).getText().toString());
		clickText(shown, phone.app.getString(R.string.back));
		phone.run(300);
		assertTrue(shown.isFinishing());

		ChildLayout row = child(main, "TV");
		// Edit and delete keys stay hidden until the row is swiped open.
		assertFalse(row.findViewById(R.id.child_edit).isShown());
		swipeLeft(row);
		until(row::isMenuOpen);
		assertTrue(row.isMenuOpen());
		assertTrue(row.findViewById(R.id.child_edit).isShown());
		assertTrue(row.findViewById(R.id.child_delete).isShown());
	}

	/** One IR screen's check: a key with a learned code (Apple TV, Mi box: the app's built-in codes) and one never learned. */
	private static final class IrKey {
		/**
		 * device is the row name, and command is the key whose code is stored and must reach the
		 * gateway.
		 */
		final String device, command;
		/**
		 * learned finds the key that has a code; unlearned finds one that has none, or is null
		 * when the screen offers no such key.
		 */
		final Function<Activity, View> learned, unlearned;

		IrKey(String device, String command, Function<Activity, View> learned, Function<Activity, View> unlearned) {
			this.device = device;
			this.command = command;
			this.learned = learned;
			this.unlearned = unlearned;
		}
	}

	/**
	 * Most remote keys are tagged with their command string, so they are found by tag in the whole
	 * window.
	 */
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
		// Parallel to keys. Types 20 and 21 (Mi box and Apple TV) send the app's built-in codes,
		// so their expected codes come from InfraredCode rather than from learn.
		int[] types = { 6, 18, 19, 17, 21, 20, 5, 5, 16 };
		List<byte[]> codes = new ArrayList<>();
		for (int i = 0; i < keys.size(); i++) {
			IrKey k = keys.get(i);
			// RF key 0 for each; the standard IR flag is 1 only for "Air by code".
			Device d = add(types[i], k.device, 0, "Air by code".equals(k.device) ? 1 : 0);
			codes.add(types[i] == 20 || types[i] == 21 ? InfraredCode.getCode(k.command) : learn(d, k.command));
			// The transponder gets two custom keys, but only 34567890 (Fan) has a learned code, so
			// Lamp serves as its never-learned key.
			if (types[i] == 16) {
				custom(d, "34567890", "Fan", 1);
				custom(d, "34567891", "Lamp", 2);
			}
		}
		MainFragment main = searched();
		for (int i = 0; i < keys.size(); i++) {
			IrKey k = keys.get(i);
			Activity screen = open(main, k.device);
			// Counting ic frames before the tap shows that the tap sent a new one rather than an
			// earlier frame being read.
			int sent = count("ic");
			View learned = k.learned.apply(screen);
			assertEquals(k.device, phone.app.getString(R.string.success_ctrl), nextToast(learned::performClick));
			assertTrue(k.device, count("ic") > sent);
			assertArrayEquals(k.device, codes.get(i), icCode(gateway.last("ic")));
			if (k.unlearned != null) { // nothing is sent for it (a busy phone may have resent the key before)
				View unlearned = k.unlearned.apply(screen);
				assertEquals(k.device, phone.app.getString(R.string.ir_not_learned), nextToast(unlearned::performClick));
				assertArrayEquals(k.device, codes.get(i), icCode(gateway.last("ic")));
			}
			clickText(screen, phone.app.getString(R.string.back));
			phone.run(200);
		}
	}


	@Test
	public void rfAndSocketScreensSendDcWithTheDeviceKey() throws Exception {
		socket = new GatewayStandIn(SOCKET_UID, "SOC001", "12345678", "888888", "Desk socket");
		socket.start();
		// Distinct RF keys 3, 4 and 5 let assertRf tell which device each dc frame was for,
		// through byte 25.
		add(Device.Device_Curtain, "Curtain", 3, 0);
		add(Device.Device_Light, "Light", 4, 0);
		add(Device.Device_Switch, "Switch", 5, 0);
		MainFragment main = searched();

		Activity curtain = open(main, "Curtain");
		// Pairs of key view and the key byte expected in dc: open 1, close 0, stop 6.
		int[][] curtainKeys = { { R.id.curtain_open, 1 }, { R.id.curtain_close, 0 }, { R.id.curtain_stop, 6 } };
		for (int[] key : curtainKeys) {
			assertEquals(phone.app.getString(R.string.success), nextToast(curtain.findViewById(key[0])::performClick));
			assertRf(key[1], 3);
		}
		clickText(curtain, phone.app.getString(R.string.back));

		for (String name : Arrays.asList("Light", "Switch")) {
			Activity screen = open(main, name);
			View round = screen.findViewById(R.id.switch_layout);
			// A press at a quarter of the height lands in the upper half and sends on (1); at
			// three quarters it sends off (0).
			assertEquals(phone.app.getString(R.string.success), nextToast(() -> press(round, round.getHeight() / 4f)));
			assertRf(1, "Light".equals(name) ? 4 : 5);
			assertEquals(phone.app.getString(R.string.success), nextToast(() -> press(round, round.getHeight() * 3 / 4f)));
			assertRf(0, "Light".equals(name) ? 4 : 5);
			clickText(screen, phone.app.getString(R.string.back));
		}

		Activity outlet = openSocket(main);
		assertTrue(body(outlet) instanceof SocketFragment);
		// The socket key's parent page shows the state by its colour: green when on, red when off.
		View page = (View) outlet.findViewById(R.id.socket_action_bt).getParent();
		for (int state : new int[] { 1, 0 }) {
			int colour = phone.app.getResources().getColor(state == 1 ? R.color.green : R.color.red);
			outlet.findViewById(R.id.socket_action_bt).performClick();
			until(() -> ((ColorDrawable) page.getBackground()).getColor() == colour);
			assertEquals(state, socket.last("dc")[22]);
			assertEquals(state, socket.state());
			assertEquals(colour, ((ColorDrawable) page.getBackground()).getColor());
			phone.run(1000); // the user looks before tapping again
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
		// The TV's right menu hides the timer entry; menu() taps the window's view tagged with the
		// item and returns the screen class the intent names.
		assertEquals(View.GONE, tv.findViewById(R.id.device_timer).getVisibility());
		assertEquals(TimingActivity.class, menu(tv, "device_timing"));
		assertEquals(ChoiceInfraredActivity.class, menu(tv, "device_code"));
		assertEquals(DeviceEditActivity.class, menu(tv, "device_edit"));
		clickText(tv, phone.app.getString(R.string.back));

		// The air conditioner is a device the search itself gave the gateway; its menu still
		// offers the code choice.
		Activity air = open(main, "Air conditioner");
		air.findViewById(R.id.device_right).performClick();
		phone.run(300);
		assertEquals(ChoiceInfraredActivity.class, menu(air, "device_code"));
		clickText(air, phone.app.getString(R.string.back));

		Activity outlet = openSocket(main);
		outlet.findViewById(R.id.device_right).performClick();
		phone.run(300);
		// The socket's menu has no code choice; its timer opens TimerActivity and its edit the
		// gateway page.
		assertEquals(View.GONE, outlet.findViewById(R.id.device_code).getVisibility());
		assertEquals(TimerActivity.class, menu(outlet, "device_timer"));
		assertEquals(GatewayActivity.class, menu(outlet, "device_edit"));
	}
}
