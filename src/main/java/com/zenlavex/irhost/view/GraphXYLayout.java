/*
 * Draws the fixed axes behind the chart: an x line and a y line meeting at a circle at the origin,
 * with y labels 10, 20 and so on up to yGridCount * 10. init's posted task computes the origin and
 * gridHeight from the laid-out height and the screen size, scaled from a 640 by 1136 layout, and
 * then redraws.
 */
package com.zenlavex.irhost.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.PhoneUtil;

public class GraphXYLayout extends BaseGraph {
    private static final String TAG = "GraphXYLayout";
    private Paint paint = new Paint();

    public GraphXYLayout(Context context) {
        super(context);
    }

    public GraphXYLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphXYLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        post(new Runnable() {
            @Override
            public void run() {
                // Needs an Activity context; the cast fails for any other context.
                int[] phone = PhoneUtil.getScreenPixels((Activity) getContext());
                int phoneWidth = phone[0];
                int phoneHeight = phone[1];
                width = getWidth();
                height = getHeight();
                // A 1080 by 1920 screen with a view height of 600 gives originPointX 81 and
                // originPointY 600 - 64 = 536.
                originPointX = phoneWidth * (48) / 640;
                originPointY = height - phoneHeight * 38 / 1136;
                // Splits the span from half the font size down to the axis into yGridCount equal
                // rows, used as the label spacing.
                gridHeight = (originPointY - fontSize / 2) / yGridCount;
                LogUtil.d(TAG, "init()-width:" + width + ",height:" + height + ",originPointX:" + originPointX +
                        ",originPointY:" + originPointY + ",phoneWidth:" + phoneWidth + ",phoneHeight:" + phoneHeight);
                invalidate();
            }
        });

        paint.setTextSize(fontSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0x00);
        drawX(canvas);
        drawY(canvas);
        drawOriginPoint(canvas);
    }

    private void drawX(Canvas canvas) {
        // Starts one originRadius past the origin so the line stops at the edge of the origin
        // circle.
        canvas.drawLine(originPointX + originRadius, originPointY, originPointX + width, originPointY, paint);
    }

    private void drawY(Canvas canvas) {
        canvas.drawLine(originPointX, fontSize / 2, originPointX, originPointY - originRadius, paint);
        drawYText(canvas);
    }

    private void drawYText(Canvas canvas) {
        int dy = gridHeight;
        int left = originPointX - 6;
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 1; i <= yGridCount; i++) {
            // Labels 30 and 60 are drawn wider and in red tones; the others are white at normal
            // scale.
            if (i == 3 || i == 6) {
                paint.setTextScaleX(1.5F);
                if (i == 3) {
                    paint.setColor(0xffff0000);
                } else {
                    paint.setColor(0xff900000);
                }
            } else {
                paint.setTextScaleX(1.0F);
                paint.setColor(Color.WHITE);
            }
            // Adding fontSize / 3 moves the right-aligned text down so it sits near the middle of
            // its grid line.
            canvas.drawText(new StringBuilder(String.valueOf(i * 10)).toString(), left, originPointY - i * dy + fontSize / 3, paint);
        }
    }

    private void drawOriginPoint(Canvas canvas) {
        // The paint uses the stroke style from init, so the origin is drawn as a ring.
        canvas.drawCircle(originPointX, originPointY, originRadius, paint);
    }
}
