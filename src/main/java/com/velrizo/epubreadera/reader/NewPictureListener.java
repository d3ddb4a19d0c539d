/*
 * Records the WebView's content width each time it draws. It then reports the new picture to the
 * activity, or retries if no width was available.
 */
package com.velrizo.epubreadera.reader;

import android.graphics.Picture;
import android.webkit.WebView;

/**
 * WebView绘制出新内容时记录内容宽度
 */
final class NewPictureListener implements WebView.PictureListener {
	final ReaderActivity activity;
	
	NewPictureListener(ReaderActivity a) { activity = a; }
	
	@Override
	public final void onNewPicture(WebView view, Picture picture) {
    	// Reset first so that a null picture counts as a missing width.
    	activity.contentWidthPx = 0;
    	if (picture != null) {
    		activity.contentWidthPx = picture.getWidth();
    	}
    	if (activity.contentWidthPx == 0) {
    		//未取到内容宽度
    		activity.webView.postDelayed(new PictureRetryRunnable(this), 100);
    	}
    	else {
			activity.onNewPicture();
    	}
	}
}
