/*
 * Runnable that, when run, calls onNewPicture on the ReaderActivity it was constructed with.
 */
package com.velrizo.epubreadera.reader;

/*
 * A hook runnable of the Reader activity.
 */
final class ActivityUpdateRunnable implements Runnable {
	  final ReaderActivity activity;

	  ActivityUpdateRunnable(ReaderActivity reader) {
	    activity = reader;
	  }

	public void run() {
		activity.onNewPicture();
	  }
	}
