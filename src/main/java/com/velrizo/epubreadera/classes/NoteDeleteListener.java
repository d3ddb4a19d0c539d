/*
 * Handles the note editor's delete button. For an existing note it calls hideBookmark on the
 * shared BookDatabase and notifies the delete callback if there is one, then closes the dialog.
 */
package com.velrizo.epubreadera.classes;

import android.view.View;

final class NoteDeleteListener implements View.OnClickListener {
    final NoteEditDialog owner;

    NoteDeleteListener(NoteEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A negative index means a note that was never saved, so nothing is hidden; the dialog
        // still closes.
        if (this.owner.noteIndex >= 0) {
            BookDatabase.getInstance().hideBookmark(this.owner.noteIndex);
            if (this.owner.deleteCallback != null) {
                this.owner.deleteCallback.onDeleted();
            }
        }
        this.owner.dialog.dismiss();
    }
}
