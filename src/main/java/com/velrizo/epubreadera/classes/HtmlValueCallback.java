/*
 * ValueCallback that takes the string result of a WebView JavaScript evaluation and passes it,
 * stripped of quotes, to its ReaderWebView's postHtmlMessage.
 */
package com.velrizo.epubreadera.classes;

import android.webkit.ValueCallback;

final class HtmlValueCallback implements ValueCallback {
    final ReaderWebView host;

    HtmlValueCallback(ReaderWebView readerWebView) {
        host = readerWebView;
        
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        // Every double quote is removed, not only the outer pair, before the text is posted as
        // HTML.
        result = result.replace("\"", "");
        host.postHtmlMessage(result);
    }
}
