/*
 * Convert button handler: every click calls ReaderActivity.toggleConvertPopup on the activity
 * given at construction.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

/**
 * Click handler that toggles the convert popup of the reader.
 */
final class ConvertPopupListener implements View.OnClickListener {
	final ReaderActivity activity;

	ConvertPopupListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ReaderActivity.toggleConvertPopup(this.activity);
	}
}
