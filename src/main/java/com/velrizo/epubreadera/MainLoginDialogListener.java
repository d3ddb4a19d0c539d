/*
 * Confirm handler of the login dialog shown for a book action on the main screen. It closes the
 * dialog, saves the typed username and password as preference strings, and then runs the same book
 * action again for the same catalog entry.
 */
package com.velrizo.epubreadera;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.onlinecatalog.CatalogEntry;

final class MainLoginDialogListener implements OnClickListener {
	MainLoginDialogListener(MainViewController mainViewController, Dialog dialog,
			EditText usernameEditText, EditText passwordEditText,
			int actionType, CatalogEntry currentEntry) {
		this.controller = mainViewController;
		this.dialog = dialog;
		this.usernameEditText = usernameEditText;
		this.passwordEditText = passwordEditText;
		this.actionType = actionType;
		// The entry and action type are captured when the dialog is built, so the retry repeats
		// exactly the request that needed a login.
		this.catalogItem = currentEntry;
	}

	public final void onClick(View v) {
		dialog.cancel();
		String username = usernameEditText.getText().toString();
		String passwd = passwordEditText.getText().toString();
		ReaderUtils.setPrefString("epubReaderCatalogUsername", username);
		ReaderUtils.setPrefString("epubReaderCatalogPassword", passwd);
		controller.onBookAction(actionType, catalogItem);
	}

	final MainViewController controller;
	private final Dialog dialog;
	private final EditText usernameEditText;
	private final EditText passwordEditText;
	private final int actionType;
	private final CatalogEntry catalogItem;
}
