/*
 * Author button handler: every click calls showAuthorPopover on the owner given at construction,
 * and the clicked view is ignored.
 */
package com.velrizo.epubreadera.locallibrary;

import android.view.View;

/**
 * Forwards a click to its LibraryShelfView owner and keeps no state of its own.
 */
final class ShelfAuthorButtonListener implements View.OnClickListener {
    final LibraryShelfView owner;

    ShelfAuthorButtonListener(LibraryShelfView instance) {
        this.owner = instance;
    }

    @Override
    public final void onClick(View view) {
        LibraryShelfView.showAuthorPopover(this.owner);
    }
}
