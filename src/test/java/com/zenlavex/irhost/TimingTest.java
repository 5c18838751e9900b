package com.zenlavex.irhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.irhost.bo.MyTimeZone;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.smartcontrol.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Timers, the socket countdown and the time zone, from the app's screens against the gateway stand-in. */
public class TimingTest extends AppTest {

	@Test
	public void timeZoneConfirmWritesTheZoneToEachGatewayThenSetsItsClock() {
		MainFragment main = started(phone);
		menu(phone, main, "menu_more");
		main.findViewById(R.id.more_timezone).performClick();
		Activity tz = phone.run(300);
		assertTrue(tz instanceof TimeZoneActivity);
		ListView list = (ListView) tz.findViewById(R.id.timezoneList_lv);
		assertEquals(10, list.getAdapter().getCount());
		int tokyo = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Asia/Tokyo".equals(((MyTimeZone) list.getAdapter().getItem(i)).getId())) {
				tokyo = i;
			}
		}
		View row = list.getAdapter().getView(tokyo, null, list);
		assertEquals("[Tokyo, GMT+09:00]", Phone.texts(row).toString());
		list.performItemClick(row, tokyo, tokyo);
		gateway.clear();
		tap(tz, R.string.confirm);
		waitFor(phone, () -> tz.getString(R.string.timeZone_synchronization_completed).equals(toast()), 8000);
		assertEquals(9, gateway.timeZone());
		assertEquals(1, gateway.dst());
		List<String> sent = gateway.commands();
		assertTrue(sent.toString(), sent.indexOf("tm") >= 0 && sent.lastIndexOf("cs") > sent.indexOf("tm"));
	}

	/** Launches the app past the guide and lets its search bring the gateway stand-in in. */
	static MainFragment started(Phone phone) {
		phone.launch();
		phone.run(300);
		phone.launch();
		MainFragment main = (MainFragment) phone.run(1000);
		main.search((View) null);
		waitFor(phone, () -> main.getString(R.string.find_success).equals(toast()), 15000);
		return main;
	}

	static void menu(Phone phone, MainFragment main, String tag) {
		main.openleft(null);
		phone.run(300);
		main.getWindow().getDecorView().findViewWithTag(tag).performClick();
		phone.run(300);
	}

	/** Clicks the shown view with this text. */
	static void tap(Activity a, int text) {
		View v = find(a.getWindow().getDecorView(), a.getString(text));
		assertTrue(a.getString(text) + " shown", v != null);
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText());
	}

	static void waitFor(Phone phone, BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue("timed out; toast " + toast(), System.currentTimeMillis() < end);
			phone.run(100);
		}
	}
}
