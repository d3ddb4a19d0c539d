/*
 * Scrolls the contents list to the activity's current index and hides the tip image.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

final class TocSelectRunnable implements Runnable {
	final TOCActivity activity;
	
	TocSelectRunnable(TOCActivity a) { activity = a; }
	
	@Override
	public final void run() {
		//将当前下标设置到View上
        activity.listView.setSelection(activity.currentIndex);
        //隐藏提示
        activity.tipImage.setVisibility(View.GONE);
	}
}
