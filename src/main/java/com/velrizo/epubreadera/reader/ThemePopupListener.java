/*
 * Keeps the reader activity it was built with and, on each click, passes it to the static
 * ReaderActivity.toggleThemePopup, ignoring which view was clicked.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

/**
 * Click handler that toggles the theme popup of the reader.
 */
final class ThemePopupListener implements View.OnClickListener {
	final ReaderActivity activity;

	ThemePopupListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ReaderActivity.toggleThemePopup(this.activity);
	}
}
