package com.velrizo.epubreadera.reader;

import android.view.View;

/*
 * A click listener of the Reader activity.
 */
final class ReaderClickListener implements View.OnClickListener {
		final ReaderActivity activity;

		ReaderClickListener(ReaderActivity reader) {
		    activity = reader;
		  }

		@Override
		public void onClick(View arg0) {
			activity.openSpeakActivity();
		  }
		}
