/*
 * Passes a finger lift on the view to the activity's tap-zone handling in view-relative
 * coordinates, and does nothing while a chapter loads.
 */
package com.velrizo.epubreadera.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点击WebView的监听器
 *
 */
public final class ReaderTapListener implements View.OnTouchListener {
	final ReaderActivity activity;
	
	public ReaderTapListener(ReaderActivity a) { activity = a; }
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (!activity.isChapterLoading) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
            	activity.handleTapZone(event.getX(), event.getY());
            }
        }
        // Returns true for every event, so the view's own touch handling never runs.
        return true;
	}
}
