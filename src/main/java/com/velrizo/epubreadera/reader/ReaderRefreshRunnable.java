/*
 * Runnable that asks the reader activity to measure its layout again each time it runs.
 */
package com.velrizo.epubreadera.reader;

final class ReaderRefreshRunnable implements Runnable {
	final ReaderActivity activity;

	ReaderRefreshRunnable(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.measureLayout();
	}
}
