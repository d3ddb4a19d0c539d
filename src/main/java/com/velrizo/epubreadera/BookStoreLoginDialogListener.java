/*
 * Handles the confirm button of the book store login dialog. It closes the dialog, saves the typed
 * username and password as preference strings, and then reloads the controller's current catalog
 * URL.
 */
package com.velrizo.epubreadera;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.velrizo.epubreadera.classes.ReaderUtils;

final class BookStoreLoginDialogListener implements OnClickListener {
	BookStoreLoginDialogListener(BookStoreViewController bookStoreViewController, Dialog dialog, EditText usernameEditText, EditText passwordEditText) {
		this.controller = bookStoreViewController;
		this.dialog = dialog;
		this.usernameEditText = usernameEditText;
		this.passwordEditText = passwordEditText;
	}

	public final void onClick(View v) {
		dialog.cancel();
		String username = usernameEditText.getText().toString();
		String passwd = passwordEditText.getText().toString();
		// Values are saved exactly as typed, including empty strings; nothing checks them before
		// the reload starts.
		ReaderUtils.setPrefString("epubReaderCatalogUsername", username);
		ReaderUtils.setPrefString("epubReaderCatalogPassword", passwd);
		controller.loadCatalog(controller.currentUrl);
	}

	final BookStoreViewController controller;
	private final Dialog dialog;
	private final EditText usernameEditText;
	private final EditText passwordEditText;
}
