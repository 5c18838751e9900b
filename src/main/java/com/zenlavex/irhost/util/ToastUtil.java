/*
 * Shows toasts whose view is a new centered TextView with a drawable background, black 18sp text
 * and padding, and cancels them. Every path shares one static Toast. It is created on first use
 * with the context passed then and reused after, so a new message replaces the view of the current
 * one and the cancel methods hide whichever is showing. Overloads that take a Handler post the
 * work to that handler's thread; the others run on the caller's thread.
 */
package com.zenlavex.irhost.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.smartcontrol.R;

public class ToastUtil {
	/**
	 * Created once in the private show and reused for every later message.
	 */
	private static Toast toast = null;
	private static final int BG_ID = R.drawable.toast_bg;
	private static final int FONT_SIZE = 18;

	/**
	 * Unlike the int overload, a null context is not checked and throws in getTextView.
	 */
	public static void showToast(Context context, String text) {
		TextView tView = getTextView(context);
		tView.setText(text);
		show(context, tView, 0);
	}

	public static void showToast(Context context, int textId) {
		if (context != null) {
			TextView tView = getTextView(context);
			tView.setText(textId);
			show(context, tView, 0);
		}
	}

	/**
	 * Does nothing when mHandler is null. The view is built inside run, on the handler's thread.
	 */
	public static void showToast(final Context context,Handler mHandler,  final int textId) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					TextView tView = getTextView(context);
					tView.setText(textId);
					show(context, tView, 0);
				}
			});
		}
	}

	public static void showToast(final Context context,Handler mHandler,final String text) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					TextView tView = getTextView(context);
					tView.setText(text);
					show(context, tView, 0);
				}
			});
		}
	}

	public static void dismissToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	public static void dismiss(Handler mHandler) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (toast != null) {
						toast.cancel();
					}
				}
			});
		}
	}

	public static void show(Context context, int textId,int LONG) {
		if (context != null) {
			String text = context.getResources().getString(textId);
			TextView tView = getTextView(context);
			tView.setText(text);
			show(context, tView, LONG);
		}
	}

	public static void show(Context context, String text,int LONG) {
		if (context != null) {
			TextView tView = getTextView(context);
			tView.setText(text);
			show(context, tView, LONG);
		}
	}

	/**
	 * The string is looked up and the view built on the caller's thread; only setText and show run
	 * on the handler's thread.
	 */
	public static void show(final Context context,Handler mHandler, int textId,int LONG) {
		if (mHandler != null&&context!=null) {
			String text = context.getResources().getString(textId);
			final TextView tView = getTextView(context);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					tView.setText(text);
					show(context, tView, LONG);
				}
			});
		}
	}

	public static void show(final Context context,Handler mHandler, String text, int LONG) {
		if (mHandler != null&&context!=null) {
			final TextView tView = getTextView(context);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					tView.setText(text);
					show(context, tView, LONG);
				}
			});
		}
	}

	/**
	 * Fills the resource's first format specifier with value, so a resource "Saved %s" with value
	 * "A" gives "Saved A".
	 */
	public static String getToastStr(Context context, int id, String value) {
		String str = context.getResources().getString(id);
		return String.format(str, value);
	}

	private static TextView getTextView(Context context) {
		TextView tView = new TextView(context);
		tView.setTextColor(context.getResources().getColor(R.color.black));
		tView.setBackgroundResource(BG_ID);
		tView.setTextSize(FONT_SIZE);
		tView.setGravity(Gravity.CENTER);
		// Padding is in pixels: 15 left and right, 8 top and bottom.
		tView.setPadding(15, 8, 15, 8);
		return tView;
	}

	private static void show(Context context, TextView textView, int LONG) {
		if (toast == null) {
			toast = new Toast(context);
		}
		toast.setView(textView);
		// LONG 0 means LENGTH_SHORT; any other value means LENGTH_LONG.
		toast.setDuration(LONG==0?Toast.LENGTH_SHORT:Toast.LENGTH_LONG);
		toast.show();
	}
	public static void cancle(){
		if (toast!=null) {
			toast.cancel();
		}
	}
	public static void cancle(Handler mHandler){
		
		// Skips posting when no toast exists yet.
		if (mHandler != null&&toast!=null) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					toast.cancel();
				}
			});
		}
	}
}
