/*
 * Opens the book in ReaderActivity, passing the id taken from the catalog entry's download URL as
 * the bookId extra.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.content.Intent;
import android.view.View;

import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.reader.ReaderActivity;

final class OpenBookClickListener implements View.OnClickListener {
    final BookInfoActivity activity;

    OpenBookClickListener(BookInfoActivity bookInfoActivity) {
        activity = bookInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        // Uses the same extractIdParam call as refreshButtons, whose database check decides when
        // this button is visible.
        String bookId = ReaderUtils.extractIdParam(activity.catalogItem.downloadUrl);
        Intent intent = new Intent();
        intent.putExtra("bookId", bookId);
        intent.setClass(activity, ReaderActivity.class);
        activity.startActivity(intent);
    }
}
