/*
 * Reacts only to the end of an animation, making the MyImageView given at construction fit and
 * then centre its image each time one finishes.
 */
package com.velrizo.epubreadera.widgets;

import android.view.animation.Animation;

/**
 * Animation listener that fits and centers the image when the animation ends.
 *
 */
final class ImageFitListener implements Animation.AnimationListener {
	final MyImageView target;
	
	/**
	 * Instantiates a new image fit listener.
	 *
	 * @param img the img
	 */
	ImageFitListener(MyImageView img) {
		this.target = img;
	}
	
	@Override
	public final void onAnimationStart(Animation anim) {
	}
	
	@Override
	public final void onAnimationRepeat(Animation anim) {
	}
	
	@Override
	public final void onAnimationEnd(Animation anim) {
		// Each time the animation ends the image is fitted and then centered; start and repeat
		// events are ignored.
		target.fitImage();
		target.centerImage();
	}
}
