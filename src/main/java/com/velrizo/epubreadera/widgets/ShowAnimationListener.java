/*
 * Runs when a popover's show animation ends and only hands the popover to
 * PopoverView.finishAnimation; start and repeat events are ignored.
 */
package com.velrizo.epubreadera.widgets;

import android.view.animation.Animation;

final class ShowAnimationListener implements Animation.AnimationListener {
	
	final PopoverView popover;
	
	ShowAnimationListener(PopoverView popover) {
		this.popover = popover;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		PopoverView.finishAnimation(this.popover);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {}

}
