/*
 * Dispatches taps on the appearance settings table to font, colour, background and toggle actions
 * on the owning AppearanceSettingsActivity, taking the section from IntRange.end and the row from
 * IntRange.start. Toggles that affect the parent PreferenceActivity call its refreshPreferences so
 * the summary screen follows the change. Some toggles also reload the preview or rebuild the
 * tables.
 */
package com.velrizo.epubreadera.preferences;

import com.velrizo.epubreadera.classes.IntRange;
import com.velrizo.epubreadera.widgets.UITableView.widget.ItemSelectListener;

final class AppearanceTableListener implements ItemSelectListener
{
  final AppearanceSettingsActivity activity;
  
  AppearanceTableListener(AppearanceSettingsActivity appearancesettingsactivity)
  {
    this.activity = appearancesettingsactivity;
  }  
  
  
  @Override
  public final void onItemSelected(IntRange selectedItem)
  {
    // Section 0 holds the font and display rows; unlisted rows such as 3 reach the bare return and
    // do nothing.
    switch (selectedItem.end)
    {
      case 0:
        switch (selectedItem.start)
        {
          case 0:
            AppearanceSettingsActivity.showFontPicker(activity);
            return;
          case 1:
            AppearanceSettingsActivity.toggleSetting(activity, selectedItem);
            ((PreferenceActivity)activity.getParent()).refreshPreferences();
            return;
          case 2:
            AppearanceSettingsActivity.toggleSetting(activity, selectedItem);
            ((PreferenceActivity)activity.getParent()).refreshPreferences();
            activity.reloadPreview();
            return;
          // Rows 4 and 5 pair the night-mode flag with colour picker 1 or 2.
          case 4:
            AppearanceSettingsActivity.applyNightMode(activity, false);
            AppearanceSettingsActivity.openColorPicker(activity, 1);
            return;
          case 5:
            AppearanceSettingsActivity.applyNightMode(activity, true);
            AppearanceSettingsActivity.openColorPicker(activity, 2);
            return;
        }
        return;
      case 1:
        switch (selectedItem.start)
        {
          // This toggle rebuilds the tables first, so rows that depend on it show its new state,
          // and only then applies the background and reloads the preview.
          case 0:
            AppearanceSettingsActivity.toggleSetting(activity, selectedItem);
            activity.buildTables();
            activity.applyBackground();
            activity.reloadPreview();
            return;
          case 1:
            AppearanceSettingsActivity.applyNightMode(activity, false);
            AppearanceSettingsActivity.showBackgroundChoice(activity);
            return;
          // Night mode here uses colour picker 3, where section 0 uses picker 2.
          case 2:
            AppearanceSettingsActivity.applyNightMode(activity, true);
            AppearanceSettingsActivity.openColorPicker(activity, 3);
            return;
        }
        return;
      // Every row of section 2 is a plain toggle, with the row passed along inside selectedItem.
      case 2:
        AppearanceSettingsActivity.toggleSetting(activity, selectedItem);
        ((PreferenceActivity)activity.getParent()).refreshPreferences();
        return;
    }
  }  
}
