package com.zenlavex.irhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.view.ChildLayout;
import com.zenlavex.smartcontrol.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The user's part on the app's screens, shared by the tests of adding devices and IR keys. */
public class IrScreens {
	final Phone phone;
	final standin.GatewayStandIn gateway;

	private final SecurityManager before = System.getSecurityManager();

	/** Each test's app gets its own database (DBHelper keeps one open helper per JVM), and a crash's System.exit fails the test instead of ending the JVM. */
	IrScreens(Phone phone, standin.GatewayStandIn gateway) throws Exception {
		this.phone = phone;
		this.gateway = gateway;
		java.lang.reflect.Field helper = com.zenlavex.irhost.db.DBHelper.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
		System.setSecurityManager(new Phone.NoExit());
	}

	/** Ends the app's receive thread of this test (an interrupt ends it), its channel closed first so that its port is free. */
	void close() {
		try {
			java.lang.reflect.Field ch = com.zenlavex.irhost.mina.MinaService.class.getDeclaredField("receiveChannel");
			ch.setAccessible(true);
			java.nio.channels.DatagramChannel c = (java.nio.channels.DatagramChannel) ch.get(null);
			if (c != null) {
				c.close();
			}
			wakeReceiveThreads();
			Thread.sleep(100);
			java.lang.reflect.Field helper = com.zenlavex.irhost.db.DBHelper.class.getDeclaredField("helper");
			helper.setAccessible(true);
			helper.set(null, null); // this test's database goes with its app
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			System.setSecurityManager(before);
		}
	}

	private static void wakeReceiveThreads() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().equals("com.zenlavex.irhost.mina.NioReceiveThread")) {
				t.interrupt();
			}
		}
	}

	/** A later start, then the app's own search finds the gateway stand-in and logs in. */
	MainFragment home() {
		phone.launch();
		phone.run(300);
		phone.launch();
		waitFor(5000, () -> phone.run(100) instanceof MainFragment);
		MainFragment main = (MainFragment) phone.top();
		// The search ends within about 15 s; a search that lost a reply is tried again, as a user would.
		for (int attempt = 1; !found(main); attempt++) {
			assertTrue("the search finds the gateway", attempt <= 3);
			main.search(1);
			long end = System.currentTimeMillis() + 16000;
			while (!found(main) && System.currentTimeMillis() < end) {
				phone.run(250);
			}
		}
		phone.run(500);
		return main;
	}

	private boolean found(MainFragment main) {
		return new GatewayDao(phone.app).queryGatewayByUid(gateway.uid()) != null && rows(main).contains(gateway.name());
	}

	/** The texts of the device list's rows, the gateway expanded. */
	List<String> rows(MainFragment main) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
		if (list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0
				&& !list.isGroupExpanded(0)) {
			main.findViewById(R.id.group_arrow).performClick();
			phone.run(300);
		}
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.addAll(Phone.texts(list.getChildAt(i)));
		}
		return out;
	}

	/** The gateway row's swipe menu: add. */
	Activity openAdd(MainFragment main) {
		main.findViewById(R.id.group_add).performClick();
		Activity add = phone.run(300);
		assertTrue(add instanceof CreateNewDeviceActivity);
		return add;
	}

	/** Adds a device of the type named as DeviceTypeActivity lists it. */
	Device addDevice(MainFragment main, String type, String name) {
		Activity add = openAdd(main);
		((EditText) add.findViewById(R.id.name_et)).setText(name);
		click(add, "choiceDeviceType");
		Activity types = phone.run(300);
		assertTrue(types instanceof DeviceTypeActivity);
		clickRow((ListView) types.findViewById(R.id.listview), type);
		phone.run(300);
		assertEquals(type, ((TextView) add.findViewById(R.id.type_tv)).getText().toString());
		click(add, "save");
		phone.run(1200); // device numbers are seconds: one device a second
		assertTrue(add.isFinishing());
		return device(name);
	}

	Device device(String name) {
		for (Device d : new DeviceDao(phone.app).queryDevices(gateway.uid())) {
			if (name.equals(d.getName())) {
				return d;
			}
		}
		return null;
	}

	/** Taps a device row (the device's control screen), or a button of its swipe menu. */
	Activity openChild(MainFragment main, String name, int button) {
		rows(main);
		ChildLayout row = childRow(main, name);
		assertNotNull(name + " listed", row);
		if (button != 0) {
			row.findViewById(button).performClick();
		} else {
			long t = SystemClock.uptimeMillis();
			row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		return phone.run(500);
	}

	ChildLayout childRow(MainFragment main, String name) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			ChildLayout c = v instanceof ChildLayout ? (ChildLayout) v : (ChildLayout) Phone.find(v, ChildLayout.class::isInstance);
			if (c != null && Phone.texts(c).contains(name)) {
				return c;
			}
		}
		return null;
	}

	/** Calls the android:onClick handler name of a view of a. */
	void click(Activity a, String handler) {
		View v = Phone.withOnClick(a, handler);
		assertNotNull(handler + " wired", v);
		v.performClick();
		phone.run(300);
	}

	/** Clicks the list row that shows text. */
	void clickRow(ListView lv, String text) {
		for (int pos = 0; pos < lv.getAdapter().getCount(); pos++) {
			View row = lv.getAdapter().getView(pos, null, lv);
			if (Phone.texts(row).contains(text)) {
				lv.performItemClick(row, pos, lv.getAdapter().getItemId(pos));
				return;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	/** A view of the popup window shown last. */
	View popup(int id) {
		View v = shown(id);
		assertNotNull("a popup shows " + id, v);
		return v;
	}

	/** The views of the shown windows (activities, popups), oldest first. */
	@SuppressWarnings("unchecked")
	static List<View> windows() {
		try {
			Object wmg = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			return new ArrayList<>((List<View>) Phone.field(wmg.getClass(), wmg, "mViews"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A shown view with this id in any window, the newest window first; null when none. */
	View shown(int id) {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	void waitFor(long ms, BooleanSupplier done) {
		boolean held = phone.until(done, ms);
		assertTrue("timed out; the gateway had " + gateway.commands(), held);
	}
}
