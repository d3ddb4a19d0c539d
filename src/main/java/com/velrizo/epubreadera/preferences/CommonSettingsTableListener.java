/*
 * Handles taps on the common settings table, taking the section from IntRange.end and the row from
 * IntRange.start. Boolean rows flip the preference named in activity.prefKeys and rebuild the
 * tables so the new state shows. Other rows open a bookstore URL picker, a language picker or a
 * password change dialog.
 */
package com.velrizo.epubreadera.preferences;

import com.velrizo.epubreadera.classes.IntRange;
import com.velrizo.epubreadera.classes.PasswordChangeDialog;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.widgets.UITableView.widget.ItemSelectListener;

final class  CommonSettingsTableListener implements ItemSelectListener
{
  final CommonSettingsActivity activity;
    
  CommonSettingsTableListener(CommonSettingsActivity activity)
  {
    this.activity = activity;
  }
  
  
  @Override
  public final void onItemSelected(IntRange selectedItem)
  {
    int section = selectedItem.end;
    int row = selectedItem.start;

    boolean current;
    switch(section)
    {
      case 0:
        switch(row)
        {
          case 0:
            CommonSettingsActivity.showBookStoreUrlPicker(activity);
            break;
          case 1:
            // A missing value counts as true, so the first tap on this row stores false.
            current = ReaderUtils.getPrefBool(activity.prefKeys[section][row], true);
            ReaderUtils.setPrefBool(activity.prefKeys[section][row], !current);
            activity.buildTables();
            break;
          case 2:
            CommonSettingsActivity.showLanguagePicker(activity);
            break;
        }
        break;
      case 1:
        switch(row)
        {
          case 0:
          case 2:
          case 3:
          {
            // Rows 2 and 3 default to true and row 0 defaults to false, so a first tap on row 0
            // stores true.
            boolean defFlag = true;
            if (row == 0)
              defFlag = false;
            
            current = ReaderUtils.getPrefBool(activity.prefKeys[section][row], defFlag);
            ReaderUtils.setPrefBool(activity.prefKeys[section][row], !current);
            activity.buildTables();
            break;
          }
          case 1:
            // This row also refreshes the parent preferences screen before the tables are rebuilt.
            current = ReaderUtils.getPrefBool(activity.prefKeys[section][row], false);
            if (!current)
              ReaderUtils.setPrefBool(activity.prefKeys[section][row], true);
            else
              ReaderUtils.setPrefBool(activity.prefKeys[section][row], false);
            ((PreferenceActivity)activity.getParent()).refreshPreferences();
            activity.buildTables();
            break;
        }
        break;
      case 2:
        switch(row) 
        {
          case 0:
            // The dialog starts from the stored private password, or from the literal fallback
            // when none has been saved.
            String passwd = ReaderUtils.getPrefString("epubReaderCommonPrivatePassword", "8888");
            PasswordChangeDialog pchangeDialog = new PasswordChangeDialog(activity.getParent(), activity, passwd);
            pchangeDialog.show();
            break;          
        }
        break;        
    }
  }  
}
