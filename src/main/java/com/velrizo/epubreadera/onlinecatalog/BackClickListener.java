/*
 * Routes the book info page's back button to goBack on the static BookStoreViewGroup instance, the
 * same call the activity's own back key makes.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.view.View;

import com.velrizo.epubreadera.BookStoreViewGroup;

final class BackClickListener implements View.OnClickListener {
    final BookInfoActivity activity;

    BackClickListener(BookInfoActivity bookInfoActivity) {
        activity = bookInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        ((BookStoreViewGroup) BookStoreViewGroup.instance).goBack();
    }
}
