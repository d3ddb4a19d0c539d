/*
 * Click handler that hides the library search bar by passing its LibraryViewController to the
 * static hideSearchBar method.
 */
package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnClickListener;

final class LibraryCancelSearchClickListener implements OnClickListener {
	LibraryCancelSearchClickListener(LibraryViewController libraryViewController) {
		this.controller = libraryViewController;
	}

	public final void onClick(View v) {
		LibraryViewController.hideSearchBar(controller);
	}

	final LibraryViewController controller;
}
