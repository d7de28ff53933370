/*
 * Runs delayed entrance animations. Each public method builds one animation with its own
 * interpolator and hands it to start, which hides the view at once and posts the reveal after the
 * delay. The Handler is on the main looper, so the reveal runs on the UI thread whichever thread
 * calls.
 */
package com.fg114.main.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Entrance animations of the guide pages: the view stays hidden until delayMillis have passed,
 * then appears with its animation.
 */
public class AnimationUtil {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/** Drops in from above and bounces. */
	public static void setJumpingAnimation(View v, int delayMillis) {
		// Y starts at -1 times the view's own height, one full height above its place, and ends at
		// 0.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
		a.setInterpolator(new BounceInterpolator());
		start(v, a, 800, delayMillis);
	}

	/** Fades in. */
	public static void setshowAnimation(View v, int delayMillis) {
		start(v, new AlphaAnimation(0f, 1f), 800, delayMillis);
	}

	/** Slides in from the right edge. */
	public static void setRightToLeftAnimation(View v, int delayMillis) {
		// X starts one parent width to the right, fully outside the parent, and slides to its
		// place.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		a.setInterpolator(new DecelerateInterpolator());
		start(v, a, 800, delayMillis);
	}

	/** Rises from the bottom edge. */
	public static void setDownToUpAnimation(View v, int delayMillis) {
		// Y starts one parent height below, so the view rises from beyond the bottom edge.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0);
		a.setInterpolator(new DecelerateInterpolator());
		start(v, a, 800, delayMillis);
	}

	/** Grows from its centre and overshoots a little. */
	public static void setIconAnimation(View v, int delayMillis) {
		// Scales from 0 to full size about the view's centre (pivots at 0.5 of its own size), over
		// 600 ms against 800 for the others.
		Animation a = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		a.setInterpolator(new OvershootInterpolator());
		start(v, a, 600, delayMillis);
	}

	private static void start(final View v, final Animation a, int duration, int delayMillis) {
		a.setDuration(duration);
		// INVISIBLE keeps the view's space in the layout, so nothing shifts when it appears; e.g.
		// a delay of 300 hides it for 300 ms, then animates for 800.
		v.setVisibility(View.INVISIBLE);
		HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setVisibility(View.VISIBLE);
				v.startAnimation(a);
			}
		}, delayMillis);
	}
}
