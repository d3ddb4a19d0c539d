package com.velrizo.epubreadera.locallibrary;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Views and path lists of one shelf row, owned by a LibraryShelfView.
 */
public final class ShelfViewHolder {
    public LinearLayout container;
    public TextView header;
    public ArrayList bookPaths;
    public ArrayList selectedPaths;
    public ArrayList subjects;
    public ArrayList authors;
    final LibraryShelfView owner;

    public ShelfViewHolder(LibraryShelfView owner) {
        this.owner = owner;
    }
}
