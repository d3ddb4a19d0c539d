/*
 * Closes the note editor without saving; it makes no callback or database call.
 */
package com.velrizo.epubreadera.classes;

import android.view.View;

final class NoteCancelListener implements View.OnClickListener {
    final NoteEditDialog owner;

    NoteCancelListener(NoteEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}
