/*
 * Handles taps on the controller settings table. In sections 0 and 1, each row flips a boolean
 * preference, using the matching entry of activity.defaults when it is unset, then rebuilds the
 * tables. Row 0 of section 2 opens TouchSettingActivity.
 */
package com.velrizo.epubreadera.preferences;

import android.content.Intent;

import com.velrizo.epubreadera.classes.IntRange;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.widgets.UITableView.widget.ItemSelectListener;

final class ControllerSettingsTableListener implements ItemSelectListener
{
  final ControllerSettingsActivity activity;
  
  ControllerSettingsTableListener(ControllerSettingsActivity controllersettingsactivity)
  {
    this.activity = controllersettingsactivity;
  }  
  
  
  @Override
  public final void onItemSelected(IntRange selectedItem)
  {
    // Section comes from IntRange.end and row from start. Sections 0 and 1 index both prefKeys and
    // defaults.
    int section = selectedItem.end;
    int row = selectedItem.start;
    
    switch (section)
    {
      case 0:
      case 1:
        // With a default of true, an unset preference reads true and the tap stores false; with a
        // default of false, the tap stores true.
        boolean flag = ReaderUtils.getPrefBool(activity.prefKeys[section][row], activity.defaults[section][row]);
        if (!flag)
          ReaderUtils.setPrefBool(activity.prefKeys[section][row], true);
        else
          ReaderUtils.setPrefBool(activity.prefKeys[section][row], false);
        activity.buildTables();
        break;
      case 2:
        switch (row)
        {
          case 0:
            // An explicit intent targets the touch-zone screen inside this app.
            Intent touchSettingIntent = new Intent();
            touchSettingIntent.setClass(activity, TouchSettingActivity.class);
            activity.startActivity(touchSettingIntent);
            break;
        }
        break;
    }
  }  
}
