/*
 * Click handler that, whichever view it is attached to, calls goBack on the shared
 * BookStoreViewGroup instance, cast from its static field on each click.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.view.View;

import com.velrizo.epubreadera.BookStoreViewGroup;

final class BookStoreClickListener implements android.view.View.OnClickListener {

    public final void onClick(View view) {
        ((BookStoreViewGroup)BookStoreViewGroup.instance).goBack();
    }

    final WebViewActivity activity;

    BookStoreClickListener(WebViewActivity webviewactivity) {
        activity = webviewactivity;
    }
}
