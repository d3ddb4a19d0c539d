/*
 * Runs when a popover's dismiss animation ends. It empties the content, detaches the popover from
 * its parent view, calls PopoverView.finishAnimation, then notifies the dismiss listener.
 */
package com.velrizo.epubreadera.widgets;

import android.view.animation.Animation;

final class DismissAnimationListener implements Animation.AnimationListener {
	
	final PopoverView popover;
	
	DismissAnimationListener(PopoverView popover) {
		this.popover = popover;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		this.popover.contentLayout.removeAllViews();
		this.popover.removeAllViews();
		this.popover.parentView.removeView(popover);
		PopoverView.finishAnimation(this.popover);
		// The listener fires last, once the popover is already off screen.
		if (this.popover.listener != null)
			this.popover.listener.didDismiss();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {}

}
