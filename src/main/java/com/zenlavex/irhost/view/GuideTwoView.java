/*
 * Plays an endless relay of animations over three pairs of image views inflated from a layout.
 * startAnim clears any running animations, builds one scale and one move animation per pair, and
 * links them through end listeners: the socket top's scale ends and starts the light pair, the
 * light top's ends and starts the tv pair, and the tv top's ends and restarts the socket pair.
 * Only the top views' scale animations drive the chain, so the move animations never affect its
 * timing.
 */
package com.zenlavex.irhost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavex.irhost.guide.GuideAnim;
import com.zenlavex.smartcontrol.R;

public class GuideTwoView extends RelativeLayout {
    /**
     * Time argument passed to GuideAnim for every animation built in startAnim.
     */
    public static final int DUATION_TIME = 2600;
    /**
     * 插座上图片
     */
    private ImageView socketTop_iv;

    /**
     * 灯上图片
     */
    private ImageView lightTop_iv;

    /**
     * 电视上图片
     */
    private ImageView tvTop_iv;

    /**
     * 插座下图片
     */
    private ImageView socketDown_iv;

    /**
     * 灯下图片
     */
    private ImageView lightDown_iv;

    /**
     * 电视下图片
     */
    private ImageView tvDown_iv;

    public GuideTwoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GuideTwoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuideTwoView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.guide_2, this, true);
        socketTop_iv = (ImageView) view.findViewById(R.id.socketTop_iv);
        lightTop_iv = (ImageView) view.findViewById(R.id.lightTop_iv);
        tvTop_iv = (ImageView) view.findViewById(R.id.tvTop_iv);

        socketDown_iv = (ImageView) view.findViewById(R.id.socketDown_iv);
        lightDown_iv = (ImageView) view.findViewById(R.id.lightDown_iv);
        tvDown_iv = (ImageView) view.findViewById(R.id.tvDown_iv);
    }

    /**
     * On the first pass the socket top scales alone; socketDown_iv first moves only after the tv
     * pair's scale finishes, and from then on each pair's two views start together.
     */
    public void startAnim() {
        reset();
        // One animation object per view, kept final so the listeners restart the same instances on
        // every cycle.
        final Animation socketAnimation = GuideAnim.scaleAnim(DUATION_TIME);
        final Animation lightAnimation = GuideAnim.scaleAnim(DUATION_TIME);
        final Animation tvAnimation = GuideAnim.scaleAnim(DUATION_TIME);
        final Animation socketTranAnimation = GuideAnim.moveAnim(DUATION_TIME);
        final Animation lightTranAnimation = GuideAnim.moveAnim(DUATION_TIME);
        final Animation tvTranAnimation = GuideAnim.moveAnim(DUATION_TIME);
        socketTop_iv.startAnimation(socketAnimation);
        socketAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lightTop_iv.startAnimation(lightAnimation);
                lightDown_iv.startAnimation(lightTranAnimation);
            }
        });
        lightAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvTop_iv.startAnimation(tvAnimation);
                tvDown_iv.startAnimation(tvTranAnimation);
            }
        });
        tvAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting the socket pair here closes the loop, so the relay repeats with no
                // end of its own.
                socketTop_iv.startAnimation(socketAnimation);
                socketDown_iv.startAnimation(socketTranAnimation);
            }
        });
    }

    /**
     * Stops any animation currently on the six views before new ones are built.
     */
    private void reset() {
        socketTop_iv.clearAnimation();
        lightTop_iv.clearAnimation();
        tvTop_iv.clearAnimation();

        socketDown_iv.clearAnimation();
        lightDown_iv.clearAnimation();
        tvDown_iv.clearAnimation();
    }
}
