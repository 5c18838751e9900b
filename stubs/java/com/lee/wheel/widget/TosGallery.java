/*
 * Stand-in for the TosGallery of the com.lee.wheel.widget wheel-picker library, which no registry
 * serves: a vertical picker over a SpinnerAdapter. The adapter's items are stacked top to bottom with
 * the selected one in the middle; dragging and flinging scroll them (round and round with
 * setScrollCycle(true)), scrolling always comes to rest on an item, which then is the selection,
 * and OnEndFlingListener.onEndFling is called. setSelection moves without calling it.
 */
package com.lee.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

public class TosGallery extends ViewGroup {

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	/** Rows shown when the layout does not fix the height. */
	private static final int ROWS = 5;

	private OnEndFlingListener mListener;
	private boolean mCycle;
	private int mSelected;
	private int mItemH;
	/** How far the items are scrolled, in pixels: item i is centred at i * mItemH. */
	private int mOffset;
	private final Scroller mScroller;
	private VelocityTracker mTracker;
	private float mLastY;
	private final int mMinFling, mMaxFling;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				moveTo(mScroller.getCurrY());
				if (mScroller.isFinished()) {
					snap();
				} else {
					postOnAnimation(this);
				}
			}
		}
	};

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TosGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMinFling = configuration.getScaledMinimumFlingVelocity();
		mMaxFling = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mListener = listener;
	}

	public void setScrollCycle(boolean cycle) {
		mCycle = cycle;
	}

	public void setAdapter(SpinnerAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		setSelection(0);
		requestLayout();
	}

	public void setSelection(int position) {
		mScroller.forceFinished(true);
		mSelected = position;
		moveTo(position * mItemH);
	}

	public int getSelectedItemPosition() {
		return mSelected;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		mItemH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = Math.max(width, child.getMeasuredWidth());
			mItemH = Math.max(mItemH, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mItemH * ROWS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mScroller.isFinished() && mTracker == null) {
			mOffset = mSelected * mItemH;
		}
		placeChildren();
	}

	/** Lays item i out at its distance from the middle; with the cycle on, the shorter way round. */
	private void placeChildren() {
		int n = getChildCount();
		int total = n * mItemH;
		int top = (getHeight() - mItemH) / 2;
		for (int i = 0; i < n && total > 0; i++) {
			int d = i * mItemH - mOffset;
			if (mCycle) {
				d = (d % total + total) % total;
				if (d > total / 2) {
					d -= total;
				}
			}
			View child = getChildAt(i);
			int left = (getWidth() - child.getMeasuredWidth()) / 2;
			child.layout(left, top + d, left + child.getMeasuredWidth(), top + d + mItemH);
			child.setAlpha(Math.abs(d) < mItemH / 2 ? 1f : 0.4f);
		}
		invalidate();
	}

	private void moveTo(int offset) {
		mOffset = mCycle ? offset : Math.max(0, Math.min(offset, (getChildCount() - 1) * mItemH));
		placeChildren();
	}

	/** Scrolls to the nearest item; once there, makes it the selection and tells the listener. */
	private void snap() {
		int target = Math.round((float) mOffset / mItemH) * mItemH;
		if (target != mOffset) {
			mScroller.startScroll(0, mOffset, 0, target - mOffset);
			postOnAnimation(mStep);
		} else {
			int n = getChildCount();
			mSelected = (target / mItemH % n + n) % n;
			moveTo(mSelected * mItemH);
			if (mListener != null) {
				mListener.onEndFling(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0 || mItemH == 0) {
			return false;
		}
		if (mTracker == null) {
			mTracker = VelocityTracker.obtain();
		}
		mTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			moveTo(mOffset + (int) (mLastY - event.getY()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracker.computeCurrentVelocity(1000, mMaxFling);
			int velocity = (int) mTracker.getYVelocity();
			mTracker.recycle();
			mTracker = null;
			if (Math.abs(velocity) > mMinFling) {
				int max = mCycle ? Integer.MAX_VALUE / 2 : (getChildCount() - 1) * mItemH;
				mScroller.fling(0, mOffset, 0, -velocity, 0, 0, mCycle ? -max : 0, max);
				postOnAnimation(mStep);
			} else {
				snap();
			}
			break;
		}
		mLastY = event.getY();
		return true;
	}
}
