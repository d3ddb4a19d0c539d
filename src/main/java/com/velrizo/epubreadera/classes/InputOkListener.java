/*
 * Checks the input dialog's text when OK is pressed. Non-empty text goes to the callback and
 * closes the dialog; empty text shows a toast and leaves the dialog open for another try.
 */
package com.velrizo.epubreadera.classes;

import android.view.View;
import android.widget.Toast;

import com.velrizo.epubreadera.R;

final class InputOkListener implements View.OnClickListener {
    final InputDialog owner;
    private final InputCallback callback;
    private final int inputType;

    InputOkListener(InputDialog owner, InputCallback callback) {
        this.owner = owner;
        this.callback = callback;
        this.inputType = Consts.INPUT_TYPE_SINGLE_LINE;
    }

    @Override
    public void onClick(View v) {
        String userinput = this.owner.inputEdit.getText().toString();
        // Only the exact empty string is refused; a lone space passes and is reported as typed.
        if (!userinput.equals("")) {
            this.callback.onInputConfirmed(this.inputType, userinput);
            this.owner.dialog.dismiss();
        } else {
            // The dialog stays open here, so no callback runs until the user enters valid text or
            // presses Cancel.
            Toast.makeText(this.owner.context, this.owner.context.getResources().getString(R.string.NullInput), Toast.LENGTH_SHORT).show();
        }
    }
}
