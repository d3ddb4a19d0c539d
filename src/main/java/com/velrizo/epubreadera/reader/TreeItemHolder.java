/*
 * Holds one TocTreeAdapter row's child views plus a reference back to that adapter, and is stored
 * in the row's tag.
 */
package com.velrizo.epubreadera.reader;

import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.epubreadera.widgets.ProgressView;

public final class TreeItemHolder
{
	final TocTreeAdapter adapter;
	ImageView icon;
	TextView label;
	TextView detailLabel;
	ImageView checkView;
	ProgressView progressView;

	public TreeItemHolder(TocTreeAdapter adapter)
	{
		this.adapter = adapter;
	}
}
