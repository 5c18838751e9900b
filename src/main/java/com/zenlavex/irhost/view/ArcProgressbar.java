/*
 * Temperature dial: a layout with a circular background on which a thumb view slides around a
 * circle, mapping its position to a whole temperature from 16 to 30. setTemperture turns a
 * temperature into a thumb position and two arc sweeps. Touch handling projects the finger onto
 * the circle (calculate while dragging, calculatexy for a tap), and angle turns that position back
 * into a clamped temperature, snaps the thumb through setTemperture and reports to the
 * Tchangelistener. PX and PY hold the thumb's top-left corner and are shared by all these methods,
 * with lastPX and lastPY holding the previous accepted position.
 */
package com.zenlavex.irhost.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.zenlavex.irhost.util.PhoneUtil;
import com.zenlavex.smartcontrol.R;

public class ArcProgressbar extends AbsoluteLayout {

    private RectF oval1;
    private Context context;
    private float sweep1, sweep2;
    private int PX, PY;
    /**
     * Radius in pixels of the circle centered at (raudius, raudius) that the thumb's top-left
     * corner follows, so PX and PY range over 0..2*raudius.
     */
    private int raudius;
    private Paint p1, p2, p3;
    private View pick;
    /**
     * Largest per-axis step in pixels that calculate accepts between two drag positions.
     */
    private int move;
    private int pickH;
    private Tchangelistener Tlistener;
    private int lastPX;
    private int lastPY;
    private RectF oval2;
    private int T;

    public ArcProgressbar(Context context) {
        super(context);
        this.context = context;
        setBackgroundResource(R.drawable.bg_temp_circle);
        init();
    }

    public ArcProgressbar(Context context, AttributeSet as) {
        super(context, as);
        this.context = context;
        setBackgroundResource(R.drawable.bg_temp_circle);
        init();
    }

    private void init() {
        raudius = PhoneUtil.dip2px(context, 125);
        move = PhoneUtil.dip2px(context, 60);
        end = PhoneUtil.dip2px(context, 50);
        pickH = PhoneUtil.dip2px(context, 50);
        pick = new View(context);
        pick.setBackgroundResource(R.drawable.icon_temp_pick_normal);
        p1 = new Paint();
        p2 = new Paint();
        p3 = new Paint();
        // With pickH at 50dp, oval1 spans 25dp..275dp, a circle of radius 125dp centered at 150dp,
        // which is where the thumb's center sits (top-left plus pickH/2), so the arcs meet the
        // thumb; oval2 is a concentric circle 5dp larger.
        oval1 = new RectF(pickH / 2, pickH / 2, PhoneUtil.dip2px(context, 275), PhoneUtil.dip2px(context, 275));
        oval2 = new RectF(pickH / 5 * 2, pickH / 5 * 2, PhoneUtil.dip2px(context, 280), PhoneUtil.dip2px(context, 280));
        p1.setColor(Color.WHITE);
        p2.setColor(Color.WHITE);
        p3.setColor(Color.WHITE);
        p1.setStrokeWidth(pickH / 5);
        p2.setStrokeWidth(pickH / 5);


        p1.setStyle(Paint.Style.STROKE);
        p2.setStyle(Paint.Style.STROKE);
        p3.setStyle(Paint.Style.STROKE);
        p1.setAntiAlias(true);
        p1.setAlpha(130);
        p2.setAntiAlias(true);
        p2.setAlpha(50);
        setTemperture(23);
    }

    private void drawpick() {
        removeView(pick);
        // Re-adding the thumb with new AbsoluteLayout params is how it is moved to (PX, PY).
        addView(pick, new LayoutParams(pickH, pickH, PX, PY));
    }

    private int end;

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        boolean flag = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Rect r = new Rect(PX, PY, PX + pick.getWidth(), PY + pick.getHeight());
                // A press on the thumb only changes its icon and returns true, so the later MOVE
                // and UP events of the gesture reach this view.
                if (r.contains((int) event.getX(), (int) event.getY())) {
                    pick.setBackgroundResource(R.drawable.icon_temp_pick_pressed);
                } else {
                    calculatexy(event.getX(), event.getY());
                    angle(PX, PY);
                    // A tap elsewhere jumps straight to the projected point and commits the
                    // temperature; returning false means the rest of that gesture is not delivered
                    // here.
                    flag = false;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // While dragging, the thumb follows the finger freely, and the temperature and
                // arcs are not updated until UP or CANCEL.
                calculate(event.getX(), event.getY());
                drawpick();
                flag = super.onTouchEvent(event);
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // CANCEL commits like UP: the last point is converted, snapped to a whole degree,
                // and reported.
                calculate(event.getX(), event.getY());
                angle(PX, PY);
                pick.setBackgroundResource(R.drawable.icon_temp_pick_normal);
            }
            break;
            default:

                flag = super.onTouchEvent(event);
                break;
        }
        return flag;
    }

    private void angle(float x, float y) {

        // acos gives the angle from the top in 0..π, scaled to 0..8 degrees of temperature; e.g.
        // PX=2r, PY=r gives acos(0)=π/2, so 4, and t=27 on the right side.
        double angle = Math.acos((raudius - y) / raudius);
        angle = angle / Math.PI * 8;

        int t = 0;
        if (x > raudius) {
            t = (int) Math.round(23 + angle);
        } else {
            t = (int) Math.round(23 - angle);
        }
        // The bottom of the circle would give 15 or 31, so results are clamped to 16..30.
        if (t < 16) {
            t = 16;
        }
        if (t > 30) {
            t = 30;
        }

        setTemperture(t);
        if (Tlistener != null) {
            Tlistener.onTchange(t);
        }
    }

    public interface Tchangelistener {
        public void onTchange(int T);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Angles run clockwise from 3 o'clock: the p1 arc runs counterclockwise from 70° and the
        // p2 arc clockwise from 110°, both ending at the thumb, with a fainter p2.
        canvas.drawArc(oval1, 70, sweep1, false, p1);
        canvas.drawArc(oval1, 110, sweep2, false, p2);
        canvas.drawArc(oval2, 0, 360, false, p3);
    }

    private void calculate(float x, float y) {
        lastPX = PX;
        lastPY = PY;
        // Scales the vector from the center to length raudius, projecting the touch onto the
        // circle.
        double l = Math.sqrt((x - raudius) * (x - raudius) + (y - raudius) * (y - raudius));
        int tempX = (int) (raudius * Math.abs(x - raudius) / l);
        int tempY = (int) (raudius * Math.abs(y - raudius) / l);

        if (x > raudius) {
            PX = raudius + tempX;
        } else {
            PX = raudius - tempX;
        }
        if (y > raudius) {
            PY = raudius + tempY;
        } else {
            PY = raudius - tempY;
        }
        // Below the center, the thumb is pushed out of the band within end of the vertical
        // midline, leaving a gap at the bottom of the dial.
        if (PY > raudius) {
            if (PX > raudius - end) {
                if (PX < raudius + end) {
                    if (PX > raudius) {
                        PX = raudius + end;
                    } else {
                        PX = raudius - end;
                    }
                }
            }

        }
        // With density 1 (r=125, end=50), a touch at (130, 300) projects to (128, 249), is pushed
        // to PX=175, and PY is capped at 250-12=238.
        if (PY > raudius * 2 - end / 4) {
            PY = raudius * 2 - end / 4;
        }

        // Rejects jumps across the dial; from (250, 125), the point (175, 238) moves 75 in X, more
        // than 60, so the thumb stays put.
        if (Math.abs(lastPX - PX) > move || Math.abs(lastPY - PY) > move) {
            PX = lastPX;
            PY = lastPY;
        }


    }

    /**
     * Same projection as calculate but without the jump check, since a tap may move the thumb
     * anywhere.
     */
    private void calculatexy(float x, float y) {
        lastPX = PX;
        lastPY = PY;
        double l = Math.sqrt((x - raudius) * (x - raudius) + (y - raudius) * (y - raudius));
        int tempX = (int) (raudius * Math.abs(x - raudius) / l);
        int tempY = (int) (raudius * Math.abs(y - raudius) / l);

        if (x > raudius) {
            PX = raudius + tempX;
        } else {
            PX = raudius - tempX;
        }
        if (y > raudius) {
            PY = raudius + tempY;
        } else {
            PY = raudius - tempY;
        }
        if (PY > raudius) {
            if (PX > raudius - end) {
                if (PX < raudius + end) {
                    if (PX > raudius) {
                        PX = raudius + end;
                    } else {
                        PX = raudius - end;
                    }
                }
            }

        }
        if (PY > raudius * 2 - end / 4) {
            PY = raudius * 2 - end / 4;
        }
    }

    public void setTemperture(int t) {
        T = t;
        // Each degree is 22.5° of arc from the top; t=27 gives angle -π/2, so PX=2r and PY=r, the
        // right end, and t=16 or t=30 sit 157.5° either side of the top.
        double angle = (2 * Math.PI / 16 * (23 - t));
        PY = (int) (raudius * (1 - Math.cos(angle)));
        PX = (int) (raudius * (1 - Math.sin(angle)));

        // Resets the jump reference to the snapped position so the next drag is measured from it.
        lastPX = PX;
        lastPY = PY;

        // At t=23, sweep1 is -160 and sweep2 is 160, both ending at the top (-90°); at t=30, they
        // become -2.5 and 317.5, both ending at 67.5°. The listener is not notified from here.
        sweep1 = (float) (-160 - angle * 180 / Math.PI);
        sweep2 = (float) (160 - angle * 180 / Math.PI);
        drawpick();
    }

    public void setOnTchangelistener(Tchangelistener listener) {
        Tlistener = listener;
    }
}
