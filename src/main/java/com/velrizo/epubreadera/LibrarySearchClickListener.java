/*
 * Click handler that forwards each click to the static LibraryViewController.showSearchBar,
 * passing the controller given at construction.
 */
package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnClickListener;

final class LibrarySearchClickListener implements OnClickListener {
	LibrarySearchClickListener(LibraryViewController libraryViewController) {
		this.controller = libraryViewController;
	}

	@Override
	public final void onClick(View v) {
		LibraryViewController.showSearchBar(controller);
	}

	final LibraryViewController controller;
}
