/*
 * Starts downloading the shown catalog entry. It takes the book id from the download URL and
 * points the entry's save and book paths at that id's EPUB file. It then registers the entry with
 * MainViewController and refreshes the page's buttons.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.view.View;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.classes.ReaderUtils;

final class DownloadClickListener implements View.OnClickListener {
    final BookInfoActivity activity;

    DownloadClickListener(BookInfoActivity bookInfoActivity) {
        activity = bookInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        String bookId = ReaderUtils.extractIdParam(activity.catalogItem.downloadUrl);
        // An empty id does nothing.
        if (!bookId.equals("")) {
            String bookPath = ReaderUtils.getEpubFilePath(bookId);
            activity.catalogItem.bookPath = activity.catalogItem.savePath = bookPath;
            activity.catalogItem.source = activity.catalogItem.downloadUrl;
            MainViewController.getInstance().addDownloadingBook(activity.catalogItem);
            activity.refreshButtons();
        }
    }
}
