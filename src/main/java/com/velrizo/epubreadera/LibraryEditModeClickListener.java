/*
 * Click handler that tells its LibraryViewController to show the edit bar; the clicked view is not
 * consulted.
 */
package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnClickListener;

final class LibraryEditModeClickListener implements OnClickListener {
	LibraryEditModeClickListener(LibraryViewController libraryViewController) {
		this.controller = libraryViewController;
	}

	public final void onClick(View v) {
		controller.showEditBar();
	}

	final LibraryViewController controller;
}
