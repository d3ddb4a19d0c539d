package com.velrizo.epubreadera.reader;

import android.view.View;

/**
 * Click handler that toggles the font popup of the reader.
 */
final class ReaderActionListener implements View.OnClickListener {
	final ReaderActivity activity;

	ReaderActionListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView) {
		ReaderActivity.toggleFontPopup(activity);
	}
}
