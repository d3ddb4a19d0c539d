/*
 * Cycles a touch zone through its actions on each click, saves the new action and relabels the
 * clicked zone's button.
 */
package com.velrizo.epubreadera.preferences;

import android.view.View;

import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.ReaderUtils;

public final class TouchZoneClickListener  implements View.OnClickListener
{
  final TouchSettingActivity activity;
  
  public TouchZoneClickListener(TouchSettingActivity touchsettingactivity)
  {
    this.activity = touchsettingactivity;
  }      
  
  @Override
  public final void onClick(View view)
  { 
    // The tag set in TouchSettingActivity.onCreate is the zone index, 0 to 8, which also indexes
    // zoneButtons.
    int zone = (Integer)view.getTag();
    // Cycle to the next action, wrapping back to "no action" after the last one
    int action = ReaderUtils.getTouchActionZone(zone) + 1;
    if (action > Consts.TOUCH_ACTION_MAX)
      action = Consts.TOUCH_ACTION_NO_ACTION;
    TouchSettingActivity.saveTouchAction(zone, action);
    activity.zoneButtons[zone].setText(activity.actionLabel(action));   
  }
}
