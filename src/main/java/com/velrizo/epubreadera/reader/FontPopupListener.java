/*
 * Font button handler; each click calls ReaderActivity.toggleFontPopup with the activity it was
 * built with.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

/**
 * Click handler that toggles the font popup of the reader.
 */
final class FontPopupListener implements View.OnClickListener {
	final ReaderActivity activity;

	FontPopupListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ReaderActivity.toggleFontPopup(activity);
	}
}
