/*
 * Handles the confirm dialog's negative button: it reports a cancel with the stored index, then
 * closes the dialog.
 */
package com.velrizo.epubreadera.classes;

import android.view.View;

final class ConfirmNegativeListener implements View.OnClickListener {
    final ConfirmDialog owner;
    private final ConfirmCallback callback;
    private final int index;

    ConfirmNegativeListener(ConfirmDialog owner, ConfirmCallback callback, int index) {
        this.owner = owner;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (this.callback != null) {
            this.callback.onCancel(this.index);
        }
        // Removing the dismiss listener first stops dismiss() from calling onCancel a second time.
        this.owner.dialog.setOnDismissListener(null);
        this.owner.dialog.dismiss();
    }
}
