/*
 * Reloads the catalog at the controller's current URL through its loadCatalog method when the
 * refresh control is clicked.
 */
package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnClickListener;

final class BookStoreRefreshClickListener implements OnClickListener {
	BookStoreRefreshClickListener(BookStoreViewController bookStoreViewController) {
		this.controller = bookStoreViewController;
	}

	public final void onClick(View v) {
		controller.loadCatalog(controller.currentUrl);
	}

	final BookStoreViewController controller;
}
