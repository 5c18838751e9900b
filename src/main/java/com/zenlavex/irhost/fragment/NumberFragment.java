/*
 * Toggles a number-key panel open and closed by sliding a content layout with translate animations
 * when an image button is tapped. A subclass must assign mShowNumberIv, mNumberLayout and
 * mContentLayout before calling initNumber. initNumber wires the tap handler, which picks
 * showNumberLayout or hideNumBerLayout from mNumberStatus. The animation listeners move
 * mNumberStatus through OPENING to OPEN and through CLOSING to CLOSE. The tap handler ignores taps
 * while either in-between state is set, so only one slide runs at a time.
 */
package com.zenlavex.irhost.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlavex.irhost.bo.Device;
import com.zenlavex.irhost.util.LogUtil;
import com.zenlavex.irhost.util.PhoneUtil;

/***
 * 数字展开fragment
 */
public class NumberFragment extends BaseDeviceFragment {
    private static final String TAG = NumberFragment.class.getSimpleName();
    protected ImageView mShowNumberIv;
    protected LinearLayout mNumberLayout;
    protected LinearLayout mContentLayout;

    private enum NumberStatus {OPEN, CLOSE, OPENING, CLOSING}

    ;
    /**
     * Only the Device constructor sets this to CLOSE. With the no-argument constructor it stays
     * null, which the tap handler treats like any state other than OPEN, so the first tap opens
     * the panel.
     */
    private NumberStatus mNumberStatus;
    private AnimationDrawable mNumberAnim;
    /**
     * The tap handler checks this value and will not animate when it is zero or negative.
     */
    private int mNumberLayoutHeight = 190;
    private TranslateAnimation mShowAnim;
    private TranslateAnimation mHideAnim;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mHandler == null) {
            }
        }
    };

    public NumberFragment() {
        LogUtil.d(TAG, "NumberFragment()");
    }

    public NumberFragment(Device device) {
        super(device);
        LogUtil.d(TAG, "NumberFragment()-device:" + device);
        mNumberStatus = NumberStatus.CLOSE;
    }


    protected void initNumber() {
        if (mShowNumberIv != null) {
            // The image's drawable must be an AnimationDrawable, or this cast throws
            // ClassCastException. It is replayed on every accepted tap.
            mNumberAnim = (AnimationDrawable) mShowNumberIv.getDrawable();
            mShowNumberIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mNumberLayoutHeight <= 0) {
                        LogUtil.w(TAG, "onClick()-mNumberLayoutHeight less 0");
                        return;
                    }
                    // Taps that arrive during a running slide are dropped, so a second animation
                    // cannot restart the content layout mid-slide.
                    if (mNumberStatus == NumberStatus.OPENING
                            || mNumberStatus == NumberStatus.CLOSING) {
                        LogUtil.w(TAG, "onClick()-doing anim...");
                        return;
                    }
                    if (mNumberAnim != null) {
                        mNumberAnim.start();
                    }
                    if (mNumberStatus == NumberStatus.OPEN) {
                        hideNumBerLayout();
                    } else {
                        showNumberLayout();
                    }

                }
            });
        }
    }

    /***
     * 显示数字按键 主要是通过视图移动产生展开效果
     */
    private void showNumberLayout() {
        if (mContentLayout != null) {
            PhoneUtil.dip2px(mContext, mNumberLayoutHeight);
            if (mShowAnim == null) {
                // Slides the content in from one panel height above its resting place. The offset
                // is read once, on the first show, and that animation object is reused afterwards,
                // so later changes to the panel's height do not change the distance.
                mShowAnim = new TranslateAnimation(0, 0, -mNumberLayout.getHeight(), 0);
                mShowAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mNumberStatus = NumberStatus.OPENING;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mNumberStatus = NumberStatus.OPEN;

                    }
                });
            }
            // The panel is made visible before the slide starts, so it is already showing while
            // the content moves into place.
            mNumberLayout.setVisibility(View.VISIBLE);
            mShowAnim.setDuration(5000);
            mContentLayout.startAnimation(mShowAnim);

        }
    }

    /***
     * 隐藏数字按键 主要是通过视图移动产生收缩效果
     */
    private void hideNumBerLayout() {
        if (mContentLayout != null) {
            PhoneUtil.dip2px(mContext, mNumberLayoutHeight);
            if (mHideAnim == null) {
                // Starts the content one panel height below and moves it back to zero offset. Like
                // the show animation, it is built once with the height at that moment.
                mHideAnim = new TranslateAnimation(0, 0, mNumberLayout.getHeight(), 0);
                mHideAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mNumberStatus = NumberStatus.CLOSING;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mNumberStatus = NumberStatus.CLOSE;
                        // The panel is removed from layout only after the slide finishes, so it
                        // stays visible during the motion.
                        mNumberLayout.setVisibility(View.GONE);

                    }
                });
            }
            mHideAnim.setDuration(300);
            // fillAfter keeps the content at the animation's final transform after the animation
            // ends.
            mHideAnim.setFillAfter(true);
            mContentLayout.startAnimation(mHideAnim);

        }
    }
}
