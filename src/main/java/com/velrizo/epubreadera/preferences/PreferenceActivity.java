/*
 * Builds a TabHost of four embedded settings activities. Each tab is made from the tabs_bg layout,
 * with the label text and no icon. The status bar setting is applied once in onCreate, before the
 * tabs exist, and again whenever refreshSettings or onPopupShown is called.
 */
package com.velrizo.epubreadera.preferences;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.ReaderUtils;

/**
 * Settings host: shows the Common, Appearance, Layout and Control screens as tabs and re-applies
 * the window settings they change.
 */
public class PreferenceActivity extends TabActivity {
	private TabHost tabHost;

	private void addTab(int labelId, Class<?> screen) {
		View tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tabs_bg, null);
		TextView title = (TextView)tabIndicator.findViewById(R.id.tabsText);
		title.setText(labelId);
		// The settings tabs have no icons.
		tabIndicator.findViewById(R.id.icon).setVisibility(View.GONE);

		// The tab tag is the label text in the current locale.
		String label = tabHost.getContext().getString(labelId);
		// Each tab hosts its screen as an activity started from an explicit Intent.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(label).setIndicator(tabIndicator).setContent(new Intent().setClass(this, screen));
		tabHost.addTab(tabSpec);
	}

	/**
	 * Re-applies the host window settings, i.e. shows or hides the status bar per
	 * epubReaderCommonShowStatusBar. The embedded screens draw into this window.
	 */
	public void refreshPreferences() {
		ReaderUtils.applyStatusBarSetting(this);
	}

	/**
	 * refreshSettings and onPopupShown only forward to refreshPreferences.
	 */
	public void refreshSettings() {
		refreshPreferences();
	}

	public void onPopupShown() {
		refreshPreferences();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_main);
		refreshPreferences();

		tabHost = getTabHost();
		addTab(R.string.Common, CommonSettingsActivity.class);
		addTab(R.string.Appearance, AppearanceSettingsActivity.class);
		addTab(R.string.Layout, LayoutSettingsActivity.class);
		addTab(R.string.Control, ControllerSettingsActivity.class);
	}
}
