/*
 * Builds a two-button confirmation dialog from the dialog_confirm layout and reports the user's
 * choice to a delegate, passing back the caller's tag so that one delegate can serve several
 * dialogs. The constructor wires both buttons and a dismiss listener, and show() must then be
 * called to display it. Any close that does not come from a button, such as the back key or a
 * touch outside, is reported as a negative choice.
 */
package com.velrizo.epubreadera.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velrizo.epubreadera.R;

public class DialogConfirm {
	
	private Dialog myDialog;
	
	/**
	 * Either method may be called, but a single dismissal reaches only one of them.
	 */
	public interface ConfirmDialogDelegate {
		void onClickPositiveButton(int tag);
		void onClickNegativeButton(int tag);
	}
	
	public DialogConfirm(Context context, final ConfirmDialogDelegate delegate, String title, String message, final int tag) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.dialog_confirm, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.dialog_title);
		tvTitle.setText(title);
		
		TextView tvMsg = (TextView)view.findViewById(R.id.dialog_message);
		tvMsg.setText(message);
		
		Button positiveButton = (Button)view.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onClickPositiveButton(tag);
				}
				// Removing the dismiss listener first stops the dismiss below from also firing
				// onClickNegativeButton, so a positive press yields exactly one callback.
				myDialog.setOnDismissListener(null);
				myDialog.dismiss();
			}
		});
		
		Button negativeButton = (Button)view.findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onClickNegativeButton(tag);
				}
				myDialog.setOnDismissListener(null);
				myDialog.dismiss();
			}
		});
		

		// The dialog is created after the button listeners because those listeners read myDialog
		// only when clicked, and by then it is set.
		myDialog = new Dialog(context, R.style.dialog);
		
		// Handles closes that bypass the buttons. Both button handlers remove this listener before
		// dismissing, so it never runs after a button press.
		myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (delegate != null) {
					delegate.onClickNegativeButton(tag);
				}
			}
		});

		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		myDialog.setContentView(view);
	}
	
	public void show() {
		myDialog.show();
	}

}
