/*
 * Reacts to the night-mode switch by storing its checked state on the appearance screen, then
 * repainting that screen's background before reloading its preview.
 */
package com.velrizo.epubreadera.preferences;

import android.widget.CompoundButton;

final class AppearanceSwitchListener implements CompoundButton.OnCheckedChangeListener
{
  final AppearanceSettingsActivity activity;
  
  AppearanceSwitchListener(AppearanceSettingsActivity appearancesettingsactivity)
  {
    this.activity = appearancesettingsactivity;
  }  
  
  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean value)
  {
    activity.nightMode = value;
    activity.applyBackground();
    activity.reloadPreview();
  }
}
