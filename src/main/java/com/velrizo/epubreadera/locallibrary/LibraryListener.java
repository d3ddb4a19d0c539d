package com.velrizo.epubreadera.locallibrary;

/**
 * Host callbacks: filter change, selection start, opening a book, and refreshing after deletion.
 */
public interface LibraryListener {
    public abstract void onFilterChanged(int mode);

    public abstract void onSelectionStarted();

    public abstract void openBook(String path);

    public abstract void refresh();
}
