/*
 * Puts downloads started from a store web page into the app's download queue: it builds a
 * CatalogEntry for the URL and hands it to MainViewController.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.classes.ReaderUtils;

/**
 * Queues a book that a store web page starts downloading, as the book page's download button does.
 */
final class CatalogDownloadListener implements DownloadListener {
    final WebViewActivity activity;

    CatalogDownloadListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    /**
     * A URL without an id yields no book and is ignored. Otherwise the file is saved under the
     * book's id, like a download started from the book page.
     */
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        String bookId = ReaderUtils.extractIdParam(url);
        if (!bookId.equals("")) {
            CatalogEntry book = new CatalogEntry();
            // The title is the file name the WebView guesses from the URL, the Content-Disposition
            // and the MIME type.
            book.title = URLUtil.guessFileName(url, contentDisposition, mimetype);
            // One URL fills every address field, so every user of the entry sees the same link.
            book.downloadUrl = book.epubUrl = book.source = book.url = url;
            book.bookPath = book.savePath = ReaderUtils.getEpubFilePath(bookId);
            MainViewController.getInstance().addDownloadingBook(book);
        }
    }
}
