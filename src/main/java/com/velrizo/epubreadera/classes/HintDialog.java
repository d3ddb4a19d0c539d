/*
 * Builds a one-button message dialog from dialog_hint. Closing it by the button or by any other
 * dismissal calls onConfirm once. HintPositiveListener removes the dismiss listener before
 * closing, so the two paths never both report.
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

public final class HintDialog {
    /**
     * Package-private so HintPositiveListener can remove its dismiss listener and close it.
     */
    Dialog dialog;

    public HintDialog(Context context, HintCallback callback, String title, String message, int index) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; the dialog becomes the view's host through setContentView.
        View view = inflater.inflate(R.layout.dialog_hint, null);
        TextView textView = (TextView) view.findViewById(R.id.dialog_title);
        textView.setText(title);
        textView = (TextView) view.findViewById(R.id.dialog_message);
        textView.setText(message);
        Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new HintPositiveListener(this, callback, index));
        dialog = new Dialog(context, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any dismissal other than the button, such as a back-press, still counts as a confirm.
        dialog.setOnDismissListener(new HintDismissListener(this, callback, index));
        dialog.setContentView(view);
    }

    public void show() {
        dialog.show();
    }
}
