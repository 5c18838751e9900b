package com.zenlavex.irhost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.bo.Infrared;
import com.zenlavex.irhost.dao.InfraredDao;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.irhost.infrared.MiRemoteCode;
import com.zenlavex.smartcontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** Adding a device under an IR gateway and editing it, from the device list. */
public class AddDeviceTest extends AppTest {

	/**
	 * Screen helper for this test, created in screens and closed in restore.
	 */
	private IrScreens s;

	@Before
	public void screens() throws Exception {
		s = new IrScreens(phone, gateway);
	}

	@After
	public void restore() {
		s.close();
	}

	@Test
	public void addingADeviceListsItUnderItsGatewayAndAMiBoxGetsItsBuiltInCodes() {
		MainFragment main = s.home();
		s.addDevice(main, "Mi box", "Den box");
		Device box = s.device("Den box");
		assertEquals(20, box.getDeviceType());
		assertEquals(gateway.uid(), box.getUid());
		assertTrue(s.rows(main).contains("Den box"));
		// The Mi box gets 9 IR codes under the gateway's uid and its device index; the one stored
		// under key "360004" holds exactly MiRemoteCode's bytes for that key.
		List<Infrared> codes = new InfraredDao(phone.app).queryInfrareds(gateway.uid(), box.getDeviceIndex());
		assertEquals(9, codes.size());
		Infrared ok = new InfraredDao(phone.app).queryInfrared(gateway.uid(), box.getDeviceIndex(), "360004");
		assertArrayEquals(MiRemoteCode.getCode("360004"), ok.getIr());
	}

	@Test
	public void anEmptyNameOrNoTypeIsRefused() {
		MainFragment main = s.home();
		Activity add = s.openAdd(main);
		((EditText) add.findViewById(R.id.name_et)).setText("  ");
		s.click(add, "save");
		assertEquals(add.getString(R.string.add_name_null), Phone.toast());
		((EditText) add.findViewById(R.id.name_et)).setText("Lamp");
		s.click(add, "save");
		assertEquals(add.getString(R.string.add_devicetype_not_choice), Phone.toast());
		assertTrue(phone.top() == add);
		assertNull(s.device("Lamp"));
	}

	@Test
	public void editingRenamesChangesTheIconAndDeletes() {
		MainFragment main = s.home();
		s.addDevice(main, "TV", "Hall TV");
		Activity edit = s.openChild(main, "Hall TV", R.id.child_edit);
		assertTrue(edit instanceof DeviceEditActivity);
		TextView name = (TextView) edit.findViewById(R.id.name_et);
		assertEquals("Hall TV", name.getText().toString());
		name.setText("Den TV");
		// The done action on the name field saves the rename, which shows the modify-success toast
		// after the app has run for 800 ms.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		phone.run(800);
		assertEquals("Den TV", s.device("Den TV").getName());
		assertEquals(edit.getString(R.string.modifyOutlet_success), Phone.toast());
		edit.findViewById(R.id.edit_icon11).performClick(); // the TV icon, type 9
		phone.run(200);
		assertEquals(9, s.device("Den TV").geticonType());
		s.click(edit, "back");
		phone.run(500);
		assertTrue(s.rows(main).contains("Den TV"));

		// Deleting asks for confirmation in a popup; yes closes the edit screen and removes the
		// device from both the database and the list.
		edit = s.openChild(main, "Den TV", R.id.child_edit);
		s.click(edit, "delete");
		s.popup(R.id.yes_tv).performClick();
		phone.run(500);
		assertTrue(edit.isFinishing());
		assertNull(s.device("Den TV"));
		assertTrue(!s.rows(main).contains("Den TV"));
	}
}
