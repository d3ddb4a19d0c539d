/*
 * Forwards long clicks to the host's touch dispatcher when one exists.
 */
package com.velrizo.epubreadera.classes;

import android.view.View;

final class LongClickListener implements View.OnLongClickListener {
    final ReaderWebView host;

    LongClickListener(ReaderWebView readerWebView) {
        host = readerWebView;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (host.touchDispatcher != null) {
            host.touchDispatcher.onLongPress();
        }
        // Returning false leaves the long click unconsumed, so the view's default long-click
        // handling still runs.
        return false;
    }
}
