/*
 * Click handler that first cancels its dialog and then asks the shared BookStoreViewGroup instance
 * to step back through goBack.
 */
package com.velrizo.epubreadera;

import android.app.Dialog;
import android.view.View;

final class CancelDialogListener implements View.OnClickListener {
	
    private final Dialog dialog;
    final BookStoreViewController controller;
    
    CancelDialogListener(BookStoreViewController controller, Dialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

	@Override
	public final void onClick(View v) {
		dialog.cancel();
		// The static instance is cast without a null check, so it must already be set when this
		// click fires.
		BookStoreViewGroup parent = (BookStoreViewGroup)BookStoreViewGroup.instance;
		parent.goBack();
	}
}
