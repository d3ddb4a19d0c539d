package com.velrizo.epubreadera.preferences;

import com.velrizo.epubreadera.classes.IntRange;
import com.velrizo.epubreadera.widgets.UITableView.widget.ItemSelectListener;

/**
 * Routes taps in the appearance table. IntRange.end holds the section and start holds the row.
 */
final class AppearanceTableListener implements ItemSelectListener
{
  final AppearanceSettingsActivity activity;
  
  private AppearanceTableListener(AppearanceSettingsActivity appearancesettingsactivity)
  {
    this.activity = appearancesettingsactivity;
  }  
  
  /**
   * The byte argument is unused. It only selects this constructor over the private one.
   */
  AppearanceTableListener(AppearanceSettingsActivity appearancesettingsactivity, byte marker)
  {
    this(appearancesettingsactivity);
  }
  
  @Override
  public final void onItemSelected(IntRange selectedItem)
  {
    switch (selectedItem.end)
    {
      case 0:
        // Row 3 and any row not listed do nothing.
        switch (selectedItem.start)
        {
          case 0:
            AppearanceSettingsActivity.chooseBackground(activity);
            return;
          case 1:
            AppearanceSettingsActivity.applySelectedItem(activity, selectedItem);
            ((PreferenceActivity)activity.getParent()).refreshPreferences();
            return;
          case 2:
            AppearanceSettingsActivity.applySelectedItem(activity, selectedItem);
            ((PreferenceActivity)activity.getParent()).refreshPreferences();
            activity.reloadPreview();
            return;
          // Rows 4 and 5 pair the night-mode flag with background choice 1 or 2.
          case 4:
            AppearanceSettingsActivity.setNightMode(activity, false);
            AppearanceSettingsActivity.setBackgroundChoice(activity, 1);
            return;
          case 5:
            AppearanceSettingsActivity.setNightMode(activity, true);
            AppearanceSettingsActivity.setBackgroundChoice(activity, 2);
            return;
        }
        return;
      case 1:
        switch (selectedItem.start)
        {
          // Only this row rebuilds the tables. Background and preview are redone after the
          // rebuild.
          case 0:
            AppearanceSettingsActivity.applySelectedItem(activity, selectedItem);
            activity.buildTables();
            activity.applyBackground();
            activity.reloadPreview();
            return;
          case 1:
            AppearanceSettingsActivity.setNightMode(activity, false);
            AppearanceSettingsActivity.resetNightColors(activity);
            return;
          // Night mode here uses background choice 3, where section 0 uses choice 2.
          case 2:
            AppearanceSettingsActivity.setNightMode(activity, true);
            AppearanceSettingsActivity.setBackgroundChoice(activity, 3);
            return;
        }
        return;
      // Every row in section 2 is handled the same way.
      case 2:
        AppearanceSettingsActivity.applySelectedItem(activity, selectedItem);
        ((PreferenceActivity)activity.getParent()).refreshPreferences();
        return;
    }
  }  
}
