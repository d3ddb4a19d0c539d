/*
 * Caches the views of one book row (cover, title, detail, progress bar and check accessory) so a
 * recycled row is refilled without new lookups.
 */
package com.velrizo.epubreadera.locallibrary;

import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.epubreadera.widgets.ProgressView;

public final class ItemViewHolder {
    public ImageView cover;
    public TextView title;
    public TextView detail;
    public ProgressView progress;
    public ImageView accessory;
    final LocalLibraryView owner;

    public ItemViewHolder(LocalLibraryView owner) {
        this.owner = owner;
    }
}
