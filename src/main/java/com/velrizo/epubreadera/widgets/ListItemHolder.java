/*
 * Keeps one list item's icon and title views together with the ListPopover passed in at
 * construction.
 */
package com.velrizo.epubreadera.widgets;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for list item UI
 *
 */
public final class ListItemHolder {
	public ImageView iconView;
	public TextView titleView;
	final ListPopover owner;
	
	public ListItemHolder(ListPopover listPopover) {
		owner = listPopover;
	}
}
