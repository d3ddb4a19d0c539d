/*
 * Applies the auto-brightness switch. When on, it hands control to ReaderUtils.setAutoBrightness;
 * when off, it stores the preference as false and reapplies the saved manual brightness.
 */
package com.velrizo.epubreadera.reader;

import android.widget.CompoundButton;

import com.velrizo.epubreadera.classes.ReaderUtils;

/**
 * 亮度开关按钮的监听器
 *
 */
final class BrightnessSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final ReaderActivity activity;
	
	BrightnessSwitchListener(ReaderActivity a) { activity = a; }
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			ReaderUtils.setAutoBrightness(activity);
		}
		else {
			ReaderUtils.setPrefBool("epubReaderCommonAutoBright", false);
			// Falls back to 0 when no manual brightness was saved.
			int br = ReaderUtils.readIntPref("epubReaderScreenBrightness", 0);
			ReaderUtils.setScreenBrightness(activity, br);
		}
        // Runs in both branches so the slider shows the brightness now in effect.
        activity.brightnessSeekBar.setProgress(ReaderUtils.getScreenBrightnessPercent(activity));
	}
}
