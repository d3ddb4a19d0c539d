/*
 * Builds a dialog with three fields: the current password, a new password and its repeat. The OK
 * handler checks them in order: the first field against the password passed in, then the two new
 * entries against each other, then that the new entry is not empty. At the first failure it shows
 * a toast and leaves the dialog open. Only when all three checks pass does it hand the caller's
 * tag and the new password to the delegate and dismiss; Cancel always reports the tag and
 * dismisses. Construct it, then call show().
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
import android.widget.Toast;

import com.velrizo.epubreadera.R;

public class DialogChangePassword {
	private Context context;
	private String oldPsw;
	private EditText psw1, psw2, psw3;
	private Dialog myDialog;
	
	/**
	 * Both click listeners use myDialog, which is assigned only at the end of this constructor.
	 * This works because clicks can only arrive after show(), by which time the field is set.
	 */
	public DialogChangePassword(Context context, final ChangePasswordDialogDelegate delegate, String oldPassword, final int tag){
		this.context = context;
		oldPsw = oldPassword;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null);
		psw1 = (EditText)view.findViewById(R.id.psw1);
		// Together with SOFT_INPUT_STATE_ALWAYS_VISIBLE below, this opens the keyboard on the
		// current-password field.
		psw1.requestFocus();
		psw2 = (EditText)view.findViewById(R.id.psw2);
		psw3 = (EditText)view.findViewById(R.id.psw3);
		Button positiveButton = (Button)view.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pswStr1 = psw1.getText().toString();
				if(!pswStr1.equals(oldPsw)){
					Toast.makeText(DialogChangePassword.this.context, DialogChangePassword.this.context.getResources().getString(R.string.WrongOldPassword), Toast.LENGTH_SHORT).show();
				}else{
					String pswStr2 = psw2.getText().toString();
					String pswStr3 = psw3.getText().toString();
					if(!pswStr2.equals(pswStr3)){
						Toast.makeText(DialogChangePassword.this.context, DialogChangePassword.this.context.getResources().getString(R.string.NewPasswordInconsistent), Toast.LENGTH_SHORT).show();
					}else{
						// Both new entries already match here, so testing one covers both. Two
						// empty entries pass the match check and are stopped only by this test.
						// Example: the old password is correct and "abc" is typed twice, so the
						// delegate receives "abc".
						if(!pswStr3.equals("")){
							delegate.onClickPositiveButton(tag, pswStr3);
							myDialog.dismiss();
						}else{
							Toast.makeText(DialogChangePassword.this.context, DialogChangePassword.this.context.getResources().getString(R.string.NullInput), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		Button negativeButton = (Button)view.findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onClickNegativeButton(tag);
				myDialog.dismiss();
			}
		});
		myDialog = new Dialog(context, R.style.dialog);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(view);
		myDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	public void show(){
		myDialog.show();
	}
	
	public interface ChangePasswordDialogDelegate{
		void onClickPositiveButton(int tag, String newPassword);
		void onClickNegativeButton(int tag);
	}
}
