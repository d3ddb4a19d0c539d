/*
 * Closes a dialog on the main screen, then asks MainViewController to refresh book info for the
 * action type given when this listener was built.
 */
package com.velrizo.epubreadera;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

final class MainDialogCancelListener implements OnClickListener {
	MainDialogCancelListener(MainViewController mainViewController, Dialog dialog,
			int actionType) {
		this.controller = mainViewController;
		this.dialog = dialog;
		this.actionType = actionType;
	}

	public final void onClick(View v) {
		dialog.cancel();
		MainViewController.refreshBookInfo(actionType);
	}

	final MainViewController controller;
	private final Dialog dialog;
	private final int actionType;
}
