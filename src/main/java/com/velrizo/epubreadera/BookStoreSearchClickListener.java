package com.velrizo.epubreadera;

import android.view.View;

final class BookStoreReloadListener implements View.OnClickListener {
	
    final BookStoreViewController controller;
    
    BookStoreReloadListener(BookStoreViewController controller) {
        this.controller = controller;
    }
    
	@Override
	public final void onClick(View v) {
		controller.showSearchBar();
	}
}
