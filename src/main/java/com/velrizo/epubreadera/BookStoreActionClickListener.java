/*
 * Click handler that asks the owning book store controller to show its title bar again whenever
 * the clicked view is tapped.
 */
package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnClickListener;

final class BookStoreActionClickListener implements OnClickListener {
	BookStoreActionClickListener(BookStoreViewController bookStoreViewController) {
		this.controller = bookStoreViewController;
	}

	public final void onClick(View v) {
		controller.showTitleBar();
	}		

	final BookStoreViewController controller;
}
