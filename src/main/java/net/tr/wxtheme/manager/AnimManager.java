/*
 * Singleton factory that returns new, unstarted view animations configured with a caller-given
 * duration: a shaking translation and two opposite alpha fades.
 */
package net.tr.wxtheme.manager;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimManager {

	static AnimManager mAnimManager;

	public static AnimManager get() {
		if (mAnimManager == null) {
			mAnimManager = new AnimManager();
		}
		return mAnimManager;
	}

	/**
	 * CycleInterpolator swings the view between -trX/-trY and +trX/+trY, circleNum times within
	 * duration milliseconds.
	 */
	public Animation getShakeTranslate(float trX, float trY, float circleNum,
			long duration) {
		// The translation runs from 0 to (trX, trY) in pixels, and the cycle interpolator turns
		// that one-way move into an oscillation around the start position.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, trX,
				0, trY);
		translateAnimation.setInterpolator(new CycleInterpolator(circleNum));
		translateAnimation.setDuration(duration);
		return translateAnimation;
	}

	public Animation getHideAlphaAnimation(long duration) {
		// This fades from fully opaque to transparent; unless the caller sets fillAfter, the view
		// returns to full opacity when the animation ends.
		Animation animation = new AlphaAnimation(1.0F, 0.0F);
		animation.setDuration(duration);
		return animation;
	}

	// 渐显效果
	public Animation getShowAlphaAnimation(long duration) {
		Animation animation = new AlphaAnimation(0.0F, 1.0F);
		animation.setDuration(duration);
		return animation;
	}
}
