/*
 * Click handler that asks its BookStoreViewController to show the search bar, whatever view was
 * clicked.
 */
package com.velrizo.epubreadera;

import android.view.View;

final class BookStoreSearchClickListener implements View.OnClickListener {
	
    final BookStoreViewController controller;
    
    BookStoreSearchClickListener(BookStoreViewController controller) {
        this.controller = controller;
    }
    
	@Override
	public final void onClick(View v) {
		controller.showSearchBar();
	}
}
