/*
 * Returns the library screen to its normal state through resetToNormal when the cancel control is
 * clicked.
 */
package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnClickListener;

final class LibraryCancelClickListener implements OnClickListener {
	LibraryCancelClickListener(LibraryViewController libraryViewController) {
		this.controller = libraryViewController;
	}

	public final void onClick(View v) {
		controller.resetToNormal();
	}

	final LibraryViewController controller;
}
