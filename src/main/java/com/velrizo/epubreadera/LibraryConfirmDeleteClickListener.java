/*
 * Click handler that passes its LibraryViewController to the static confirmDelete method on every
 * click, whatever view was tapped.
 */
package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnClickListener;

final class LibraryConfirmDeleteClickListener implements OnClickListener {
	LibraryConfirmDeleteClickListener(LibraryViewController libraryViewController) {
		this.controller = libraryViewController;
	}

	public final void onClick(View v) {
		LibraryViewController.confirmDelete(controller);
	}

	final LibraryViewController controller;
}
