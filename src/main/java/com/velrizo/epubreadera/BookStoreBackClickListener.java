/*
 * Click handler that ignores the clicked view and calls goBack on the static
 * BookStoreViewGroup.instance after casting it to BookStoreViewGroup.
 */
package com.velrizo.epubreadera;

import android.view.View;

final class BookStoreBackClickListener implements View.OnClickListener {
	
    final BookStoreViewController controller;
    
    BookStoreBackClickListener(BookStoreViewController controller) {
        this.controller = controller;
    }
    
	@Override
	public final void onClick(View v) {
		((BookStoreViewGroup) BookStoreViewGroup.instance).goBack();	
	}
}
