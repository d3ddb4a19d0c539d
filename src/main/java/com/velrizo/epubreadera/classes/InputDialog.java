/*
 * Shows a titled dialog with one text field and OK and Cancel buttons, and hands the entered text
 * to an InputCallback. The two listeners read this object's package-private context, dialog and
 * inputEdit fields. OK checks the text and reports it; Cancel reports onCancelled. No dismiss
 * listener is set, so closing the dialog by a back-press reports nothing.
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
import android.widget.TextView;

import com.velrizo.epubreadera.R;

public final class InputDialog {
    /**
     * Kept for the OK listener, which needs it to show its empty-input toast.
     */
    Context context;
    Dialog dialog;
    /**
     * Read by InputOkListener when OK is pressed.
     */
    EditText inputEdit;

    public InputDialog(Context context, InputCallback callback, String title, String hint) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_input, null);
        TextView textView = (TextView) view.findViewById(R.id.dialog_title);
        textView.setText(title);
        inputEdit = (EditText) view.findViewById(R.id.inputEditText);
        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.setHint(hint);
        // Focus goes to the field so the user can start typing at once.
        inputEdit.requestFocus();
        Button okButton = (Button) view.findViewById(R.id.positiveButton);
        okButton.setOnClickListener(new InputOkListener(this, callback));
        Button cancelButton = (Button) view.findViewById(R.id.negativeButton);
        cancelButton.setOnClickListener(new InputCancelListener(this, callback));

        dialog = new Dialog(this.context, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Asks for the soft keyboard when the dialog window takes focus, so the user can type
        // without tapping the field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void show() {
        dialog.show();
    }

}
