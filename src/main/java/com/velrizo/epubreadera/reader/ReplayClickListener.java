/*
 * Replays the current paragraph: prepareReplay runs first, then the text returned by highlighting
 * that paragraph is spoken.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

final class ReplayClickListener implements View.OnClickListener {
	final SpeakActivity activity;
	
	ReplayClickListener(SpeakActivity a) { activity = a; }
	
	@Override
	public final void onClick(View v) {
    	activity.prepareReplay();
    	activity.speak(activity.highlightParagraphText(activity.paragraphIndex));
	}
}
