package com.velrizo.epubreadera.locallibrary;

import android.view.View;

/**
 * Forwards a click to its LibraryShelfView owner and keeps no state of its own.
 */
final class ShelfSecondButtonListener implements View.OnClickListener {
    final LibraryShelfView owner;

    ShelfSecondButtonListener(LibraryShelfView instance) {
        this.owner = instance;
    }

    @Override
    public final void onClick(View view) {
        LibraryShelfView.access$1900(this.owner);
    }
}
