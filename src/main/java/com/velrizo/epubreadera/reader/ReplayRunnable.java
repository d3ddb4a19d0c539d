/*
 * Speaks the current paragraph, using the text returned when that paragraph is highlighted.
 */
package com.velrizo.epubreadera.reader;

final class ReplayRunnable implements Runnable {
	final SpeakActivity activity;
	
	ReplayRunnable(SpeakActivity a) { activity = a; }
	
	@Override
	public final void run() {
    	activity.speak(activity.highlightParagraphText(activity.paragraphIndex));
	}
}
