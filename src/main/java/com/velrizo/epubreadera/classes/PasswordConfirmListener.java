/*
 * Checks a password change in three steps and reports success to the callback. Each failure shows
 * a toast and keeps the dialog open so the user can correct it.
 */
package com.velrizo.epubreadera.classes;

import android.view.View;
import android.widget.Toast;

import com.velrizo.epubreadera.R;

final class PasswordConfirmListener implements View.OnClickListener {
    final PasswordChangeDialog owner;
    private final int passwordType;
    private final PasswordCallback callback;

    PasswordConfirmListener(PasswordChangeDialog owner, PasswordCallback callback) {
        this.owner = owner;
        this.callback = callback;
        // Every change is reported with type 1.
        this.passwordType = 1;
    }

    @Override
    public void onClick(View v) {
        String enteredOldPassword = this.owner.oldPasswordEdit.getText().toString();
        // An exact, case-sensitive match against the stored password; a mismatch stops before the
        // new fields are read.
        if (!enteredOldPassword.equals(this.owner.oldPassword)) {
            Toast.makeText(this.owner.context, this.owner.context.getResources().getString(R.string.WrongOldPassword), Toast.LENGTH_SHORT).show();
        } else {
            String password1 = this.owner.newPasswordEdit.getText().toString();
            String password2 = this.owner.confirmPasswordEdit.getText().toString();
            // Equality is checked before emptiness, so two empty fields reach the NullInput toast,
            // while a and b give the mismatch toast.
            if (!password1.equals(password2)) {
                Toast.makeText(this.owner.context, this.owner.context.getResources().getString(R.string.NewPasswordInconsistent), Toast.LENGTH_SHORT).show();
            } else if (!password2.equals("")) {
                // For example, entering ab in both new fields calls onPasswordChanged(1, ab) and
                // closes the dialog; the callback is not null-checked, so it must be non-null.
                callback.onPasswordChanged(passwordType, password2);
                owner.dialog.dismiss();
            } else {
                Toast.makeText(owner.context, owner.context.getResources().getString(R.string.NullInput), Toast.LENGTH_SHORT).show();
            }
        }
    }


}
