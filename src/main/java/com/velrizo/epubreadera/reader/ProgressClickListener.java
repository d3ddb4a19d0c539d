/*
 * Click listener that toggles the activity's progress popup through
 * ReaderActivity.toggleProgressPopup.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

final class ProgressClickListener implements View.OnClickListener {
	final ReaderActivity activity;

	ProgressClickListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ReaderActivity.toggleProgressPopup(this.activity);
	}
}
