/*
 * Turns the check state into a message for the activity's handler: checked sends 1, which shows
 * all results, and unchecked sends 0, which shows only the current dictionary.
 */
package com.velrizo.epubreadera.reader;

import android.widget.CompoundButton;

final class DictionaryToggleListener  implements CompoundButton.OnCheckedChangeListener {
    final DictionaryActivity activity;

    DictionaryToggleListener(DictionaryActivity activity)
    {
        this.activity = activity;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
        if (isChecked)
        	this.activity.handler.sendEmptyMessage(1);
        else
        	this.activity.handler.sendEmptyMessage(0);
    }
}
