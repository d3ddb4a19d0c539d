/*
 * Changes screen brightness while the user drags the activity's brightness slider, and calls
 * hideMenu once the drag ends.
 */
package com.velrizo.epubreadera.reader;

import android.widget.SeekBar;

import com.velrizo.epubreadera.classes.ReaderUtils;

final class BrightnessSeekListener implements
		SeekBar.OnSeekBarChangeListener {
	final ReaderActivity activity;
	/**
	 * True only between touch start and touch stop, so setProgress calls from the step buttons
	 * neither re-apply brightness nor uncheck auto-brightness.
	 */
	boolean tracking;

	BrightnessSeekListener(ReaderActivity activity) {
		this.activity = activity;
		this.tracking = false;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (tracking) {
			ReaderUtils.setScreenBrightness(activity, progress);
			activity.autoBrightCheckBox.setChecked(false);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		this.tracking = true;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		this.tracking = false;
		ReaderActivity.hideMenu(this.activity, true);
	}
}
