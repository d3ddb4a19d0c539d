package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnClickListener;

final class LibraryEditClickListener implements OnClickListener {
	LibraryEditClickListener(LibraryViewController libraryViewController) {
		this.controller = libraryViewController;
	}

	public final void onClick(View v) {
		LibraryViewController.hideSearchBar(controller);
	}

	final LibraryViewController controller;
}
