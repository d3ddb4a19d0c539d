/*
 * When run, shows a short toast of the given text from the speech activity.
 */
package com.velrizo.epubreadera.reader;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
	final SpeakActivity activity;
	private final CharSequence text;
	
	ShowToastRunnable(SpeakActivity a, CharSequence text) {
		activity = a;
		this.text = text;
	}
	
	@Override
	public final void run() {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
