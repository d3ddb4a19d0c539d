/*
 * On click, closes the speech screen by calling saveAndFinish on the activity and then finish.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

final class CloseSpeakClickListener implements View.OnClickListener {
	final SpeakActivity activity;
	
	CloseSpeakClickListener(SpeakActivity a) { activity = a; }
	
	@Override
	public final void onClick(View v) {
    	activity.saveAndFinish();
    	activity.finish();
	}
}
