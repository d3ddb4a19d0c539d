/*
 * Handles the input dialog's cancel button by reporting onCancelled and closing the dialog.
 */
package com.velrizo.epubreadera.classes;

import android.view.View;

final class InputCancelListener implements View.OnClickListener {
    final InputDialog owner;
    private final int inputType;
    private final InputCallback callback;

    InputCancelListener(InputDialog owner, InputCallback callback) {
        this.owner = owner;
        this.callback = callback;
        // The type is fixed to the single-line constant; nothing in the dialog chooses another.
        this.inputType = Consts.INPUT_TYPE_SINGLE_LINE;
    }

    @Override
    public void onClick(View v) {
        // The callback is called without a null check, so InputDialog needs a non-null callback.
        this.callback.onCancelled(this.inputType);
        this.owner.dialog.dismiss();
    }
}
