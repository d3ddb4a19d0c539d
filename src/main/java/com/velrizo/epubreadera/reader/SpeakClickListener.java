/*
 * Holds the reader activity given at construction and, on any click, asks it to open the speak
 * activity.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

/*
 * A click listener of the Reader activity.
 */
final class SpeakClickListener implements View.OnClickListener {
		final ReaderActivity activity;

		SpeakClickListener(ReaderActivity reader) {
		    activity = reader;
		  }

		@Override
		public void onClick(View arg0) {
			activity.openSpeakActivity();
		  }
		}
