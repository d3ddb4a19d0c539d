/*
 * Start activity that installs CrashReporter as the default uncaught-exception handler, records
 * the path of a VIEW intent's data URI, and then posts OpenMainRunnable to run after 500 ms.
 */
package com.velrizo.epubreadera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.velrizo.epubreadera.classes.CrashReporter;

/**
 * Start screen: remembers the file a VIEW intent asked to open, then starts MainViewController.
 */
public class SplashActivity extends Activity {
	
	/**
	 * Stays empty unless the launching intent was ACTION_VIEW with a URI whose path is not null.
	 */
	String openFile = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed before anything else, so a later crash on any thread without its own handler
		// reaches CrashReporter.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null && uri.getPath() != null) {
			openFile = uri.getPath();
		}
		new Handler().postDelayed(new OpenMainRunnable(this), 500);
	}
}
