/*
 * Callback that casts the received value to String and passes it to the activity's
 * onContentWidthChanged; any other value type throws ClassCastException.
 */
package com.velrizo.epubreadera.reader;

import android.webkit.ValueCallback;

/*
 * A callback to trigger "onContentWidthChanged" method.
 */
final class ReaderValueCallback implements ValueCallback {
	final ReaderActivity activity;

	ReaderValueCallback(ReaderActivity reader) {
	    activity = reader;
	}

	@Override
	public void onReceiveValue(Object value) {
		activity.onContentWidthChanged((String)value);
	}
}
