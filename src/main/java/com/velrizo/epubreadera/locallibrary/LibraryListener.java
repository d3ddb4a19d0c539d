/*
 * Callbacks a LocalLibraryView sends its host when filtering, selecting, opening or deleting
 * books.
 */
package com.velrizo.epubreadera.locallibrary;

public interface LibraryListener {
    public abstract void onFilterChanged(int filter);

    public abstract void onSelectionStarted();

    public abstract void openBook(String bookId);

    public abstract void refresh();
}
