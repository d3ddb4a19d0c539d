/*
 * Receives calls from the page's JavaScript and hands them to the reader activity.
 */
package com.velrizo.epubreadera.reader;

import android.webkit.JavascriptInterface;

/**
 * JsBridge js native接口
 *
 */
public final class JsBridge {
	final ReaderActivity activity;
	
	public JsBridge(ReaderActivity a) { activity = a; }
	
	//渲染完后延时根据滚动位置更新页码
    @JavascriptInterface
	@SuppressWarnings("unused")
	public final void JumpToAnchor(int anchorX) {
    	// JavaScript interface methods run on a WebView background thread, so the page update is
    	// posted to the WebView's UI thread after 100 ms. anchorX is not used.
    	activity.webView.postDelayed(new JumpToAnchorRunnable(this), 100);
	}

    /**
     * 在javascript中调用此函数，将innnerText的width传递回来
     * @param contentWidthPx
     */
    @JavascriptInterface
	@SuppressWarnings("unused")
	public final void getContentWidth(String contentWidthPx) {
        // A null width is dropped.
        if (contentWidthPx != null) activity.onContentWidthChanged(contentWidthPx);
    }
}
