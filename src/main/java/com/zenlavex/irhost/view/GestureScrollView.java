/*
 * A ScrollView that passes every touch event to a supplied GestureDetector before normal
 * scrolling, and reports through OnScrollListener when scrolling reaches the top or the bottom.
 * getView must be called after the child is added, and setGestureDetector before the first touch,
 * because view and gestureDetector are used without null checks.
 */
package com.zenlavex.irhost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.zenlavex.irhost.util.LogUtil;

public class GestureScrollView extends ScrollView {
    private static final String TAG = "GestureScrollView";
    private GestureDetector gestureDetector;
	private OnScrollListener onScrollListener;
	private View view;
	private boolean toTop = false;
	private boolean toBottom = false;
	private boolean ISGESTURE = true;
	public GestureScrollView(Context context) {
		super(context);
	}

	public GestureScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GestureScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
    
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		LogUtil.d(TAG,"onScrollChanged()");
		super.onScrollChanged(l, t, oldl, oldt);
		// The bottom is reached when visible height plus scroll offset equals the child's measured
		// height; for example 800 + 1200 = 2000. The top check only runs when the bottom check
		// fails.
		if (onScrollListener != null && getHeight() + getScrollY() == view.getMeasuredHeight()) {
			onScrollListener.onBottom();
			toBottom = true;
		} else if (onScrollListener != null && getScrollY() == 0) {
			onScrollListener.onTop();
			toTop = true;
		} else {
			toBottom = false;
			toTop = false;
		}

	}
	
	public void getView(){
		view = getChildAt(0);
	}
	
    public boolean onTouchEvent(MotionEvent event) {
    	LogUtil.d(TAG, "onTouchEvent()----1");
    	return super.onTouchEvent(event);
    }

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
        // Always reports the event as handled, whatever the super call returns.
        return true;
    }
	

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();
	}

}
