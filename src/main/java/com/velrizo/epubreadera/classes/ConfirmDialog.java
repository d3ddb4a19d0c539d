/*
 * Builds a two-button confirm dialog from the dialog_confirm layout and sends its result to a
 * ConfirmCallback. Each button listener and the dismiss listener holds this object and reads its
 * dialog field. The button listeners clear the dismiss listener before dismissing, so each way of
 * closing reports at most one callback. Construct it, then call show.
 */
package com.velrizo.epubreadera.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velrizo.epubreadera.R;

public final class ConfirmDialog {
    /**
     * Package-private so the listener classes can remove its dismiss listener and dismiss it.
     */
    Dialog dialog;

    public ConfirmDialog(Context context, ConfirmCallback callback, String title, String message, int index) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; the view is attached only when setContentView adds it to the
        // dialog below.
        View view = inflater.inflate(R.layout.dialog_confirm, null);
        TextView temp = (TextView) view.findViewById(R.id.dialog_title);
        temp.setText(title);
        temp = (TextView) view.findViewById(R.id.dialog_message);
        temp.setText(message);
        Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
        // The index is not read here; every listener gets it so the callback can tell which item
        // the dialog was about.
        positiveButton.setOnClickListener(new ConfirmPositiveListener(this, callback, index));
        Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(new ConfirmNegativeListener(this, callback, index));

        dialog = new Dialog(context, R.style.dialog);
        // Any close not done by a button, such as a back-press, reaches this listener and counts
        // as a cancel.
        dialog.setOnDismissListener(new ConfirmDismissListener(this, callback, index));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
    }

    public void show() {
        dialog.show();
    }
}
