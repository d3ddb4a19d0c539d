/*
 * Click handler that passes its LibraryViewController to the static changeSubject method whenever
 * the bound view is clicked.
 */
package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnClickListener;

final class LibrarySubjectClickListener implements OnClickListener {
	LibrarySubjectClickListener(LibraryViewController libraryViewController) {
		this.controller = libraryViewController;
	}

	public final void onClick(View v) {
		LibraryViewController.changeSubject(controller);
	}

	final LibraryViewController controller;
}
