/*
 * Lowers screen brightness by one step when its view is clicked and mirrors the result on the
 * activity's brightness slider.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.ReaderUtils;

final class BrightnessDecreaseListener implements
		View.OnClickListener {
	final ReaderActivity activity;

	BrightnessDecreaseListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		int brightness = ReaderUtils.getScreenBrightnessPercent(this.activity);
		int newBrightness = brightness - Consts.ADJUST_BRIGHT_STEP;
		ReaderUtils.setScreenBrightness(this.activity, newBrightness);
		// Reads the value back so the slider shows the brightness now in effect; unchecking the
		// box marks brightness as manual.
		int appliedBrightness = ReaderUtils.getScreenBrightnessPercent(this.activity);
		this.activity.brightnessSeekBar.setProgress(appliedBrightness);
		this.activity.autoBrightCheckBox.setChecked(false);
	}
}
