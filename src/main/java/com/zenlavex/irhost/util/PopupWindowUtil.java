package com.zenlavex.irhost.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;

import com.zenlavex.smartcontrol.R;

public class PopupWindowUtil {

	/**
	 * Makes the popup focusable (it takes the back key and the keyboard) and closable by a touch
	 * outside, with the given background. anim picks the animation: 0 drops down from the top
	 * (lists shown under a view), 1 scales in (dialogs), 2 the plain popup animation (full-screen
	 * prompts).
	 */
	public static void initPopup(PopupWindow popup, Drawable background, int anim) {
		popup.setBackgroundDrawable(background);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(anim == 0 ? R.style.top_to_bottom_anim
				: anim == 1 ? R.style.popup_scale_anim : R.style.popup_anim);
	}

	public static void initPopup(PopupWindow popup, Drawable background) {
		initPopup(popup, background, 2);
	}

	/**
	 * For progress popups: transparent background.
	 */
	public static void initPopup(PopupWindow popup, Context context) {
		initPopup(popup, context.getResources().getDrawable(R.drawable.tran_bg), 2);
	}

	public static void disPopup(PopupWindow popup) {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
}
