/*
 * Subject button handler: every click calls showSubjectPopover on the owner given at construction,
 * and the clicked view is ignored.
 */
package com.velrizo.epubreadera.locallibrary;

import android.view.View;

/**
 * Forwards a click to its LibraryShelfView owner and keeps no state of its own.
 */
final class ShelfSubjectButtonListener implements View.OnClickListener {
    final LibraryShelfView owner;

    ShelfSubjectButtonListener(LibraryShelfView instance) {
        this.owner = instance;
    }

    @Override
    public final void onClick(View view) {
        LibraryShelfView.showSubjectPopover(this.owner);
    }
}
