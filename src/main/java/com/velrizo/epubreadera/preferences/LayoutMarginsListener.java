/*
 * Stores the margin slider's progress as the layout margin preference, then rebuilds the layout
 * preview and shows the same value in the margins cell.
 */
package com.velrizo.epubreadera.preferences;

import android.widget.SeekBar;

import com.velrizo.epubreadera.classes.ReaderUtils;

final class LayoutMarginsListener implements SeekBar.OnSeekBarChangeListener
{
  final LayoutSettingsActivity activity;
  
  LayoutMarginsListener(LayoutSettingsActivity layoutsettingsactivity)
  {
    this.activity = layoutsettingsactivity;
  }  
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Progress is stored as is, so 20 saves 20, unlike the line-spacing slider, which adds 100.
    ReaderUtils.setPrefInt("epubReaderLayoutMargings", progress);
    activity.loadPreview();
    activity.marginsCell.setValue(new StringBuilder(String.valueOf(progress)).toString());
    // Invalidated after loadPreview, so the preview redraws with the new margin. The parent screen
    // is refreshed last.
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
