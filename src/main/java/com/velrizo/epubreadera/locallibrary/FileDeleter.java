/*
 * Deletes a book's extracted directory on a background thread, given the book id as the first
 * execute argument.
 */
package com.velrizo.epubreadera.locallibrary;

import android.os.AsyncTask;

import com.velrizo.epubreadera.classes.MiscUtils;

import java.io.File;

public class FileDeleter extends AsyncTask<String, Integer, String> {

    private String bookId;

    @Override
    protected String doInBackground(String... params) {

        // Only the first argument is read, and calling with none throws.
        bookId = params[0];
        String bookDir = MiscUtils.getExtractedBookFilePathById(bookId);
        // Deletion failures are printed and swallowed, so the id is still returned.
        try {
            File dir = new File(bookDir);
            MiscUtils.deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bookId;
    }

    @Override
    protected void onPostExecute(String bookId) {
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }
}
