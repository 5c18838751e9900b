package com.zenlavex.irhost.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.zenlavex.smartcontrol.R;

/**
 * The app's wait dialog: layout progress_dialog in a theme_dialog_alert window. The back key
 * cancels it (callers listen for that); a touch outside does not.
 */
public class MyDialog {

	public static Dialog getMyDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.theme_dialog_alert);
		dialog.setContentView(R.layout.progress_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** Shows the dialog unless it is showing already or its activity is finishing. */
	public static void show(Context context, Dialog dialog) {
		if (dialog == null || dialog.isShowing()) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog.show();
	}

	public static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
