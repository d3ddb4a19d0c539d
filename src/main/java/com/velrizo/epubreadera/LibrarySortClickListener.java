package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnClickListener;

final class LibrarySortClickListener implements OnClickListener {
	LibrarySortClickListener(LibraryViewController libraryViewController) {
		this.controller = libraryViewController;
	}

	public final void onClick(View v) {
		LibraryViewController.changeSubject(controller);
	}

	final LibraryViewController controller;
}
