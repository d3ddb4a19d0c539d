/*
 * Handles a crash by printing the stack trace to standard error. It then starts a crash activity
 * through an implicit intent whose data URI scheme is the exception's simple class name. If no
 * activity handles that action, it starts BugReportActivity with the full trace as an extra
 * instead. Last, it finishes the context if it is an activity and ends the process.
 */
package com.velrizo.epubreadera.classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velrizo.epubreadera.locallibrary.BugReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Used as a default uncaught exception handler. This class launches
 * an activity to report the crash and then kills the process.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final Context context;

    public CrashReporter(Context context) {
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        e.printStackTrace(writer);
        System.err.println(stringWriter);

        // Only the exception's class name travels in this intent; the full trace reaches a handler
        // only on the fallback path below.
        Intent intent = new Intent("android.epubreadera.action.CRASH", new Uri.Builder().scheme(e.getClass().getSimpleName()).build());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ae) {
            Intent bugIntent = new Intent(context, BugReportActivity.class);
            bugIntent.putExtra("epubbreader.stacktrace", stringWriter.toString());
            context.startActivity(bugIntent);
        }
        if (context instanceof Activity) ((Activity) context).finish();
        // Killing the process comes after the report activity is started, so that request is sent
        // before the process ends.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
