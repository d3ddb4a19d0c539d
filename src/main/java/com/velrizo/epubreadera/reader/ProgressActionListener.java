package com.velrizo.epubreadera.reader;

import android.view.View;

/**
 * Click handler that toggles the convert popup of the reader.
 */
final class ProgressActionListener implements View.OnClickListener {
	final ReaderActivity activity;

	ProgressActionListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView) {
		ReaderActivity.toggleConvertPopup(this.activity);
	}
}
