/*
 * Draws a round on/off switch and turns touches into on or off callbacks. Once the view has been
 * laid out, it records its centre and a radius. Each touch point is then classed as the upper half
 * of the circle (on), the lower half (off) or outside the circle. While a finger is down inside
 * the circle, the touched half's image is highlighted. On release inside the circle the listener's
 * on() or off() is called and both images go back to normal.
 */
package com.zenlavex.irhost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.smartcontrol.R;

public class SwitchLayout extends LinearLayout {
	private static final String TAG = SwitchLayout.class.getSimpleName();
	/**
	 * Centre x of the circle, set to half the view width once the layout pass has run.
	 */
	private int originalPointX;
	/** 圆圈的中心点y */
	private int originalPointY;
	/** 圆圈半径 */
	private int radius;
	private Context mContext;
	private ImageView on_iv;
	private ImageView off_iv;
	/**
	 * Touch coordinates from the down event and the latest event, truncated to whole pixels.
	 */
	private int downX;
	private int downY;
	private int curX;
	private int curY;
	/** 手指按下或移动在圆圈内的区域的下半部,也就是off区域 */
	private final static int OFF = 0;
	/** 手指按下或移动在圆圈内的区域的上半部,也就是on区域 */
	private final static int ON = 1;
	/** 手指按下或移动到圆圈外部 */
	private final static int OUTSIDE = -1;
	/**
	 * Last classification from computePosition, one of OUTSIDE, OFF or ON.
	 */
	private int curPos;

	public interface ActionListener {
		void on();

		void off();
	}

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitchLayout(Context context) {
		super(context);
		init(context);
	}

	private ActionListener mActionListener;

	public void setActionListener(ActionListener actionListener) {
		mActionListener = actionListener;
	}

	private void init(Context context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.custom_switch_layout, null);
		this.addView(view);
		on_iv = (ImageView) view.findViewById(R.id.on_iv);
		off_iv = (ImageView) view.findViewById(R.id.off_iv);

		// Only logs the on image's size and visibility after layout; no state is changed here.
		on_iv.post(new Runnable() {

			@Override
			public void run() {
				int onW = on_iv.getWidth();
				int onH = on_iv.getHeight();
				boolean isVisible = on_iv.getVisibility() == View.VISIBLE;
				LogUtil.d(TAG, "init()-onW:" + onW + ",onH:" + onH
						+ ",isVisible:" + isVisible);

			}
		});

		// Posting defers the measurement until after layout, when getWidth and getHeight return
		// the real size.
		view.post(new Runnable() {

			@Override
			public void run() {
				int width = getWidth();
				originalPointX = width / 2;
				int height = getHeight();
				originalPointY = height / 2;
				// Example: a 260x200 view gives centre (130,100); min is 200, 200*500/520 = 192 in
				// integer maths, halved to radius 96. Multiplying before dividing keeps the
				// precision.
				radius = Math.min(width, height);
				/** 按500/520的比例缩放后取一半作为半径 */
				radius = radius * 500 / 520;
				radius /= 2;
				LogUtil.d(TAG, "init()-radius:" + radius
						+ ",originalPointX:" + originalPointX
						+ ",originalPointY:" + originalPointY);

			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener there is nothing to notify, so the default LinearLayout handling is
		// used.
		if (mActionListener == null) {
			return super.onTouchEvent(event);
		}
		boolean response = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			curX = downX;
			curY = downY;
			curPos = computePosition(curX, curY);
			if (curPos != OUTSIDE) {
				response = true;
			} else {
				// Returning false on a down outside the circle means this view is not sent the
				// rest of the gesture.
				response = false;
			}
			if (response) {
				if (curPos == ON) {
					setImg(true);
				} else {
					setImg(false);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			curX = (int) event.getX();
			curY = (int) event.getY();
			curPos = computePosition(curX, curY);
			if (curPos != OUTSIDE) {
				setImg(curPos == ON);
			} else {
				// Leaving the circle clears the highlight and stops handling, so no callback fires
				// for this move.
				LogUtil.w(TAG, "onTouchEvent()-move-outside");
				reSetImg();
				return false;
			}
			return super.onTouchEvent(event);
		case MotionEvent.ACTION_UP:
			curX = (int) event.getX();
			curY = (int) event.getY();
			// Images are reset before the callback, so the highlight disappears whether or not the
			// release is inside.
			reSetImg();
			curPos = computePosition(curX, curY);
			if (curPos != OUTSIDE) {
				callBack(curPos == ON);
			} else {
				return false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			reSetImg();
			return super.onTouchEvent(event);
		default:
			return super.onTouchEvent(event);
		}
		return response;
	}

	private void reSetImg() {
		LogUtil.d(TAG, "reSetImg()");
		on_iv.setImageResource(R.drawable.icon_light_on_normal);
		off_iv.setImageResource(R.drawable.icon_light_off_normal);
	}

	/**
	 * Screen y grows downward, so a positive deviation means below the centre (OFF), and the
	 * centre row itself counts as ON. With centre (130,100) and radius 96: (130,50) gives ON,
	 * (130,150) gives OFF, and (130,200) is 100 away, which is OUTSIDE.
	 */
	private int computePosition(int curX, int curY) {
		int distance = getDistance(curX, curY);
		int pos = OUTSIDE;
		if (distance <= radius) {
			int deviation = curY - originalPointY;
			if (deviation > 0) {
				pos = OFF;
			} else {
				pos = ON;
			}
		}
		return pos;
	}

	private void setImg(boolean on) {
		LogUtil.d(TAG, "setImg()-isOn:" + on);
		if (on) {
			on_iv.setImageResource(R.drawable.bg_key_checked);
			off_iv.setImageResource(R.drawable.icon_light_off_normal);
		} else {
			on_iv.setImageResource(R.drawable.icon_light_on_normal);
			off_iv.setImageResource(R.drawable.bg_key_checked);
		}
	}

	private int getDistance(int curX, int curY) {
		int deltaX = Math.abs(curX - originalPointX);
		int deltaY = Math.abs(curY - originalPointY);
		// The distance is truncated, so a point 96.9 px away still counts as inside a radius of
		// 96.
		return (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	}

	private void callBack(boolean isOn) {
		if (mActionListener != null) {
			if (isOn) {
				mActionListener.on();
			} else {
				mActionListener.off();
			}
		}
	}

}
