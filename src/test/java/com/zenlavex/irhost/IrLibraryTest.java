/*
 * Tests IR key learning, the cloud code library and custom keys through IrScreens, which holds the
 * screens and the gateway. An HTTP library from StandardIrHandler is started at the shared
 * HttpStandIn's URL before each test. After the test it is stopped, unless a test already stopped
 * it and set it to null, and then IrScreens is closed. Assertions compare the frames the gateway
 * received with the rows in InfraredDao, DeviceDao and CustomInfraredDao. icCode takes the code
 * out of an ic frame, and airRecord finds the expected record in an IrCodeLibrary air file.
 */
package com.zenlavex.irhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.irhost.bo.CustomInfrared;
import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.CustomInfraredDao;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.fragment.AirCodeFragment;
import com.zenlavex.irhost.fragment.DeviceFragment;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.smartcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import standin.HttpStandIn;
import standin.IrCodeLibrary;
import standin.StandardIrHandler;

/** Learning IR keys, the cloud code library (by a learned key, by brand and model) and custom keys. */
public class IrLibraryTest extends AppTest {

	private IrScreens s;
	private HttpStandIn library;

	@Before
	public void screens() throws Exception {
		s = new IrScreens(phone, gateway);
		library = StandardIrHandler.start(HttpStandIn.shared().url());
	}

	@After
	public void restore() {
		// null when the test stopped the library itself.
		if (library != null) {
			library.stop();
		}
		s.close();
	}

	@Test
	public void aLearnedKeyIsStoredAndSentAndRelearningAsksFirst() {
		MainFragment main = s.home();
		Device tv = s.addDevice(main, "TV", "Hall TV");
		Activity screen = s.openChild(main, "Hall TV", 0);
		assertTrue(screen instanceof DeviceFragment);
		View power = screen.findViewById(R.id.bt1);
		// The power button's tag is the key under which its learned code is stored.
		assertEquals("310110", power.getTag());
		power.performLongClick();
		// Waits for both the gateway's learned code and the stored row, since the app saves after
		// the gateway reports.
		s.waitFor(10000, () -> gateway.learned().size() == 1
				&& new InfraredDao(phone.app).queryInfrared(gateway.uid(), tv.getDeviceIndex(), "310110") != null);
		byte[] first = gateway.learned().get(0);
		assertEquals(screen.getString(R.string.ir_learn_success), Phone.toast());
		assertArrayEquals(first, new InfraredDao(phone.app).queryInfrared(gateway.uid(), tv.getDeviceIndex(), "310110").getIr());

		power.performClick();
		s.waitFor(5000, () -> gateway.last("ic") != null);
		phone.run(300);
		// The code sent in the ic frame must be exactly the bytes learned.
		assertArrayEquals(first, icCode(gateway.last("ic")));
		assertEquals(screen.getString(R.string.success_ctrl), Phone.toast());

		// Clears the gateway's record of commands, so the checks that follow see only what the
		// relearn triggers.
		gateway.clear();
		power.performLongClick();
		phone.run(500);
		assertEquals(screen.getString(R.string.ir_learn_msg1), ((TextView) s.popup(R.id.content_tv)).getText().toString());
		// Relearning asks with ir_learn_msg1 first; no ls may reach the gateway before yes is
		// pressed.
		assertTrue(!gateway.commands().contains("ls"));
		s.popup(R.id.yes_tv).performClick();
		s.waitFor(10000, () -> gateway.learned().size() == 2);
		phone.run(500);
		byte[] second = gateway.learned().get(1);
		// The second learned code replaces the first under the same key.
		assertArrayEquals(second, new InfraredDao(phone.app).queryInfrared(gateway.uid(), tv.getDeviceIndex(), "310110").getIr());
	}

	@Test
	public void theFirstLearnedAirKeyFindsTheLibraryFilesAndSavingOneSwitchesToTheLibraryScreen() {
		MainFragment main = s.home();
		Device air = s.addDevice(main, "Air conditioner", "Bedroom");
		DeviceFragment screen = (DeviceFragment) s.openChild(main, "Bedroom", 0);
		screen.findViewById(R.id.bt1).performLongClick();
		// After learning, the app looks the code up in the library and lists the matching products
		// in product_lv.
		s.waitFor(15000, () -> s.shown(R.id.product_lv) != null);
		ListView products = (ListView) s.shown(R.id.product_lv);
		assertEquals(IrCodeLibrary.AIR.size(), products.getAdapter().getCount());
		// The popup reports the count of matches formatted into ir_check_success.
		assertEquals(screen.getString(R.string.ir_check_success, IrCodeLibrary.AIR.size()),
				((TextView) s.popup(R.id.content_tv)).getText().toString());
		View best = products.getAdapter().getView(0, null, products);
		products.performItemClick(best, 0, 0);
		Activity test = phone.run(1500);
		assertTrue(test instanceof TestAirActivity);

		// Example: power 2, mode 0, wind 0, direction 0 and 23 degrees pick one record of file 000
		// through airRecord.
		test.findViewById(R.id.bt_power).performClick(); // power off: "2" power 2, mode 0, wind 0, swing 0, 23 degrees
		s.waitFor(5000, () -> gateway.last("ic") != null);
		byte[] off = airRecord("000", 2, 0, 0, 0, 23);
		assertArrayEquals(off, icCode(gateway.last("ic")));

		test.findViewById(R.id.device_right).performClick(); // save
		s.waitFor(10000, test::isFinishing);
		Device saved = new DeviceDao(phone.app).queryDevice(gateway.uid(), air.getDeviceIndex());
		// Saving marks the device as using a library file, names the file, and stores the sent
		// record under key 2200023.
		assertEquals(1, saved.getStandardIRFlag());
		assertEquals("000.db", saved.getFilename());
		assertArrayEquals(off, new InfraredDao(phone.app).queryInfrared(gateway.uid(), air.getDeviceIndex(), "2200023").getIr());
		// The control screen itself switches to AirCodeFragment after the save.
		assertTrue(screen.getSupportFragmentManager().findFragmentByTag("fragment") instanceof AirCodeFragment);

		// the library screen: power, then mode and fan while on (power 0) send the file's records
		int[][] keys = { { R.id.bt_power, 2, 0, 0 }, { R.id.bt_mode, 0, 1, 0 }, { R.id.bt_windValue, 0, 1, 1 } };
		for (int[] k : keys) {
			// Cleared before each key, so last("ic") is that key's frame.
			gateway.clear();
			screen.findViewById(k[0]).performClick();
			s.waitFor(5000, () -> gateway.last("ic") != null);
			assertArrayEquals(airRecord("000", k[1], k[2], k[3], 0, 23), icCode(gateway.last("ic")));
			phone.run(300);
		}
	}

	@Test
	public void theBrandFilterListsTheMatchingCodesOfABrandWithASpaceInItsName() {
		MainFragment main = s.home();
		s.addDevice(main, "Air conditioner", "Bedroom");
		DeviceFragment screen = (DeviceFragment) s.openChild(main, "Bedroom", 0);
		Activity choice = openCodeChoice(screen);
		((ChoiceInfraredActivity) choice).choiceCompany(null);
		phone.run(300);
		ListView companies = (ListView) s.shown(R.id.company_lv);
		companies.performItemClick(companies.getAdapter().getView(1, null, companies), 1, 1);
		phone.run(300);
		assertEquals("Brand 2", ((TextView) choice.findViewById(R.id.company_tv)).getText().toString());
		choice.findViewById(R.id.filtrate_tv).performClick();
		s.waitFor(15000, () -> String.format(choice.getString(R.string.ir_filter_success), "Brand 2").equals(Phone.toast()));
		// The filter lists one model per entry of IrCodeLibrary.AIR.
		assertEquals(IrCodeLibrary.AIR.size(), ((ListView) choice.findViewById(R.id.model_lv)).getAdapter().getCount());
	}

	@Test
	public void anUnreachableLibraryShowsNotFoundAndKeepsTheLearnedKey() {
		// The library is stopped before the app starts, so the lookup after learning cannot reach
		// it.
		library.stop();
		library = null;
		MainFragment main = s.home();
		Device air = s.addDevice(main, "Air conditioner", "Bedroom");
		Activity screen = s.openChild(main, "Bedroom", 0);
		screen.findViewById(R.id.bt1).performLongClick();
		s.waitFor(15000, () -> screen.getString(R.string.ir_check_fail).equals(popupText()));
		// The learned code under 311011 stays stored though the lookup failed.
		assertNotNull(new InfraredDao(phone.app).queryInfrared(gateway.uid(), air.getDeviceIndex(), "311011"));
	}

	@Test
	public void choosingAnAirCodeByBrandAndModelSavesItAndClosesWithTheResult() {
		MainFragment main = s.home();
		Device air = s.addDevice(main, "Air conditioner", "Bedroom");
		DeviceFragment screen = (DeviceFragment) s.openChild(main, "Bedroom", 0);
		Activity choice = openCodeChoice(screen);
		// Brand 1 is preselected when the choice screen opens.
		assertEquals("Brand 1", ((TextView) choice.findViewById(R.id.company_tv)).getText().toString());
		ListView models = (ListView) choice.findViewById(R.id.model_lv);
		s.clickRow(models, "3 Brand 1021");
		Activity test = phone.run(1500);
		assertTrue(test instanceof TestAirActivity);
		test.findViewById(R.id.bt_mode).performClick(); // mode 1 (cooling)
		s.waitFor(5000, () -> gateway.last("ic") != null);
		assertArrayEquals(airRecord("021", 1, 1, 0, 0, 23), icCode(gateway.last("ic")));
		test.findViewById(R.id.device_right).performClick();
		s.waitFor(10000, choice::isFinishing);
		// The choice screen closes with the SAVE result code.
		assertEquals(ChoiceInfraredActivity.SAVE, shadowOf(choice).getResultCode());
		assertEquals("021.db", new DeviceDao(phone.app).queryDevice(gateway.uid(), air.getDeviceIndex()).getFilename());
		// Robolectric does not hand the result back to the control screen, so deliverResult does,
		// and the switch to AirCodeFragment follows.
		deliverResult(screen, ChoiceInfraredActivity.class, ChoiceInfraredActivity.SAVE);
		assertTrue(screen.getSupportFragmentManager().findFragmentByTag("fragment") instanceof AirCodeFragment);
	}

	@Test
	public void choosingATvCodeByBrandAndModelSavesItAndClosesWithTheResult() {
		MainFragment main = s.home();
		Device tv = s.addDevice(main, "TV", "Hall TV");
		Activity choice = openCodeChoice((DeviceFragment) s.openChild(main, "Hall TV", 0));
		s.clickRow((ListView) choice.findViewById(R.id.model_lv), "1 isotc002");
		Activity test = phone.run(1500);
		assertTrue(test instanceof TestTvActivity);
		test.findViewById(R.id.bt1).performClick(); // power: key number 0, the first record, sent whole
		s.waitFor(5000, () -> gateway.last("ic") != null);
		byte[] file = IrCodeLibrary.tvFile("002");
		// In a TV file the record length is byte 4 alone, not the two bytes used in air files; key
		// 0's record is bytes 0 to len-1.
		int len = file[4] & 0xFF;
		assertArrayEquals(Arrays.copyOfRange(file, 0, len), icCode(gateway.last("ic")));
		test.findViewById(R.id.device_right).performClick();
		// Saving finishes both the test screen and the choice screen.
		s.waitFor(10000, () -> test.isFinishing() && choice.isFinishing());
		assertEquals(ChoiceInfraredActivity.SAVE, shadowOf(choice).getResultCode());
		assertEquals("TV_002.db", new DeviceDao(phone.app).queryDevice(gateway.uid(), tv.getDeviceIndex()).getFilename());
	}

	@Test
	public void aModelWithoutACodeFileFailsToDownload() {
		MainFragment main = s.home();
		s.addDevice(main, "Air conditioner", "Bedroom");
		Activity choice = openCodeChoice((DeviceFragment) s.openChild(main, "Bedroom", 0));
		s.clickRow((ListView) choice.findViewById(R.id.model_lv), "4 Brand 1022");
		phone.run(1500);
		// A model with no code file gives ir_down_fail, and the choice screen stays on top.
		assertEquals(choice.getString(R.string.ir_down_fail), Phone.toast());
		assertTrue(phone.top() == choice);
	}

	@Test
	public void customSingleAndCombinedKeysSendTheirCodesInOrder() {
		MainFragment main = s.home();
		Device tv = s.addDevice(main, "TV", "Hall TV");
		Activity screen = s.openChild(main, "Hall TV", 0);
		// Power is learned first, so its code exists to be used as a combined step.
		screen.findViewById(R.id.bt1).performLongClick(); // learn power
		s.waitFor(10000, () -> new InfraredDao(phone.app).queryInfrared(gateway.uid(), tv.getDeviceIndex(), "310110") != null);

		screen.findViewById(R.id.tv_custon1).performLongClick();
		// In the popup no picks a single custom key and yes a combined one.
		s.popup(R.id.no_tv).performClick(); // single
		Activity single = phone.run(300);
		assertTrue(single instanceof CustonSingleActivity);
		((EditText) single.findViewById(R.id.name_et)).setText("Movie");
		s.click(single, "learn");
		// The single key's learned code is stored under 310132.
		s.waitFor(10000, () -> new InfraredDao(phone.app).queryInfrared(gateway.uid(), tv.getDeviceIndex(), "310132") != null);
		s.click(single, "save");
		phone.run(500);
		TextView custom1 = (TextView) screen.findViewById(R.id.tv_custon1);
		assertEquals("Movie", custom1.getText().toString());
		// The second learned code is the custom key's, after the power code.
		byte[] movie = gateway.learned().get(1);
		gateway.clear();
		custom1.performClick();
		s.waitFor(5000, () -> gateway.last("ic") != null);
		assertArrayEquals(movie, icCode(gateway.last("ic")));

		screen.findViewById(R.id.tv_custon2).performLongClick();
		s.popup(R.id.yes_tv).performClick(); // combined
		Activity combine = phone.run(300);
		assertTrue(combine instanceof CustonCombineActivity);
		((EditText) combine.findViewById(R.id.name_et)).setText("Night");
		// Two steps in order: the learned power key, then the custom single key.
		pickStep(combine, R.id.bt1);
		pickStep(combine, R.id.tv_custon1);
		LinearLayoutRows rows = new LinearLayoutRows((android.view.ViewGroup) combine.findViewById(R.id.custom_ll));
		assertEquals(2, rows.count());
		TextView delay = (TextView) rows.row(1).findViewById(R.id.delay_et);
		delay.setText("1");
		// Sets the second step's delay to 1, committed with DONE.
		delay.onEditorAction(EditorInfo.IME_ACTION_DONE);
		phone.run(500);
		s.click(combine, "save");
		phone.run(500);
		CustomInfrared night = new CustomInfraredDao(phone.app).selCustomInfrared(gateway.uid(), tv.getDeviceIndex(), "310133");
		assertEquals("Night", night.getName());
		// The combined key is stored under 310133 with its name, and getTag must read 1.
		assertEquals(1, night.getTag());

		gateway.clear();
		screen.findViewById(R.id.tv_custon2).performClick();
		// the first step at once, the second 1 s + 500 ms later
		s.waitFor(5000, () -> gateway.last("ic") != null);
		assertArrayEquals(gateway.learned().get(0), icCode(gateway.last("ic")));
		// The second step's frame must carry the single custom key's code.
		s.waitFor(5000, () -> Arrays.equals(movie, icCode(gateway.last("ic"))));
		phone.run(1000);
		// The extra second of running shows that no further frame followed the two steps.
		assertEquals("one frame per step", "[ic, ic]", gateway.commands().toString());
	}

	/** The system's part: the result of the activity that screen started for a result. */
	private void deliverResult(Activity screen, Class<?> started, int resultCode) {
		org.robolectric.shadows.ShadowActivity.IntentForResult asked;
		// Skips started intents until one for started with a non-negative request code; running
		// out fails the assertNotNull.
		do {
			asked = shadowOf(screen).getNextStartedActivityForResult();
			assertNotNull(started + " started for a result", asked);
		} while (!asked.intent.getComponent().getClassName().equals(started.getName()) || asked.requestCode < 0);
		// Hands that result back with no data, as the system would.
		shadowOf(screen).receiveResult(asked.intent, resultCode, null);
		phone.run(300);
	}

	/** The right menu's code choice (device_code) of a device's control screen. */
	private Activity openCodeChoice(DeviceFragment screen) {
		screen.openright(null);
		phone.run(300);
		View item = null;
		// The right menu's item may sit in any window, so all are searched and the first view
		// tagged device_code is kept.
		for (View w : IrScreens.windows()) {
			item = item != null ? item : w.findViewWithTag("device_code");
		}
		assertNotNull(item);
		item.performClick();
		Activity choice = phone.run(500);
		assertTrue(choice instanceof ChoiceInfraredActivity);
		return choice;
	}

	/** Add a step on the combined key's screen: the TV screen opens (ChooseTVActivity); a key is picked. */
	private void pickStep(Activity combine, int key) {
		s.click(combine, "add");
		Activity choose = phone.run(500);
		assertTrue(choose instanceof ChooseTVActivity);
		choose.findViewById(key).performClick();
		phone.run(500);
		// Picking a key finishes ChooseTVActivity and adds it as a step.
		assertTrue(choose.isFinishing());
	}

	/**
	 * The children of custom_ll in order, one per step of the combined key.
	 */
	private static class LinearLayoutRows {
		private final android.view.ViewGroup group;

		LinearLayoutRows(android.view.ViewGroup group) {
			this.group = group;
		}

		int count() {
			return group.getChildCount();
		}

		View row(int i) {
			return group.getChildAt(i);
		}
	}

	private String popupText() {
		View v = s.shown(R.id.content_tv);
		// null while no content_tv is shown, so the wait keeps polling.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** The IR code that an ic request carries: [22-23] length, [24..] code. */
	static byte[] icCode(byte[] ic) {
		assertNotNull("ic sent", ic);
		// Bytes 22 and 23 are the length, low byte first; e.g. 0x10 and 0x01 give 272, so the code
		// is bytes 24 to 295.
		int n = (ic[22] & 0xFF) | (ic[23] & 0xFF) << 8;
		return Arrays.copyOfRange(ic, 24, 24 + n);
	}

	/** The record of an air code file for one state (the whole record is the code the app sends). */
	static byte[] airRecord(String model, int power, int mode, int wind, int dir, int temp) {
		byte[] file = IrCodeLibrary.airFile(model);
		// Bytes 4 and 5 give the record length, low byte first; records follow one another at that
		// length.
		int len = (file[4] & 0xFF) | (file[5] & 0xFF) << 8;
		for (int off = 0; off < file.length; off += len) {
			// Bytes 18 to 22 of a record hold power, mode, temperature, wind and direction, in
			// that order, unlike the parameter order.
			if (file[off + 18] == power && file[off + 19] == mode && file[off + 20] == temp && file[off + 21] == wind
					&& file[off + 22] == dir) {
				return Arrays.copyOfRange(file, off, off + len);
			}
		}
		// No record matching the state fails the test.
		throw new AssertionError("no record");
	}
}
