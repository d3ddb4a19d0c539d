/*
 * Click listener that switches the reader's read mode through ReaderActivity.toggleReadMode.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

final class ReaderModeListener implements View.OnClickListener {
	final ReaderActivity activity;

	ReaderModeListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ReaderActivity.toggleReadMode(activity);
	}
}
