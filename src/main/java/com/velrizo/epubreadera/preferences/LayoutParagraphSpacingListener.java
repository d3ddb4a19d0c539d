/*
 * Stores the paragraph-spacing slider's raw progress as a preference on each change. It then
 * reloads the layout preview, shows the value in the paragraph spacing cell and refreshes the
 * parent preferences screen.
 */
package com.velrizo.epubreadera.preferences;

import android.widget.SeekBar;

import com.velrizo.epubreadera.classes.ReaderUtils;

final class LayoutParagraphSpacingListener implements SeekBar.OnSeekBarChangeListener
{
  final LayoutSettingsActivity activity;
  
  LayoutParagraphSpacingListener(LayoutSettingsActivity layoutsettingsactivity)
  {
    this.activity = layoutsettingsactivity;
  }  
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    ReaderUtils.setPrefInt("epubReaderLayoutParagraphSpacing", progress);
    activity.loadPreview();
    // The label uses the same raw number as the stored value, so progress 12 is saved as 12 and
    // shown as 12.
    activity.paragraphSpacingCell.setValue(new StringBuilder(String.valueOf(progress)).toString());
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
