/*
 * Edits the note attached to a reader bookmark. With a negative bookmark id, OK queues a new note
 * bookmark at the web view's current position; otherwise OK updates the stored note. The
 * constructor loads the saved text for an existing note and shows Delete only in that case. All
 * buttons work through the DbUtils singleton, and the delegate hears only about deletions. show()
 * displays the dialog.
 */
package com.velrizo.epubreadera.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.reader.Bookmark;

public class DialogNote {
	
	public interface DialogNoteDelegate {
		public void onClickDeleteButton();
	}
	
	private Dialog myDialog;
	private MyWebView myWebView;
	private EditText inputEditText;
	/**
	 * The text the note is attached to. It is stored as the bookmark text for a new note and is
	 * not used when an existing note is updated.
	 */
	public String contextString;
	/**
	 * A negative value means a new note. Zero or above is the id of an existing bookmark.
	 */
	public int bookmarkId = -1;
	private DialogNoteDelegate delegate;
	
	public DialogNote(final Context context, final MyWebView webView, DialogNoteDelegate delegt, int bmId, String ctxString) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.dialog_note, null);
		
		contextString = ctxString;
		myWebView = webView;
		bookmarkId = bmId;
		delegate = delegt;
		
		inputEditText = (EditText)view.findViewById(R.id.inputEditTextMultiLines);
		inputEditText.setVisibility(View.VISIBLE);
		inputEditText.setHint(context.getResources().getString(R.string.NoteContent));
		inputEditText.requestFocus();
		
		Button btnOk = (Button)view.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					String inputText = inputEditText.getText().toString();
					String bookmarkText = contextString;

					//insert a new note or update the existing one
					DbUtils db = DbUtils.Instance();
					// For a new note, the chapter, page, percentages and chapter title are read
					// from the web view at click time, not at construction. The current timestamp
					// is passed in two argument positions. Empty note text is accepted.
					if (bookmarkId < 0) {
						db.addBookmarkInQueue(Consts.BOOKMARK_TYPE_NOTE, myWebView.bookId, myWebView.curChapterIndex, 
								myWebView.curPageIndex, myWebView.totalPercent, myWebView.curChapterPercent, 
								myWebView.readingChapter.title, bookmarkText, inputText, MiscUtils.getCurrentTimestamp(), Consts.BOOKMARK_STATUS_NORM, MiscUtils.getCurrentTimestamp());
					} else {
						//just update
						db.updateNote(bookmarkId, inputText, MiscUtils.getCurrentTimestamp());
					}
					myDialog.dismiss();
			}
		});
		
		Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					myDialog.dismiss();
			}
		});
		
		
		Button btnDelete = (Button)view.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The button is hidden for new notes; this check also keeps a negative id from
					// reaching deleteBookmark.
					if (DialogNote.this.bookmarkId >= 0) {
						DbUtils db = DbUtils.Instance();
						db.deleteBookmark(DialogNote.this.bookmarkId);
						if (delegate != null) {
							delegate.onClickDeleteButton();
						}
					}

					myDialog.dismiss();
			}
		});
		
		// For an existing bookmark, the edit field is prefilled with the saved note text, so OK
		// rewrites that text with whatever the user left in the field.
		if (bookmarkId >= 0) {
			DbUtils db = DbUtils.Instance();
			Bookmark bookmark = db.getBookmark(bookmarkId);
			inputEditText.setText(bookmark.noteText);
			btnDelete.setVisibility(View.VISIBLE);
		} else {
			btnDelete.setVisibility(View.GONE);
		}
		

		myDialog = new Dialog(context, R.style.dialog);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(view);
		myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	public void show() {
		myDialog.show();
	}
	

}
