/*
 * Cancel handler for ChangeSubjectActivity: it returns result code 0, Android's RESULT_CANCELED,
 * with the activity's intent field as data, then finishes the activity.
 */
package com.velrizo.epubreadera.locallibrary;

import android.view.View;

//取消按钮的回调
final class SubjectCancelListener implements View.OnClickListener 
{
	final ChangeSubjectActivity activity;

	SubjectCancelListener(ChangeSubjectActivity toShelfActivity) {
		activity = toShelfActivity;
	}
	
	public final void onClick(View v) 
	{
		//直接传回原Intent
		activity.setResult(0, activity.intent);
		activity.finish();
	}
}
