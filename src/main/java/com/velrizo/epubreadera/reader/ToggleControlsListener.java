package com.velrizo.epubreadera.reader;

import android.view.View;

/**
 * Click handler that shows or hides the reader controls.
 */
final class ToggleControlsListener implements View.OnClickListener {
	final ReaderActivity activity;

	ToggleControlsListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ReaderActivity.toggleControls(this.activity);
	}
}
