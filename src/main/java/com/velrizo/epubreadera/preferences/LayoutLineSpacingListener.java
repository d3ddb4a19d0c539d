/*
 * Turns the line-spacing slider into a percentage by adding 100 to its progress, stores it, and
 * updates the layout preview, the spacing cell and the parent preferences screen.
 */
package com.velrizo.epubreadera.preferences;

import android.widget.SeekBar;

import com.velrizo.epubreadera.classes.ReaderUtils;

final class LayoutLineSpacingListener implements SeekBar.OnSeekBarChangeListener
{
  final LayoutSettingsActivity activity;
  
  LayoutLineSpacingListener(LayoutSettingsActivity layoutsettingsactivity)
  {
    this.activity = layoutsettingsactivity;
  }  
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Progress 0 is stored as 100 and progress 50 as 150; the label below shows the same number
    // with a percent sign, for example 150%.
    ReaderUtils.setPrefInt("epubReaderLayoutLineSpacing", progress+100);
    activity.loadPreview();
    activity.lineSpacingCell.setValue((new StringBuilder(String.valueOf(progress+100))).append("%").toString());
    // The preview redraws after loadPreview has taken the new spacing.
    activity.previewView.invalidate();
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
