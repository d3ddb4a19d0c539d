/*
 * Handles the password dialog's cancel button by closing it.
 */
package com.velrizo.epubreadera.classes;

import android.view.View;

final class PasswordCancelListener implements View.OnClickListener {
    final PasswordChangeDialog owner;
    private final PasswordCallback callback;
    private final int passwordType;

    PasswordCancelListener(PasswordChangeDialog owner, PasswordCallback callback) {
        this.owner = owner;
        this.callback = callback;
        this.passwordType = 1;
    }

    @Override
    public void onClick(View v) {
        // No callback method runs, so the caller learns of a cancel only by never receiving
        // onPasswordChanged.
        owner.dialog.dismiss();
    }
}
