/*
 * Handles the reader's UI messages on the thread of the looper it was created with. Code 9999
 * refreshes time and battery, code 9998 redraws the current page plus header and footer, and other
 * codes are ignored.
 */
package com.velrizo.epubreadera.reader;

import android.os.Handler;
import android.os.Message;

final class ReaderMessageHandler extends Handler {
	final ReaderActivity activity;

	ReaderMessageHandler(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 9999:
			activity.updateTimeAndBattery();
			break;
		case 9998:
			activity.showPage(activity.pageIndex);
			activity.updateHeaderFooter();
			break;
		}
	}

}
