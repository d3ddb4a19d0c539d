/*
 * Click handler that prompts for a new subject name: it loads the localized AddNewSubject text and
 * shows an InputDialog built on the ChangeSubjectActivity given at construction, which is passed
 * as both of the dialog's first two arguments.
 */
package com.velrizo.epubreadera.locallibrary;

import android.content.res.Resources;
import android.view.View;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.InputDialog;

final class AddSubjectClickListener implements View.OnClickListener {
	final ChangeSubjectActivity activity;

	AddSubjectClickListener(ChangeSubjectActivity toShelfActivity) {
		activity = toShelfActivity;
	}
	
	public final void onClick(View v) 
	{
		Resources resource = activity.getResources();
		String addNewSubjectPrompt = resource.getString(R.string.AddNewSubject);	//输入对话框的标题，以及标签前缀
		InputDialog dialog = new InputDialog(activity, activity, addNewSubjectPrompt, addNewSubjectPrompt);	//弹出输入对话框
		dialog.show();
	}
}
