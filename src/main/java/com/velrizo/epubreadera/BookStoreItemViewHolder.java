/*
 * Holds the views of one book store list row, so BookStoreCatalogAdapter looks them up once when
 * the row is inflated and then reuses them through the view's tag.
 */
package com.velrizo.epubreadera;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class BookStoreItemViewHolder {	
	public BookStoreItemViewHolder(BookStoreViewController bookStoreViewController) {		
		this.controller = bookStoreViewController;
	}
	
	public ImageView imageView;
	
	public TextView titleView;
	
	public TextView detailView;
	
	public ImageView accessoryView;
	
	public ProgressBar progressBar;
	
	final BookStoreViewController controller;
}
