/*
 * Builds a change-password dialog with fields for the old password, the new one and its repeat.
 * PasswordConfirmListener reads the three fields and the stored old password from this object,
 * checks the change and reports it; PasswordCancelListener only closes the dialog. No dismiss
 * listener is set, so a back-press close reports nothing.
 */
package com.velrizo.epubreadera.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.velrizo.epubreadera.R;

final public class PasswordChangeDialog {
    /**
     * Needed by the confirm listener to show its error toasts.
     */
    Context context;
    Dialog dialog;
    EditText oldPasswordEdit;
    EditText newPasswordEdit;
    EditText confirmPasswordEdit;
    /**
     * Compared exactly with what the user types in the first field; the dialog never shows it.
     */
    String oldPassword;

    public PasswordChangeDialog(Context context, PasswordCallback callback, String oldPassword) {
        this.context = context;
        this.oldPassword = oldPassword;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_change_password, null);

        oldPasswordEdit = (EditText) view.findViewById(R.id.psw1);
        // Focus starts on the old-password field, the first value that is checked.
        oldPasswordEdit.requestFocus();

        newPasswordEdit = (EditText) view.findViewById(R.id.psw2);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.psw3);

        Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new PasswordConfirmListener(this, callback));
        Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(new PasswordCancelListener(this, callback));

        dialog = new Dialog(this.context, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Asks for the soft keyboard as soon as the dialog window takes focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void show() {
        dialog.show();
    }
}
