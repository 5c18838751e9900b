/*
 * Draws a white dashed straight line on a given Canvas. When asked, it also schedules one delayed
 * redraw through a Handler, which starts the line at half the original start coordinates and keeps
 * the same end point.
 */
package com.zenlavex.irhost.guide;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class Line {
	private static final int DRAW_NEXT = 1;
	private static final int D_TIME = 150; // The drawing time interval

	

	public void drawLine(Canvas canvas, int startX, int endX, int startY,
			int endY, boolean stop) {
		if (canvas != null) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			Path path = new Path();
			path.moveTo(startX, startY);
			path.lineTo(endX, endY);

			// Dash intervals of 5 on and 5 off, with a phase of 1, give an even dashed stroke.
			PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 },
					1);
			paint.setPathEffect(effects);
			canvas.drawPath(path, paint);
			// Only a call with stop true queues a redraw, and that redraw passes false, so each
			// such call yields at most one follow-up line after 150 ms. The canvas and the four
			// coordinates travel in the message.
			if (mHandler != null && stop) {
				Message msg = mHandler.obtainMessage();
				msg.obj = canvas;
				msg.what = DRAW_NEXT;

				Bundle bundle = msg.getData();
				bundle.putInt("startX", startX);
				bundle.putInt("endX", endX);
				bundle.putInt("startY", startY);
				bundle.putInt("endY", endY);
				msg.setData(bundle);
				mHandler.sendMessageDelayed(msg, D_TIME);
			}
		}
	}
	
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs this Line.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == DRAW_NEXT) {
				Canvas canvas = (Canvas) msg.obj;
				Bundle bundle = msg.getData();
				// Only the start values are halved: a line from (100,40) to (300,200) is redrawn
				// from (50,20) to (300,200).
				drawLine(canvas, bundle.getInt("startX") / 2,
						bundle.getInt("endX"), bundle.getInt("startY") / 2,
						bundle.getInt("endY"), false);
			}
		};
	};
}
