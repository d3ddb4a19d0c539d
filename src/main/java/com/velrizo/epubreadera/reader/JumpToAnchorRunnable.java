/*
 * Derives the current page from the WebView's horizontal scroll and shows it.
 */
package com.velrizo.epubreadera.reader;

final class JumpToAnchorRunnable implements Runnable {
	final JsBridge jsBridge;
			
	JumpToAnchorRunnable(JsBridge b) {
		jsBridge = b;
	}
	
    @Override
	public final void run() {
		int pageOffsetX = (int) (
				jsBridge.activity.webView.getScrollX() *
				jsBridge.activity.getResources().getDisplayMetrics().density
		);
        // Example: scrollX 360 at density 2.0 gives 720, and with columnWidthPx 720 the page index
        // is 1.
        jsBridge.activity.pageIndex = (int) Math.ceil(pageOffsetX / jsBridge.activity.columnWidthPx);
        jsBridge.activity.showPage(jsBridge.activity.pageIndex);
	}
}
