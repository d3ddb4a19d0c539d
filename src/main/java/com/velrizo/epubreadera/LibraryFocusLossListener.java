/*
 * Hides the library's search bar through the controller's static helper once the watched view
 * loses focus; gaining focus is ignored.
 */
package com.velrizo.epubreadera;

import android.view.View;
import android.view.View.OnFocusChangeListener;

final class LibraryFocusLossListener implements OnFocusChangeListener {
	LibraryFocusLossListener(LibraryViewController libraryViewController) {
		this.controller = libraryViewController;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if(!hasFocus) {
			LibraryViewController.hideSearchBar(controller);
		}
	}

	final LibraryViewController controller;
}
