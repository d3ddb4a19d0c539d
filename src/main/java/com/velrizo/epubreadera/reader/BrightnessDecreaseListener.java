package com.velrizo.epubreadera.reader;

import android.view.View;

import com.velrizo.epubreadera.classes.ReaderUtils;

/**
 * Lowers brightness by 5 points per click and turns off auto brightness.
 */
final class BrightnessDecreaseListener implements
		View.OnClickListener {
	final ReaderActivity activity;

	BrightnessDecreaseListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView) {
		int i = ReaderUtils.getScreenBrightnessPercent(this.activity);
		int j = i - 5;
		ReaderUtils.setScreenBrightness(this.activity, j);
		// Read back after setting so the slider shows the value actually applied.
		int k = ReaderUtils.getScreenBrightnessPercent(this.activity);
		this.activity.brightnessSeekBar.setProgress(k);
		this.activity.autoBrightCheckBox.setChecked(false);
	}
}
