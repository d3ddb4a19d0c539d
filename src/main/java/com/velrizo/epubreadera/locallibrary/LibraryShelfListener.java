/*
 * Callbacks a shelf host implements; the shelf's cell click handler calls openBook with a book id.
 */
package com.velrizo.epubreadera.locallibrary;

public interface LibraryShelfListener {
    void refresh();

    void openBook(String bookId);

    void onFilterChanged(int filter);
}
