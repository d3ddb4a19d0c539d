/*
 * Opens the system text-to-speech settings, showing an error toast if the screen cannot be
 * started.
 */
package com.velrizo.epubreadera.reader;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.velrizo.epubreadera.R;

final class TtsSettingsClickListener implements View.OnClickListener {
	final SpeakActivity activity;
	
	TtsSettingsClickListener(SpeakActivity a) { activity = a; }
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		// Before Ice Cream Sandwich the settings screen is addressed by its explicit component;
		// later versions use the TTS settings action.
		if (activity.sdkVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings");
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(cn);
		} else {
			intent.setAction("com.android.settings.TTS_SETTINGS");
		}
		try {
			// Any exception from starting the activity, such as no matching activity, ends in the
			// toast.
			activity.startActivityForResult(intent, 1);
		} catch (Exception ex) {
			Toast.makeText(activity, R.string.LoadTTSSettingError, Toast.LENGTH_SHORT).show();
		}
	}
}
