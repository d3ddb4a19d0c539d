/*
 * Receives a script result as a JSON string and strips every double quote, so the quoted value
 * "ch1.html" becomes ch1.html, then posts it as a link.
 */
package com.velrizo.epubreadera.classes;

import android.webkit.ValueCallback;

final class LinkValueCallback implements ValueCallback {
    final ReaderWebView host;

    LinkValueCallback(ReaderWebView readerWebView) {
        host = readerWebView;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        result = result.replace("\"", "");
        host.postLinkMessage(result);
    }
}
