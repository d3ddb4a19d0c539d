/*
 * Handles the confirm dialog's positive button by calling onConfirm with the stored index and
 * closing the dialog.
 */
package com.velrizo.epubreadera.classes;

import android.view.View;

final class ConfirmPositiveListener implements View.OnClickListener {
    final ConfirmDialog owner;
    private final int index;
    private final ConfirmCallback callback;

    ConfirmPositiveListener(ConfirmDialog owner, ConfirmCallback callback, int index) {
        this.owner = owner;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (this.callback != null) {
            this.callback.onConfirm(this.index);
        }
        // Without this, dismiss() would also fire ConfirmDismissListener and report onCancel after
        // onConfirm.
        this.owner.dialog.setOnDismissListener(null);
        this.owner.dialog.dismiss();
    }
}
