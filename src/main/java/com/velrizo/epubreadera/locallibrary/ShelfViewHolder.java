package com.velrizo.epubreadera.locallibrary;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Views and per-column view lists of one shelf row, owned by a LibraryShelfView.
 */
public final class ShelfViewHolder {
    public LinearLayout container;
    public TextView header;
    public ArrayList checkBoxes;
    public ArrayList progressViews;
    public ArrayList cellViews;
    public ArrayList coverViews;
    final LibraryShelfView owner;

    public ShelfViewHolder(LibraryShelfView owner) {
        this.owner = owner;
    }
}
