/*
 * Runs on the Timer's own thread, so instead of touching views it sends message 9999 to the
 * activity's uiHandler, which refreshes time and battery.
 */
package com.velrizo.epubreadera.reader;

import android.os.Message;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
	final ReaderActivity activity;

	RefreshTimerTask(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Message localMessage = new Message();
		localMessage.what = 9999;
		activity.uiHandler.sendMessage(localMessage);
	}
}
