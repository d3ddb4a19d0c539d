/*
 * Starts a catalog search through the controller when the keyboard reports a search, go, send,
 * done or plain enter action. It always returns false, so the text view still runs its default
 * handling for that action.
 */
package com.velrizo.epubreadera;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

final class BookStoreEditorActionListener implements OnEditorActionListener {
	BookStoreEditorActionListener(BookStoreViewController bookStoreViewController) {
		this.controller = bookStoreViewController;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE)
		{

			BookStoreViewController.searchBooks(controller);
		}


		return false;
	}

	final BookStoreViewController controller;
}
