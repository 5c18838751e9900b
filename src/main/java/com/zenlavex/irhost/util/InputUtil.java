package com.zenlavex.irhost.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputUtil {

	/**
	 * Hides the soft keyboard from the focused view; nothing happens when no view has focus.
	 */
	public static void hideInput(Activity activity) {
		InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * True when the soft keyboard covers the window: the visible part of the window ends more than
	 * a quarter of its height above its bottom.
	 */
	public static boolean inputIsShowing(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Rect visible = new Rect();
		decor.getWindowVisibleDisplayFrame(visible);
		int height = decor.getRootView().getHeight();
		return height - visible.bottom > height / 4;
	}
}
