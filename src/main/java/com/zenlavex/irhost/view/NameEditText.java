package com.zenlavex.irhost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * An EditText that tells its listener when input ends: the IME's done action, or the back key
 * that closes the keyboard while the box has focus.
 */
public class NameEditText extends EditText {

	public interface OnFinishComposingListener {
		void finishComposing();
	}

	private OnFinishComposingListener finishComposingListener;

	public NameEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFinishComposingListener(OnFinishComposingListener listener) {
		this.finishComposingListener = listener;
	}

	@Override
	public void onEditorAction(int actionCode) {
		super.onEditorAction(actionCode);
		if (actionCode == EditorInfo.IME_ACTION_DONE && finishComposingListener != null) {
			finishComposingListener.finishComposing();
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The back key goes to the view before the IME hides itself; it is not consumed, so the
		// keyboard still closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && hasFocus()
				&& finishComposingListener != null) {
			finishComposingListener.finishComposing();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
