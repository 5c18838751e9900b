/*
 * Drives the scenes page through its screens. Setup stores a light and a Mi box for the gateway
 * that the app's search finds, and makeScene builds a two-step scene through the add,
 * device-choice and per-device screens. Each test then checks running, editing, deleting or
 * refusing a scene. The helpers from TimingTest (await, back, tap, waitFor) move the app between
 * screens, and back also replays pause and resume on the screen returned to. The gateway object
 * logs every command sent, so tests clear it just before the action whose frames they check.
 */
package com.zenlavex.irhost;

import static com.zenlavex.irhost.TimingTest.await;
import static com.zenlavex.irhost.TimingTest.back;
import static com.zenlavex.irhost.TimingTest.tap;
import static com.zenlavex.irhost.TimingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.dao.DeviceDao;
import com.zenlavex.irhost.dao.GatewayDao;
import com.zenlavex.irhost.dao.SceneBindDao;
import com.zenlavex.irhost.dao.SceneDao;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.view.NameEditText;
import com.zenlavex.smartcontrol.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** Scenes, from the scenes page, run against the gateway stand-in. */
public class SceneTest extends AppTest {

	/**
	 * The same guard as TimingTest: an empty database per test, an exit turned into a failure, and
	 * the receive threads ended afterwards.
	 */
	@Rule
	public final TimingTest.Guard guard = new TimingTest.Guard();

	private MainFragment main;
	private Device light;
	private Device mibox;

	/** The gateway comes in by the app's search; its light (RF) and Mi box (IR) are stored as the device screens would. */
	@Before
	public void gatewayWithALightAndAMiBox() throws Exception {
		// Must run before device(), which reads the gateway's rfid from the gateway row that the
		// search stores.
		main = TimingTest.started(phone);
		// Type 1 with RF key 5; the run test later finds this 5 in the frame sent for the light's
		// step.
		light = device(1, "Lamp", 5);
		mibox = device(20, "Mi box", 0);
		// "menu_scence" is the side menu item's tag as the app spells it.
		TimingTest.menu(phone, main, "menu_scence");
	}

	@Test
	public void sceneMadeOnItsScreenRunsItsStepsOnTheGatewayAndReportsTheResult() {
		makeScene("Evening");
		ListView scenes = (ListView) main.findViewById(R.id.sceneList_lv);
		assertEquals("[Evening]", Phone.texts(scenes).toString());
		// Drops the frames sent while making the scene, so commands() holds only those of the run.
		gateway.clear();
		scenes.performItemClick(scenes.getChildAt(0), 0, 0);
		// The success toast can come before the Mi box step, which waits out its 1 s delay. The
		// extra second of running lets that frame out before the check.
		waitFor(phone, () -> main.getString(R.string.scene_ctrl_success_all).equals(Phone.toast()), 10000);
		phone.run(1000);
		// dc for the light step, then ic for the Mi box step.
		assertEquals("one frame per step", "[dc, ic]", gateway.commands().toString());
		byte[] dc = gateway.last("dc");
		// Byte 25 is the 5 given to the light as rfKey in setup.
		assertEquals("on, light's RF key", "1 5", dc[24] + " " + dc[25]);
	}

	@Test
	public void longPressEditsTheSceneAndDeleteRemovesItAndItsSteps() {
		makeScene("Evening");
		ListView scenes = (ListView) main.findViewById(R.id.sceneList_lv);
		// A long press opens the scene's editor with its stored values instead of running it.
		scenes.getChildAt(0).performLongClick();
		SceneActivity edit = await(phone, SceneActivity.class);
		EditText name = (EditText) edit.findViewById(R.id.name_et);
		assertEquals("Evening", name.getText().toString());
		name.setText("Late night");
		tap(edit, R.string.save);
		// back replays resume on the scenes page, so its list is read again before the new name is
		// checked.
		back(phone, main);
		assertEquals("[Late night]", Phone.texts(scenes).toString());
		scenes.getChildAt(0).performLongClick();
		SceneActivity delete = await(phone, SceneActivity.class);
		phone.run(300);
		// One row per stored step: the light and the Mi box.
		assertEquals(2, ((ViewGroup) delete.findViewById(R.id.device_ll)).getChildCount());
		tap(delete, R.string.delete);
		phone.run(200);
		// Delete asks in a popup, and its yes view confirms.
		shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.yes_tv).performClick();
		waitFor(phone, () -> main.getString(R.string.scene_delete_success).equals(Phone.toast()), 15000);
		back(phone, main);
		assertEquals("[]", Phone.texts(scenes).toString());
		// Both the scene and its step bindings must be gone from the database.
		assertTrue(new SceneDao(phone.app).selAllScene().isEmpty());
		assertTrue(new SceneBindDao(phone.app).selAllSceneBinds().isEmpty());
	}

	@Test
	public void aLongPressOpensTheSceneWithoutRunningIt() {
		makeScene("Evening");
		ListView scenes = (ListView) main.findViewById(R.id.sceneList_lv);
		View row = scenes.getChildAt(0);
		// Coordinates in the list's own space: the row's centre, moved down by the row's top.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		gateway.clear();
		long down = SystemClock.uptimeMillis();
		// Down and up 1000 ms apart make a long press; a tap would run the scene, as in the first
		// test.
		scenes.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		phone.run(1000);
		scenes.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		await(phone, SceneActivity.class);
		// Two more seconds, so the frames of any run, including a delayed step, would have reached
		// the gateway.
		phone.run(2000);
		assertEquals("[]", gateway.commands().toString());
	}

	@Test
	public void tooShortANameOrNoIconIsRefused() {
		main.findViewById(R.id.add_iv).performClick();
		SceneActivity scene = await(phone, SceneActivity.class);
		((EditText) scene.findViewById(R.id.name_et)).setText("Evening");
		// "Evening" has 7 characters, so only the missing icon is refused here.
		tap(scene, R.string.save);
		phone.run(300);
		assertEquals(scene.getString(R.string.scene_icon_no_choice), Phone.toast());
		((EditText) scene.findViewById(R.id.name_et)).setText("Eve");
		((ViewGroup) scene.findViewById(R.id.icon_ll)).getChildAt(1).performClick();
		tap(scene, R.string.save);
		phone.run(300);
		assertEquals(scene.getString(R.string.scene_name_length_error), Phone.toast());
		assertTrue("says the allowed length", Phone.toast().contains("6 to 12"));
		// After both refusals, add keeps the editor in front and nothing has been stored.
		tap(scene, R.string.add);
		phone.run(300);
		assertTrue(phone.top() == scene);
		assertTrue(new SceneDao(phone.app).selAllScene().isEmpty());
	}

	/**
	 * Scenes page → add → name and icon → add the light (on) and the Mi box (OK key, 1 s later) → save.
	 */
	private void makeScene(String name) {
		main.findViewById(R.id.add_iv).performClick();
		SceneActivity scene = await(phone, SceneActivity.class);
		((EditText) scene.findViewById(R.id.name_et)).setText(name);
		((ViewGroup) scene.findViewById(R.id.icon_ll)).getChildAt(2).performClick();
		choose(scene, light);
		View on = await(phone, ChoiceSwitchDeviceActivity.class).findViewById(R.id.switch_layout);
		// Touching a quarter of the way down the switch layout sets the step to On, as the step
		// texts below show.
		touch(on, on.getWidth() / 2, on.getHeight() / 4);
		back(phone, scene);
		choose(scene, mibox);
		// The Mi box key is found by its view tag, and the step list then shows it as OK.
		await(phone, ChooseMiActivity.class).getWindow().getDecorView().findViewWithTag("360004").performClick();
		back(phone, scene);
		ViewGroup steps = (ViewGroup) scene.findViewById(R.id.device_ll);
		assertEquals("[Lamp, On, 0, Mi box, OK, 0]", Phone.texts(steps).toString());
		// Child 1 is the Mi box row. Its delay goes to 1, and the done action commits the typed
		// value.
		NameEditText delay = (NameEditText) steps.getChildAt(1).findViewById(R.id.delay_et);
		delay.setText("1");
		delay.onEditorAction(EditorInfo.IME_ACTION_DONE);
		phone.run(500);
		tap(scene, R.string.save);
		// Saving goes through the gateway, so up to 15 s is allowed for the success toast.
		waitFor(phone, () -> scene.getString(R.string.save_success).equals(Phone.toast()), 15000);
		back(phone, main);
	}

	/** Add → the device's row in the scene's device list. */
	private void choose(SceneActivity scene, Device device) {
		tap(scene, R.string.add);
		ListView list = (ListView) await(phone, SceneChoiceDeviceListActivity.class).findViewById(R.id.listview);
		// Lets the device list fill before it is searched.
		phone.run(300);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Device) list.getAdapter().getItem(i)).getDeviceIndex() == device.getDeviceIndex()) {
				// getView builds the row from the adapter, so this works even when the row is not
				// a visible child of the list.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// Reached only when no listed device has the same index.
		throw new AssertionError(device.getName() + " not listed");
	}

	private static void touch(View v, float x, float y) {
		// Down and up 100 ms apart at one point make a tap, well short of a long press.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	private Device device(int type, String name, int rfKey) {
		DeviceDao dao = new DeviceDao(phone.app);
		Device d = new Device();
		// The DAO hands out the next free device index, so the two devices get different indexes.
		d.setDeviceIndex(dao.obtainDeviceIndex());
		d.setDeviceType(type);
		d.setName(name);
		d.setRfKey(rfKey);
		d.setUid(gateway.uid());
		d.setModel(gateway.model());
		// Ties the device to the gateway's stored rfid, looked up by the gateway's uid.
		d.setRfid(new GatewayDao(phone.app).queryGatewayByUid(gateway.uid()).getRfid());
		dao.insDevice(d);
		return d;
	}
}
