/*
 * Builds ready-made view animations as static factory methods, each call returning a new,
 * unstarted Animation or AnimationSet for the caller to attach to a view. The sets pass false to
 * AnimationSet so each child keeps its own interpolator. They chain phases by giving a later child
 * a start offset equal to the earlier children's duration.
 */
package com.zenlavex.irhost.guide;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class GuideAnim {

	/**
	 * Height grows from 0 to full while width stays at 1. The Y pivot of 0 relative to the view
	 * pins the top edge, so the view unfolds downward.
	 */
	public static Animation top2BottomScaleAnim(int duration){
		Animation scaleAnim = new ScaleAnimation(1f, 1f, 0f, 1f, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, 
				ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
		scaleAnim.setDuration(duration);
		return scaleAnim;
	}

	/**
	 * Uses absolute pixel values: the view starts 100 px right of its laid-out position and slides
	 * left to it.
	 */
	public static Animation right2LeftTranslateAnim(int duration){
		Animation translateAnim = new TranslateAnimation(100f, 0f,0f,0f);
		translateAnim.setDuration(duration);
		return translateAnim;
	}

	/**
	 * Fades in from 30% opacity and grows from half size about the centre while moving 100 px
	 * right and 70 px down, all over the first 200 ms. A second move of 50 px right and 50 px up
	 * then runs from 200 ms to 700 ms.
	 */
	public static AnimationSet downTranslateAnim() {
		AnimationSet as = new AnimationSet(false);

		Animation alphaAnim = new AlphaAnimation(0.3f, 1f);
		alphaAnim.setDuration(200);
		as.addAnimation(alphaAnim);

		Animation scaleAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(200);
		as.addAnimation(scaleAnim);

		Animation translateAnim = new TranslateAnimation(0, 100f, 0, 70f);
		translateAnim.setDuration(200);
		as.addAnimation(translateAnim);

		// The 200 ms start offset matches the first phase's duration, so this move follows that
		// phase instead of overlapping it.
		Animation translateLateAnim = new TranslateAnimation(0, 50, 0, -50);
		translateLateAnim.setStartOffset(200);
		translateLateAnim.setDuration(500);
		as.addAnimation(translateLateAnim);

		return as;
	}

	/**
	 * Same phases and timing as downTranslateAnim, but the first move goes 500 px right and 70 px
	 * up, and the late move goes 140 px right and 50 px down.
	 */
	public static AnimationSet upTranslateAnim() {
		AnimationSet as = new AnimationSet(false);

		Animation alphaAnim = new AlphaAnimation(0.3f, 1.0f);
		alphaAnim.setDuration(200);
		as.addAnimation(alphaAnim);

		Animation scaleAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(200);
		as.addAnimation(scaleAnim);

		Animation translateAnim = new TranslateAnimation(0, 500f, 0, -70f);
		translateAnim.setDuration(200);
		as.addAnimation(translateAnim);

		Animation translateLateAnim = new TranslateAnimation(0, 140, 0, 50);
		translateLateAnim.setStartOffset(200);
		translateLateAnim.setDuration(500);
		as.addAnimation(translateLateAnim);

		return as;
	}
	
	/**
	 * Runs 800 ms in total: 0.8 to 1.3 over 300 ms, then 1.3 back to 1.0 from 300 ms to 800 ms,
	 * both scaled about the centre.
	 */
	public static AnimationSet small2Big2SmallAnim() {
		AnimationSet as = new AnimationSet(false);
		as.setFillAfter(true);
		as.setFillBefore(false);

		Animation growAnim = new ScaleAnimation(0.8f, 1.3f, 0.8f, 1.3f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		growAnim.setDuration(300);
		as.addAnimation(growAnim);

		Animation shrinkAnim = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		shrinkAnim.setStartOffset(300);
		shrinkAnim.setDuration(500);
		as.addAnimation(shrinkAnim);

		return as;
	}

	public static AnimationSet scaleAnim(int duration) {
		AnimationSet as = new AnimationSet(false);
		as.setFillAfter(true);
		as.setFillBefore(false);

		// Integer division splits the duration into two equal halves and drops an odd millisecond.
		// For example, 1001 gives a 500 ms zoom in, then a 500 ms zoom out starting at 500, so the
		// set runs 1000 ms. Because fill after is set and zoom out ends at scale 0, the view stays
		// shrunk to nothing afterwards.
		int dTime = duration / 2;
		Animation zoomIn = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		zoomIn.setDuration(dTime);
		as.addAnimation(zoomIn);

		Animation zoomOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		zoomOut.setDuration(dTime);
		zoomOut.setStartOffset(dTime);
		as.addAnimation(zoomOut);

		return as;
	}

	/**
	 * Scales only the height, pivoting on the bottom edge (Y pivot 1.0). The view rises from its
	 * bottom in the first half and sinks back to it in the second half, with the duration split as
	 * in scaleAnim.
	 */
	public static AnimationSet moveAnim(int duration) {
		AnimationSet as = new AnimationSet(false);
		as.setFillAfter(true);
		as.setFillBefore(false);

		int dTime = duration / 2;
		Animation moveIn = new ScaleAnimation(1f, 1f, 0.0f, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
		moveIn.setDuration(dTime);
		as.addAnimation(moveIn);

		Animation moveOut = new ScaleAnimation(1f, 1f, 1f, 0.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
		moveOut.setDuration(dTime);
		moveOut.setStartOffset(dTime);
		as.addAnimation(moveOut);

		return as;
	}
}
