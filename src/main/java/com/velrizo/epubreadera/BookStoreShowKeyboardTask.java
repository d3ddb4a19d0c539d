/*
 * Runnable that asks the input method manager to show the soft keyboard for the controller's
 * search field, with no flags. It does nothing on its own until a caller runs or posts it.
 */
package com.velrizo.epubreadera;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class BookStoreShowKeyboardTask implements Runnable {
	BookStoreShowKeyboardTask(BookStoreViewController bookStoreViewController) {
		this.controller = bookStoreViewController;
	}

	public void run() {
		InputMethodManager imm = (InputMethodManager)controller.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(controller.searchEditText, 0);
	}

	final BookStoreViewController controller;
}
