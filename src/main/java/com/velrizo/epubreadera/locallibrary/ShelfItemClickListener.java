/*
 * Handles taps on shelf cells using the book id stored in the cell's tag. In mode 1 it toggles
 * that id in the shelf's shared selection list and redraws the shelf; otherwise it asks the
 * listener to open the book.
 */
package com.velrizo.epubreadera.locallibrary;

import android.view.View;

public final class ShelfItemClickListener implements
        View.OnClickListener {
    final LibraryShelfView shelfView;

    public ShelfItemClickListener(
            LibraryShelfView libraryShelfView) {
        this.shelfView = libraryShelfView;
    }

    public final void onClick(View view) {
        String tag = (String) view.getTag();
        // Blank cells past the last book carry an empty tag and are ignored.
        if (!tag.equals("")) {
            if (this.shelfView.currentMode == 1) {
                int indexOf = this.shelfView.selectedBooks.indexOf(tag);
                if (indexOf >= 0) {
                    this.shelfView.selectedBooks.remove(indexOf);
                } else {
                    this.shelfView.selectedBooks.add(tag);
                }
                this.shelfView.selectedBooks.size();
                this.shelfView.shelfAdapter.notifyDataSetChanged();
            } else {
                this.shelfView.listener.openBook(tag);
            }
        }
    }
}
