/*
 * Enables or disables the previous, next and play buttons together, leaving the pause button
 * untouched. As a Runnable it can be posted to the UI thread.
 */
package com.velrizo.epubreadera.reader;

import com.velrizo.epubreadera.R;

final class SetControlsEnabledRunnable implements Runnable {
	final SpeakActivity activity;
	private final boolean enabled;
	
	SetControlsEnabledRunnable(SpeakActivity a, boolean e) {
		activity = a;
		enabled = e;
	}
	
	@Override
	public final void run() {
    	activity.findViewById(R.id.button_previous_paragraph).setEnabled(enabled);
    	activity.findViewById(R.id.button_next_paragraph).setEnabled(enabled);
    	activity.findViewById(R.id.button_play).setEnabled(enabled);
	}
}
