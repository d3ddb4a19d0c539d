/*
 * Launches MainViewController, passing the splash activity's openFile value as the openFile extra
 * read in its onCreate, then finishes the splash screen.
 */
package com.velrizo.epubreadera;

import android.content.Intent;

final class OpenMainRunnable implements Runnable {
	
    final SplashActivity activity;
    
    OpenMainRunnable(SplashActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        Intent intent = new Intent(activity, MainViewController.class);
        intent.putExtra("openFile", activity.openFile);
        activity.startActivity(intent);
        activity.finish();
    }
}
