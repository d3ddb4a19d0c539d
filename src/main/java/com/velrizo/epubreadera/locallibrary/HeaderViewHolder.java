/*
 * Holds the label view of one section header row so LibraryListAdapter can reuse it.
 */
package com.velrizo.epubreadera.locallibrary;

import android.widget.TextView;

public final class HeaderViewHolder {
    public TextView headerLabel;
    final LocalLibraryView owner;

    public HeaderViewHolder(LocalLibraryView owner) {
        this.owner = owner;
    }
}
