/*
 * Turns any dismissal of the hint dialog into an onConfirm with the stored index; a null callback
 * makes it silent.
 */
package com.velrizo.epubreadera.classes;

import android.content.DialogInterface;

final class HintDismissListener implements DialogInterface.OnDismissListener {
    final HintDialog owner;
    private final HintCallback callback;
    private final int index;

    HintDismissListener(HintDialog owner, HintCallback callback, int index) {
        this.owner = owner;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.callback != null) {
            this.callback.onConfirm(this.index);
        }
    }
}
