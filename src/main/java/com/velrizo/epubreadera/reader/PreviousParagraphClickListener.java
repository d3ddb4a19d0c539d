/*
 * Stops speech and moves the highlight to the previous paragraph, clamping at the first; on the
 * first paragraph a click just re-highlights it.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

final class PreviousParagraphClickListener implements View.OnClickListener {
	final SpeakActivity activity;
	
	PreviousParagraphClickListener(SpeakActivity a) { activity = a; }
	
	@Override
	public final void onClick(View v) {
    	activity.stopSpeaking();
    	activity.paragraphIndex--;
    	if (activity.paragraphIndex < 0)
    		activity.paragraphIndex = 0;
    	activity.highlightParagraphText(activity.paragraphIndex);
	}
}
