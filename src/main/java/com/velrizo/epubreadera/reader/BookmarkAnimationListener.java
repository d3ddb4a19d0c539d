/*
 * Runs when the page container finishes springing back after a bookmark pull. It clears the
 * animations, restores the pull-down tip, and toggles the page's bookmark if the pull ended past
 * the threshold.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;
import android.view.animation.Animation;

final class BookmarkAnimationListener implements Animation.AnimationListener {
	final ReaderTouchListener touchListener;
	
	BookmarkAnimationListener(ReaderTouchListener l) {
		touchListener = l;
	}
	
	@Override
	public final void onAnimationEnd(Animation a) {
		touchListener.activity.pageContainer.clearAnimation();
		touchListener.activity.pageContainer.bringToFront();
		touchListener.activity.bookmarkPullDownIcon.clearAnimation();
		touchListener.activity.pullDownTipView.setVisibility(View.VISIBLE);
		touchListener.activity.releaseTipView.setVisibility(View.INVISIBLE);
		// ReaderTouchListener sets bookmarkPullState to 1 while the pull is past the threshold, so
		// a shorter pull changes no bookmark. When bookmarkAtPage is 0 a bookmark is added,
		// otherwise the existing one is removed.
		if (touchListener.activity.bookmarkPullState != 0) {
			if (touchListener.activity.bookmarkAtPage == 0) {
				touchListener.activity.webView.addBookmark();
			} else {
				touchListener.activity.webView.removeBookmark();
			}
		}
		touchListener.activity.updateBookmarkTip();
		// Reset last, so the next pull starts in the below-threshold state that the tips now show.
		touchListener.activity.bookmarkPullState = 0;
	}
	
	@Override
	public final void onAnimationRepeat(Animation a) { }
	@Override
	public final void onAnimationStart(Animation a) { }
}
