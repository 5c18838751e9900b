/*
 * Button that opens a full-screen popup of three items and closes it again with matching
 * animations. A click rotates the button 135 degrees, shows the popup below it and slides the
 * items down into place; a touch anywhere on the popup content rotates the button back, slides the
 * items up and dismisses the popup 500 ms later through the handler. ANIM_IS_OK gates both paths
 * so a new open or close cannot start while one is still animating; handler messages or close
 * reopen the gate.
 */
package com.zenlavex.irhost.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenlavex.smartcontrol.R;

public class PopupButton extends Button implements View.OnClickListener {

    private Context context;
    private PopupWindow pop;
    private LinearLayout pop_item1;
    private LinearLayout pop_item2;
    private LinearLayout pop_item3;

    /**
     * Handler codes: POP_DISMISS ends a closing sequence, POP_ISSHOW ends an opening one.
     */
    private final int POP_DISMISS = 100;
    private final int POP_ISSHOW = 101;
    /**
     * True when no open or close animation is in progress; set false when either starts and back
     * to true by the handler or by close.
     */
    private boolean ANIM_IS_OK = true;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == POP_DISMISS) {
                pop.dismiss();
                ANIM_IS_OK = true;
            } else if (msg.what == POP_ISSHOW) {
                ANIM_IS_OK = true;
            }
        }
    };


    public PopupButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PopupButton(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        setOnClickListener(this);

        View view = LayoutInflater.from(context).inflate(R.layout.popupbutton_content, null);
        // -1 for width and height is MATCH_PARENT, so the popup covers the screen; the final true
        // makes it focusable.
        pop = new PopupWindow(view, -1, -1, true);
        pop.setOutsideTouchable(true);

        pop.getContentView().setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches during an animation are still consumed but start nothing.
                if (ANIM_IS_OK) {
                    ANIM_IS_OK = false;
                    setBackgroundResource(R.drawable.icon_add_turn);
                    // 按钮反向旋转，并收起弹出项
                    RotateAnimation animation_rotate = new RotateAnimation(0, -135, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    // Starts at 0 with the new background and turns to -135 degrees, the mirror of
                    // the opening turn; fillAfter holds the end pose.
                    animation_rotate.setDuration(500);
                    animation_rotate.setFillAfter(true);
                    startAnimation(animation_rotate);

                    startinanimation();
                    // The wait matches the 500 ms rotation; the item slides take at most 400 ms,
                    // so all have finished before the dismiss.
                    handler.sendEmptyMessageDelayed(POP_DISMISS, 500);
                }
                return true;
            }
        });

        pop_item1 = (LinearLayout) pop.getContentView().findViewById(R.id.popup_item1);
        pop_item2 = (LinearLayout) pop.getContentView().findViewById(R.id.popup_item2);
        pop_item3 = (LinearLayout) pop.getContentView().findViewById(R.id.popup_item3);
    }

    /**
     * Immediate close without animation: drops the held rotation, restores the icon and reopens
     * the gate.
     */
    public void close() {
        this.clearAnimation();
        this.setBackgroundResource(R.drawable.icon_add);
        ANIM_IS_OK = true;
        pop.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Opens only from the closed, idle state; clicks during either animation are ignored.
        if (!pop.isShowing() && ANIM_IS_OK) {
            ANIM_IS_OK = false;
            this.setBackgroundResource(R.drawable.icon_add);
            RotateAnimation animation_rotate = new RotateAnimation(0, 135, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation_rotate.setDuration(500);
            animation_rotate.setFillAfter(true);
            startAnimation(animation_rotate);

            pop.showAsDropDown(v);
            startoutanimation();
            // 600 ms covers the 500 ms rotation and the slowest item slide before clicks and
            // touches are accepted again.
            handler.sendEmptyMessageDelayed(POP_ISSHOW, 600);
        }

    }

    /**
     * The offsets are absolute pixels: the items start 100, 400 and 600 px above their place and
     * end 20 px below it over 500, 400 and 300 ms, so the farthest item moves fastest, 620 px in
     * 300 ms for the third. Without fillAfter each then jumps back to its laid-out position.
     */
    private void startoutanimation() {
        TranslateAnimation animation_translate1 = new TranslateAnimation(0, 0, -100, 20);
        animation_translate1.setDuration(500);
        pop_item1.startAnimation(animation_translate1);

        TranslateAnimation animation_translate2 = new TranslateAnimation(0, 0, -400, 20);
        animation_translate2.setDuration(400);
        pop_item2.startAnimation(animation_translate2);

        TranslateAnimation animation_translate3 = new TranslateAnimation(0, 0, -600, 20);
        animation_translate3.setDuration(300);
        pop_item3.startAnimation(animation_translate3);
    }

    /**
     * fillAfter holds the items 400, 600 and 800 px above their place so they stay out of view
     * until the popup is dismissed.
     */
    private void startinanimation() {
        TranslateAnimation animation_translate1 = new TranslateAnimation(0, 0, 0, -400);
        animation_translate1.setDuration(200);
        animation_translate1.setFillAfter(true);
        pop_item1.startAnimation(animation_translate1);

        TranslateAnimation animation_translate2 = new TranslateAnimation(0, 0, 0, -600);
        animation_translate2.setDuration(300);
        animation_translate2.setFillAfter(true);
        pop_item2.startAnimation(animation_translate2);

        TranslateAnimation animation_translate3 = new TranslateAnimation(0, 0, 0, -800);
        animation_translate3.setDuration(400);
        animation_translate3.setFillAfter(true);
        pop_item3.startAnimation(animation_translate3);
    }
}
