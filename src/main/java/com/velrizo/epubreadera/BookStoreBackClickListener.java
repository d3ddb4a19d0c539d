package com.velrizo.epubreadera;

import android.view.View;

final class BookStoreRetryListener implements View.OnClickListener {
	
    final BookStoreViewController controller;
    
    BookStoreRetryListener(BookStoreViewController controller) {
        this.controller = controller;
    }
    
	@Override
	public final void onClick(View v) {
		BookStoreViewGroup parent = (BookStoreViewGroup)BookStoreViewGroup.instance;
		parent.goBack();	
	}
}
