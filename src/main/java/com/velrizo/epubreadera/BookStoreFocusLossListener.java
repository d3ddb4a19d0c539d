/*
 * Shows the book store controller's title bar again when the watched view loses focus; gaining
 * focus does nothing.
 */
package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnFocusChangeListener;

final class BookStoreFocusLossListener implements OnFocusChangeListener {
	BookStoreFocusLossListener(BookStoreViewController bookStoreViewController) {
		this.controller = bookStoreViewController;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if(!hasFocus) {
			controller.showTitleBar();
		}
	}

	final BookStoreViewController controller;
}
