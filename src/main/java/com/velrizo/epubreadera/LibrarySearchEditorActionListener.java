/*
 * Runs a library search when the keyboard reports a search, go, send, done or plain enter action,
 * hiding the keyboard first.
 */
package com.velrizo.epubreadera;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.velrizo.epubreadera.classes.ReaderUtils;

final class LibrarySearchEditorActionListener implements
		OnEditorActionListener {
	LibrarySearchEditorActionListener(LibraryViewController libraryViewController) {
		this.controller = libraryViewController;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) 
		{
			ReaderUtils.hideKeyboard(controller);
			LibraryViewController.searchBooks(controller);
			// Returning true marks the action as consumed, so the text view skips its default
			// handling; any other action returns false and keeps it.
			handled = true;
		}

		return handled;
	}

	final LibraryViewController controller;
}
