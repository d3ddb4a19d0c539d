/*
 * Click handler that reloads the controller's catalog from the controller's own current URL each
 * time the view is tapped.
 */
package com.velrizo.epubreadera;

import android.view.View;

final class BookStoreOpenListener implements View.OnClickListener {
	
    final BookStoreViewController controller;
    
    BookStoreOpenListener(BookStoreViewController controller) {
        this.controller = controller;
    }
    
	@Override
	public final void onClick(View v) {
		controller.loadCatalog(controller.currentUrl);
	}
}
