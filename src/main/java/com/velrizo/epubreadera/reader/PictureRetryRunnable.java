/*
 * Posted by NewPictureListener when no content width was found; it asks the activity to request
 * the width again.
 */
package com.velrizo.epubreadera.reader;

final class PictureRetryRunnable implements Runnable {
	final NewPictureListener pictureListener;
	
	PictureRetryRunnable(NewPictureListener l) {
		pictureListener = l;
	}
	
	@Override
	public final void run() {
		pictureListener.activity.requestContentWidth();
	}
}
