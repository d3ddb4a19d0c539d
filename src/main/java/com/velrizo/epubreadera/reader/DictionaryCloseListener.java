/*
 * Closes the DictionaryActivity by calling finish on it when the attached view is clicked.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

final class DictionaryCloseListener implements View.OnClickListener {
    final DictionaryActivity activity;

    DictionaryCloseListener(DictionaryActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
    	this.activity.finish();
    }
}
