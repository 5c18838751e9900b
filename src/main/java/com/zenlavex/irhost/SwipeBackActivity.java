package com.zenlavex.irhost;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenlavex.irhost.constants.Constant;
import com.zenlavex.smartcontrol.R;

/**
 * Screen that the user closes by dragging it to the right. It slides in from the right and out to
 * the right (base_slide animations).
 */
public class SwipeBackActivity extends FragmentActivity {

	/**
	 * Call after setContentView (and after anything else that rearranges the window's content):
	 * puts the content into a layout that follows a rightward drag and finishes the activity when
	 * the drag is let go past a third of the width. Not while the right menu is open.
	 */
	protected void initSwipeBackActivity() {
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		View content = decor.getChildAt(0);
		ViewGroup.LayoutParams params = content.getLayoutParams();
		decor.removeView(content);
		SwipeBackLayout layout = new SwipeBackLayout();
		layout.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		decor.addView(layout, 0, params);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	private class SwipeBackLayout extends FrameLayout {
		private final int touchSlop;
		private float downX, downY;
		private boolean dragging;

		SwipeBackLayout() {
			super(SwipeBackActivity.this);
			touchSlop = ViewConfiguration.get(SwipeBackActivity.this).getScaledTouchSlop();
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
				downY = ev.getY();
				dragging = false;
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				startDrag(ev);
			}
			return dragging;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			final View content = getChildAt(0);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (startDrag(ev)) {
					content.setTranslationX(Math.max(0, ev.getX() - downX));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					if (content.getTranslationX() > getWidth() / 3f) {
						content.animate().translationX(getWidth()).setDuration(200).withEndAction(new Runnable() {
							@Override
							public void run() {
								// 已经滑出,不再播放退出动画
								finish();
								overridePendingTransition(0, 0);
							}
						});
					} else {
						content.animate().translationX(0).setDuration(200);
					}
				}
				break;
			}
			return true;
		}

		/** A mainly rightward move past the touch slop that no child has claimed. */
		private boolean startDrag(MotionEvent ev) {
			float dx = ev.getX() - downX;
			if (!dragging && dx > touchSlop && dx > 2 * Math.abs(ev.getY() - downY) && !Constant.RIGHT_MENU_OPENED) {
				dragging = true;
				downX = ev.getX();
			}
			return dragging;
		}
	}
}
