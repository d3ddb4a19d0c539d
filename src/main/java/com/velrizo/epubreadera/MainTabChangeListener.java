/*
 * Tab change listener for the main screen that receives each new tab id and takes no action on it.
 */
package com.velrizo.epubreadera;

import android.widget.TabHost.OnTabChangeListener;

final class MainTabChangeListener implements OnTabChangeListener {

	MainTabChangeListener(MainViewController mainViewController) {
		this.controller = mainViewController;
	}

	public void onTabChanged(String tabId) {
	}
	
	final MainViewController controller;
}
