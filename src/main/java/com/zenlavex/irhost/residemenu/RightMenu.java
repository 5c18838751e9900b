package com.zenlavex.irhost.residemenu;

import android.app.Activity;
import android.widget.TextView;

import com.zenlavex.smartcontrol.R;

/**
 * Right-hand menu of a device screen (DeviceFragment): layout rightmenu_layout in the right column
 * of the side menu, with the device's uid shown under it.
 */
public class RightMenu extends ResideMenu {

	public RightMenu(Activity activity) {
		super(activity, R.layout.rightmenu_layout, 1);
	}

	public void setuid(String uid) {
		((TextView) findViewById(R.id.main_uid)).setText(uid);
	}

	/**
	 * No view is kept out of the menu's drags (views that drag themselves claim their gestures), so
	 * a new body fragment starts with nothing ignored and there is nothing to clear.
	 */
	public void clearIgnoredViewList() {
	}
}
