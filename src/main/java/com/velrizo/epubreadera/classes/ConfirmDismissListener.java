/*
 * Reports a dismissal that did not come from a button as a cancel, passing back the stored index.
 */
package com.velrizo.epubreadera.classes;

import android.content.DialogInterface;

final class ConfirmDismissListener implements DialogInterface.OnDismissListener {
    private final int index;
    private final ConfirmCallback callback;
    final ConfirmDialog owner;

    ConfirmDismissListener(ConfirmDialog owner, ConfirmCallback callback, int index) {
        this.owner = owner;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null callback makes the dismissal silent.
        if (this.callback != null) {
            this.callback.onCancel(this.index);
        }
    }
}
