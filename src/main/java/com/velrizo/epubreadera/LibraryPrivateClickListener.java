/*
 * Click handler that calls the static LibraryViewController.togglePrivate with the controller it
 * was built with, on every click.
 */
package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnClickListener;

final class LibraryPrivateClickListener implements OnClickListener {
	LibraryPrivateClickListener(LibraryViewController libraryViewController) {
		this.controller = libraryViewController;
	}

	public final void onClick(View v) {
		LibraryViewController.togglePrivate(controller);
	}

	final LibraryViewController controller;
}
