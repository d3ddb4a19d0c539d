package com.velrizo.epubreadera;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

final class MainDialogCancelListener implements OnClickListener {
	MainDialogCancelListener(MainViewController mainViewController, Dialog dialog,
			int currentBook) {
		this.controller = mainViewController;
		this.dialog = dialog;
		this.position = currentBook;
	}

	public final void onClick(View v) {
		dialog.cancel();
		MainViewController.refreshBookInfo(position);
	}

	final MainViewController controller;
	private final Dialog dialog;
	private final int position;
}
