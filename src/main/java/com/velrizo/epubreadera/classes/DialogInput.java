/*
 * Shows a dialog that asks for text and hands non-empty input to the delegate together with the
 * caller's tag. The constructor picks the single-line or multi-line edit field from the same
 * layout, wires OK and Cancel, and asks for the soft keyboard to be shown. show() displays the
 * dialog.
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
import android.widget.TextView;
import android.widget.Toast;

import com.velrizo.epubreadera.R;

public class DialogInput {
	
	private Dialog myDialog;
	/**
	 * Holds whichever of the two edit fields was chosen. The OK handler reads its text from this
	 * field.
	 */
	private EditText inputEditText;
	/**
	 * Kept so that the OK handler can build its toast and look up the message string.
	 */
	private Context context;
	
	public interface InputDialogDelegate {
		void onClickPositiveButton(int tag, String inputText);
		void onClickNegativeButton(int tag);
	}
	
	public DialogInput(Context context, final InputDialogDelegate delegate, String title, String hint, int inputType, final int tag) {
		
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.dialog_input, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.dialog_title);
		tvTitle.setText(title);
		
		inputEditText = (EditText)view.findViewById(R.id.inputEditText);
		// The multi-line field replaces the default one. Only the chosen field is made visible;
		// the other keeps the visibility the layout gives it.
		if (inputType == Consts.INPUT_TYPE_MULTI_LINE) {
			inputEditText = (EditText)view.findViewById(R.id.inputEditTextMultiLines);
		}
		inputEditText.setVisibility(View.VISIBLE);
		inputEditText.setHint(hint);
		inputEditText.requestFocus();
		
		Button positiveButton = (Button)view.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String inputText = inputEditText.getText().toString();
				// With empty input the dialog stays open and a toast is shown, so the delegate
				// never receives an empty string.
				if (!inputText.equals("")) {
					delegate.onClickPositiveButton(tag, inputText);
					myDialog.dismiss();
				} else {
					Toast.makeText(DialogInput.this.context, DialogInput.this.context.getResources().getString(R.string.NullInput), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Button negativeButton = (Button)view.findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No dismiss listener is set. Closing the dialog with the back key or an outside
				// touch therefore calls no delegate method.
				delegate.onClickNegativeButton(tag);
				myDialog.dismiss();
			}
		});
		

		myDialog = new Dialog(context, R.style.dialog);
		
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(view);
		// Asks for the keyboard to appear as soon as the window is shown, to go with requestFocus
		// on the edit field.
		myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	public void show() {
		myDialog.show();
	}

}
