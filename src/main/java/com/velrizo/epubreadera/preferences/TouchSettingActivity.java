/*
 * Shows a three-by-three grid of buttons, one per screen touch zone, each labelled with the action
 * currently stored for that zone. A click on a zone goes to TouchZoneClickListener, which reads
 * the zone index from the button's tag, advances the stored action through saveTouchAction and
 * relabels the button with actionLabel. The Done button closes the screen.
 */
package com.velrizo.epubreadera.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.ReaderUtils;

public class TouchSettingActivity
  extends Activity
{
  Button doneButton;      
  /**
   * Zones are numbered row by row, so index = row * 3 + column; btn12 is row 1, column 2, which
   * gives index 5.
   */
  Button[] zoneButtons  = new Button[9];
  
  final String actionLabel(int action)
  {
    switch (action)
    {
      case Consts.TOUCH_ACTION_NO_ACTION:
        return this.getResources().getString(R.string.epubReaderCommonTouchActionNoAction);
      case Consts.TOUCH_ACTION_NEXT_PAGE:
        return this.getResources().getString(R.string.epubReaderCommonTouchActionNextPage);
      case Consts.TOUCH_ACTION_PREV_PAGE:
        return this.getResources().getString(R.string.epubReaderCommonTouchActionPrevPage);
      case Consts.TOUCH_ACTION_MENU:
        return this.getResources().getString(R.string.epubReaderCommonTouchActionMenu);        
    }
    
    // Any action value without a matching case is shown as an empty label.
    return "";
  }
  
  // Stores the action chosen for the given touch zone
  static void saveTouchAction(int zone, int action)
  {
    // The key is a common prefix plus the zone index, so zone 4 and zone 5 each have their own
    // stored entry.
    String key = "epubReaderCommonTouchActionZone" + zone;
    if (!key.equals(""))
      ReaderUtils.setPrefInt(key, action);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Installs CrashReporter as the default handler for uncaught exceptions on every thread from
    // this point on.
    Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
    setContentView(R.layout.settings_touch_setting);
    doneButton = (Button)this.findViewById(R.id.btnDone);
    doneButton.setOnClickListener(new TouchDoneClickListener(this));
    
    TouchZoneClickListener zoneClickListener = new TouchZoneClickListener(this); 
    zoneButtons[0] = (Button)this.findViewById(R.id.btn00);
    zoneButtons[1] = (Button)this.findViewById(R.id.btn01);
    zoneButtons[2] = (Button)this.findViewById(R.id.btn02);
    zoneButtons[3] = (Button)this.findViewById(R.id.btn10);
    zoneButtons[4] = (Button)this.findViewById(R.id.btn11);
    zoneButtons[5] = (Button)this.findViewById(R.id.btn12);
    zoneButtons[6] = (Button)this.findViewById(R.id.btn20);
    zoneButtons[7] = (Button)this.findViewById(R.id.btn21);
    zoneButtons[8] = (Button)this.findViewById(R.id.btn22);
    
    for (int i = 0; i < 9; i += 1)
    {
      // The tag carries the zone index, so one shared listener can tell the nine buttons apart.
      zoneButtons[i].setTag(Integer.valueOf(i));
      zoneButtons[i].setOnClickListener(zoneClickListener);
    }
    
    for (int i = 0; i < 9; i += 1)
    {
      int action = ReaderUtils.getTouchActionZone(i);
      String label = actionLabel(action);
      zoneButtons[i].setText(label);
    }

  }      
}
