/*
 * Shows exactly one of the play and pause buttons: pause while playing, play otherwise. The hidden
 * button is set to GONE so it takes no layout space.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

import com.velrizo.epubreadera.R;

final class SetPlayPauseVisibilityRunnable implements Runnable {
	final SpeakActivity activity;
	private final boolean playing;
	
	SetPlayPauseVisibilityRunnable(SpeakActivity a, boolean pl) {
		activity = a;
		playing = pl;
	}
	
	@Override
	public final void run() {
    	activity.findViewById(R.id.button_play).setVisibility(playing?View.GONE:View.VISIBLE);
    	activity.findViewById(R.id.button_pause).setVisibility(playing?View.VISIBLE:View.GONE);
	}
}
