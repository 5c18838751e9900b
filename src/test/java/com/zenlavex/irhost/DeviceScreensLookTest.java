package com.zenlavex.irhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.fragment.MainFragment;
import com.zenlavex.smartcontrol.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.GatewayStandIn;

/** Each control screen, opened from its row, drawn into target/screens/ with its keys shown. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceScreensLookTest extends DeviceScreens {

	@Test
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
}
