/*
 * Saves the text-size slider position as the appearance text size on every progress change,
 * whether or not the user made it, then updates the preview, the size cell and the parent
 * preferences screen.
 */
package com.velrizo.epubreadera.preferences;

import android.widget.SeekBar;

import com.velrizo.epubreadera.classes.ReaderUtils;

final class AppearanceTextSizeListener implements SeekBar.OnSeekBarChangeListener
{
  final AppearanceSettingsActivity activity;
  
  AppearanceTextSizeListener(AppearanceSettingsActivity appearancesettingsactivity)
  {
    this.activity = appearancesettingsactivity;
  }  
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    ReaderUtils.setPrefInt("epubReaderAppearanceTextSize", progress);
    activity.reloadPreview();
    // The stored value and the label both use the raw progress, so progress 14 is saved as 14 and
    // shown as 14.
    activity.fontSizeCell.setValue(new StringBuilder(String.valueOf(progress)).toString());
    ((PreferenceActivity)activity.getParent()).refreshPreferences();
  }  
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }  
}
