/*
 * Puts the highlighted text into the content view; a null value leaves the current text unchanged.
 */
package com.velrizo.epubreadera.reader;

final class SetTextRunnable implements Runnable {
	final SpeakActivity activity;
	
	SetTextRunnable(SpeakActivity a) { activity = a; }
	
	@Override
	public final void run() {
		if (activity.highlightedText != null) activity.contentView.setText(activity.highlightedText);
	}
}
