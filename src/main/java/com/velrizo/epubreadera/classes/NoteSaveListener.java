/*
 * Saves the note editor's text. A new note becomes a note-type bookmark row at the reader's
 * current position; an existing note gets its text and time updated. The page highlights are then
 * reapplied and the dialog is closed.
 */
package com.velrizo.epubreadera.classes;

import android.view.View;

final class NoteSaveListener implements View.OnClickListener {
    final NoteEditDialog owner;

    NoteSaveListener(NoteEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Empty text is accepted and saved as an empty note.
        String userNote = this.owner.contentEdit.getText().toString();
        String quoteText = this.owner.quote;
        BookDatabase db = BookDatabase.getInstance();
        // The insert records the position, chapter title, quote and note text with normal status;
        // its two time arguments come from separate currentUnixTime calls.
        if (this.owner.noteIndex < 0)
            db.insertBookmarkWithStatus(
                    Consts.BOOKMARK_TYPE_NOTE,
                    this.owner.owner.bookId,
                    this.owner.owner.chapterIndex,
                    this.owner.owner.pageIndex,
                    this.owner.owner.totalPercent,
                    this.owner.owner.chapterPercent,
                    this.owner.owner.currentChapter.title,
                    quoteText,
                    userNote,
                    ReaderUtils.currentUnixTime(),
                    Consts.BOOKMARK_STATUS_NORM,
                    ReaderUtils.currentUnixTime()
            );
        else
            db.updateBookmarkNote(this.owner.noteIndex, userNote, ReaderUtils.currentUnixTime());
        // The page marks the saved note's text.
        this.owner.owner.reapplyHighlights();
        // Closing comes last, so if the database or highlight call throws, the dialog stays on
        // screen.
        this.owner.dialog.dismiss();
    }
}
