/*
 * Caches the child views of one TOC list row, so TocListAdapter can refill a recycled row without
 * looking them up again.
 */
package com.velrizo.epubreadera.reader;

import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.epubreadera.widgets.ProgressView;

public final class TocItemHolder 
{
    final TOCActivity activity;
    public ImageView icon;
    public TextView label;
    public TextView detailLabel;
    public ImageView checkView;
    public ProgressView progressView;

    public TocItemHolder(TOCActivity activity)
    {
        this.activity = activity;
    }
}
