/*
 * Builds the note editor shown over a reader page. With a noteIndex of zero or more, it loads that
 * bookmark from BookDatabase and offers delete; with a negative index, it starts empty and hides
 * delete. The save, cancel and delete listeners read this object's fields. Save inserts or updates
 * the note using the page position held by the ReaderWebView owner, and delete hides an existing
 * note. Construct it, then call show.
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
import com.velrizo.epubreadera.reader.PageEntry;

public final class NoteEditDialog {
    /**
     * Supplies the book id, chapter, page and percentages when a new note is inserted, and is
     * asked to redraw highlights after saving.
     */
    ReaderWebView owner;
    EditText contentEdit;
    Dialog dialog;
    /**
     * The selected text the note belongs to; only an insert stores it, since an update changes
     * just the note text.
     */
    public String quote;
    /**
     * Negative means a new note; otherwise it is the bookmark id used for loading, updating and
     * hiding.
     */
    public int noteIndex = -1;
    /**
     * May be null; the delete listener checks before calling it.
     */
    NoteDeleteCallback deleteCallback;

    public NoteEditDialog(Context context, ReaderWebView owner, NoteDeleteCallback deleteCallback, int noteIndex, String quote) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_note, null);
        this.quote = quote;
        this.owner = owner;
        this.noteIndex = noteIndex;
        this.deleteCallback = deleteCallback;
        contentEdit = (EditText) view.findViewById(R.id.inputEditTextMultiLines);
        contentEdit.setVisibility(View.VISIBLE);
        contentEdit.setHint(context.getResources().getString(R.string.NoteContent));
        contentEdit.requestFocus();
        Button okButton = (Button) view.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new NoteSaveListener(this));
        Button cancelButton = (Button) view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new NoteCancelListener(this));
        Button deleteButton = (Button) view.findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(new NoteDeleteListener(this));
        // For example, noteIndex 7 loads bookmark 7's detail into the field and shows delete,
        // while -1 leaves the field empty and removes delete from the layout.
        if (noteIndex >= 0) {
            PageEntry pageEntry = BookDatabase.getInstance().getBookmarkById(noteIndex);
            // detail holds the note text saved earlier, so editing starts from it.
            contentEdit.setText(pageEntry.detail);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        dialog = new Dialog(context, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Asks for the soft keyboard when the dialog window takes focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void show() {
        dialog.show();
    }
}
