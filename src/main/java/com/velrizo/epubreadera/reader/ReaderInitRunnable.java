/*
 * Runnable that calls measureLayout on the given reader activity each time it runs.
 */
package com.velrizo.epubreadera.reader;

final class ReaderInitRunnable implements Runnable {
	final ReaderActivity activity;

	ReaderInitRunnable(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.measureLayout();
	}
}
