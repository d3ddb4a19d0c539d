/*
 * Shows the "epubbreader.stacktrace" extra of the launching intent in the bug report layout and
 * wires the close button to a BugReportCloseListener built with this activity.
 */
package com.velrizo.epubreadera.locallibrary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.velrizo.epubreadera.R;

//Crash report screen: shows the stack trace that CrashReporter passes
public class BugReportActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_bug_report);
		TextView reportText = (TextView)findViewById(R.id.bugReportText);
		// A missing extra gives null, which the TextView shows as empty text.
		reportText.setText(getIntent().getStringExtra("epubbreader.stacktrace"));
		Button closeButton = (Button)findViewById(R.id.btnCloseBugReport);
		closeButton.setOnClickListener(new BugReportCloseListener(this));
	}
}
