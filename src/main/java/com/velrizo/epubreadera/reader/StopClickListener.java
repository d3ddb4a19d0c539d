/*
 * On click, stops speech through the activity's stopSpeaking.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

final class StopClickListener implements View.OnClickListener {
	final SpeakActivity activity;
	
	StopClickListener(SpeakActivity a) { activity = a; }
	
    @Override
	public final void onClick(View v) {
    	activity.stopSpeaking();
	}
}
