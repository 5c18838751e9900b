/*
 * Runs a looping sequence of image changes on three icons inflated from a layout, paced by a
 * Handler. startAnim cancels pending messages and posts the first step; each handler step sets an
 * icon and posts the next one, carrying the step it came from in arg1, so the same step code can
 * lead to different successors. The loop returns to startAnim on its own, and onDraw also restarts
 * it, so the chain keeps running until stopAnim removes the pending messages.
 */
package com.zenlavex.irhost.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavex.irhost.guide.Line;
import com.zenlavex.smartcontrol.R;

public class GuideOneView extends RelativeLayout {

    private static final String TAG = "GuideOneView";

    private ImageView phone_iv;

    private ImageView allone_iv;

    private ImageView route_iv;

    /**
     * Canvas from the most recent onDraw; null until the first draw, including when init calls
     * startAnim.
     */
    private Canvas mCanvas;

    /**
     * Step codes for the handler; START_ANIM_WHAT restarts the whole loop.
     */
    private static final int START_ANIM_WHAT = 0;

    private static final int ALLONE_NORMAL_WHAT = 1;
    private static final int ALLONE_SELECTED_WHAT = 2;
    private static final int ROUTE_NORMAL_WHAT = 3;
    private static final int ROUTE_SELECTED_WHAT = 4;
    private static final int PHONE_WHAT = 5;

    /**
     * Delays in milliseconds: IMG_DUATION between the two halves of one icon's step, ANIM_DUATION
     * between icons.
     */
    private static final int IMG_DUATION = 100;
    private static final int ANIM_DUATION = 500;

    /**
     * One pass traced from startAnim: allone-selected after 500 ms, allone-normal with arg1 0
     * leads to route-selected, route-normal with arg1 1 leads to phone, phone leads to
     * route-selected, route-normal with arg1 5 leads to allone-selected, and allone-normal with
     * arg1 3 posts START_ANIM_WHAT. The delays add up to 3000 ms per pass.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case START_ANIM_WHAT:
                    startAnim();
                    break;
                case ALLONE_NORMAL_WHAT:
                    if (allone_iv != null) {
                        allone_iv.setImageResource(R.drawable.icon_allone);
                        // arg1 equal to ROUTE_NORMAL_WHAT marks the second visit, which ends the
                        // pass; the first visit, arriving from startAnim with arg1 0, goes on to
                        // the route icon.
                        if (msg.arg1 == ROUTE_NORMAL_WHAT) {
                            phone_iv.setImageResource(R.drawable.icon_allone);
                            sendMsg(START_ANIM_WHAT, -1, IMG_DUATION);
                        } else {
                            sendMsg(ROUTE_SELECTED_WHAT, ALLONE_NORMAL_WHAT, ANIM_DUATION);
                        }
                    }
                    break;
                case ALLONE_SELECTED_WHAT:
                    if (allone_iv != null) {
                        allone_iv.setImageResource(R.drawable.icon_allone);
                        sendMsg(ALLONE_NORMAL_WHAT, msg.arg1, IMG_DUATION);
                    }
                    break;
                case ROUTE_NORMAL_WHAT:
                    if (route_iv != null) {
                        route_iv.setImageResource(R.drawable.icon_allone);
                        // Coming from allone the route step goes on to phone; coming back from
                        // phone it returns to allone.
                        int flag = msg.arg1 == ALLONE_NORMAL_WHAT ? PHONE_WHAT : ALLONE_SELECTED_WHAT;
                        sendMsg(flag, ROUTE_NORMAL_WHAT, ANIM_DUATION);
                    }
                    break;
                case ROUTE_SELECTED_WHAT:
                    if (route_iv != null) {
                        route_iv.setImageResource(R.drawable.icon_allone);
                        sendMsg(ROUTE_NORMAL_WHAT, msg.arg1, IMG_DUATION);
                    }
                    break;

                case PHONE_WHAT:
                    if (phone_iv != null) {
                        phone_iv.setImageResource(R.drawable.icon_allone);
                        sendMsg(ROUTE_SELECTED_WHAT, PHONE_WHAT, ANIM_DUATION);
                    }
                    break;
            }
        }
    };

    public GuideOneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GuideOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuideOneView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.guide_1, this, true);
        phone_iv = (ImageView) view.findViewById(R.id.guide1_phone);
        allone_iv = (ImageView) view.findViewById(R.id.guide1_allone);
        route_iv = (ImageView) view.findViewById(R.id.guide1_route);
        // ViewGroups skip onDraw by default; clearing the flag lets the onDraw below run.
        setWillNotDraw(false);
        startAnim();
    }

    private void drawDotted(Canvas canvas) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        // Every redraw restarts the sequence from its first step, since startAnim clears pending
        // messages.
        startAnim();
        drawDotted(canvas);
    }

    public void startAnim() {
        if (phone_iv != null) {
            phone_iv.setImageResource(R.drawable.icon_allone);
        }
        if (mHandler != null) {
            // Removing pending messages first keeps a single chain running however often startAnim
            // is called.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(ALLONE_SELECTED_WHAT, 500);

            Line line = new Line();
            line.drawLine(mCanvas, 251, 364, 646, 837, true);
        }
    }

    /**
     * Cancels every pending step; the loop stays stopped until startAnim runs again, directly or
     * from onDraw.
     */
    public void stopAnim() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sends a delayed message; an arg1 of -1 leaves the message's arg1 unset.
     */
    private void sendMsg(int what, int arg1, int delayTime) {
        if (mHandler != null) {
            // obtainMessage hands out a pooled message with arg1 reset to 0, which is what the -1
            // case leaves behind.
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            if (arg1 != -1) {
                msg.arg1 = arg1;
            }
            mHandler.sendMessageDelayed(msg, delayTime);
        }
    }
}
