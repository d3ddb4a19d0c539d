package com.velrizo.epubreadera.reader;

import android.view.View;

/**
 * Click handler that toggles the theme popup of the reader.
 */
final class ChapterActionListener implements View.OnClickListener {
	final ReaderActivity activity;

	ChapterActionListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView) {
		ReaderActivity.toggleThemePopup(this.activity);
	}
}
