/*
 * Click handler that holds the BugReportActivity it closes; a click calls finish on that activity
 * and does nothing else.
 */
package com.velrizo.epubreadera.locallibrary;

import android.view.View;

//关闭的回调函数，仅退出当前Activity
final class BugReportCloseListener implements View.OnClickListener
{
	final BugReportActivity activity;
	
	BugReportCloseListener(BugReportActivity refAct)
	{
		activity = refAct;
	}
	
	public final void onClick(View v) 
	{
		activity.finish();	
	}
}
