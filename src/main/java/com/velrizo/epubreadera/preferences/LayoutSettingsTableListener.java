/*
 * Routes taps on the layout settings table to the paragraph option picker. Only rows 1 and 2 of
 * section 1 act: they pass the activity's indentIndex or alignIndex to choose which option the
 * picker edits. Every other cell is ignored.
 */
package com.velrizo.epubreadera.preferences;

import com.velrizo.epubreadera.classes.IntRange;
import com.velrizo.epubreadera.widgets.UITableView.widget.ItemSelectListener;

final class LayoutSettingsTableListener implements ItemSelectListener
{
  final LayoutSettingsActivity activity;
  
  LayoutSettingsTableListener(LayoutSettingsActivity layoutsettingsactivity)
  {
    this.activity = layoutsettingsactivity;
  }  
  
  
  @Override
  public final void onItemSelected(IntRange selectedItem)
  {
    switch (selectedItem.end)
    {
      case 1:
        switch (selectedItem.start)
        {
          case 1:
            LayoutSettingsActivity.showParagraphOptionPicker(activity, activity.indentIndex);
            return;
          case 2:
            LayoutSettingsActivity.showParagraphOptionPicker(activity, activity.alignIndex);
            return;
        }
        return;
      default:
        return;
    }
  }  
}
