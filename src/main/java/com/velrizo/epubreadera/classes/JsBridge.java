/*
 * Methods exposed to page JavaScript through @JavascriptInterface; each passes its string
 * unchanged to the host view, and the WebView calls them off the UI thread.
 */
package com.velrizo.epubreadera.classes;

import android.webkit.JavascriptInterface;

public final class JsBridge {
    final ReaderWebView host;

    public JsBridge(ReaderWebView readerWebView) {
        host = readerWebView;
    }

    @JavascriptInterface
    public final void GetTextForTTS(String html) {
        host.postHtmlMessage(html);
    }

    @JavascriptInterface
    public final void GetLink(String link) {
        host.postLinkMessage(link);
    }

    @JavascriptInterface
    public final void getBookmarkText(String text) {
        host.addBookmark(text);
    }
}
