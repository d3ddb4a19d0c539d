/*
 * Closes the touch settings screen when its Done button is clicked; each zone choice is already
 * saved at the moment that zone is tapped.
 */
package com.velrizo.epubreadera.preferences;

import android.view.View;

final class TouchDoneClickListener implements View.OnClickListener
{
  final TouchSettingActivity activity;
  
  TouchDoneClickListener(TouchSettingActivity touchsettingactivity)
  {
    this.activity = touchsettingactivity;
  }  
  
  @Override
  public final void onClick(View view)
  { 
    this.activity.finish();
  }  
}
