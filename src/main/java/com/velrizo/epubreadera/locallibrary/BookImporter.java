/*
 * Imports one book on a background thread by deriving a book id, building an EPub for the file and
 * letting it parse the item. The task hands itself to the parse so that progress can be reported
 * through doProgress. When the run ends, the shared MainViewController instance is told about
 * cancellation, success or error.
 */
package com.velrizo.epubreadera.locallibrary;

import android.os.AsyncTask;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.classes.MiscUtils;
import com.velrizo.epubreadera.onlinecatalog.CatalogItem;
import com.velrizo.epubreadera.reader.EPub;

public class BookImporter extends AsyncTask<CatalogItem, String, String> {

    /**
     * Shared with the caller and changed by the task: bookId, progress fields and possibly fileUrl
     * are written here.
     */
    private CatalogItem item;
    private boolean isFromCatalog;
    /**
     * Written on the background thread and read later in onPostExecute to pick the result
     * callback.
     */
    private boolean bSuccess = false;
    private boolean bDeleteSourceFile = false;

    public BookImporter(CatalogItem item, boolean isFromCatalog, boolean isDeleteSoureceFile) {
        this.item = item;
        this.isFromCatalog = isFromCatalog;
        this.bDeleteSourceFile = isDeleteSoureceFile;
    }

    public CatalogItem getItem() {
        return item;
    }

    @Override
    protected String doInBackground(CatalogItem... params) {
        String bookFile;
        if (isFromCatalog) {
            bookFile = item.fileUrl;
            String bookId = MiscUtils.getIdFromUrl(bookFile);
            if (bookId != "") {
                String bookFilePath = MiscUtils.getBookFileById(bookId);
                // Catalog imports always pass true as the third argument, while local imports pass
                // the caller's delete-source flag.
                EPub epub = new EPub(bookId, bookFilePath, true);
                bSuccess = epub.parseEpub(this, item);
            } else {
                bSuccess = false;
            }
        } else {
            bookFile = item.fileUrl;
            long fs = MiscUtils.getFileSize(bookFile);
            // Local books are keyed by a hash of title plus file size, e.g. title "Moby" and size
            // 1024 hash the string "Moby1024".
            String bookId = MiscUtils.md5(item.title + fs);
            if (bookId != "") {
                item.bookId = bookId;
                String bookFilePath = item.fileUrl;
                EPub epub = new EPub(bookId, bookFilePath, bDeleteSourceFile);
                bSuccess = epub.parseEpub(this, item);
            } else
                bSuccess = false;
        }
        // parsing may have updated the item's file location
        bookFile = item.fileUrl;
        return bookFile;
    }

    /**
     * publishProgress is protected in AsyncTask, so this public wrapper lets other objects post
     * progress.
     */
    public void doProgress(String... progress) {
        publishProgress(progress);
    }

    protected void onPostExecute(String doc) {
        if (isCancelled())
            MainViewController.Instance().didCancelImportBook(item);
        else if (bSuccess)
            MainViewController.Instance().didFinishImportBook(item);
        else
            MainViewController.Instance().didImportBookError(item);
    }

    protected void onProgressUpdate(String... progress) {
        // Expects at least two values, the first parseable as a float, e.g. ("0.5", "Copying")
        // sets progress to 0.5.
        item.progress = Float.parseFloat(progress[0]);
        item.progressStr = progress[1];
        MainViewController.Instance().updateImportProgress(item);
    }
}
