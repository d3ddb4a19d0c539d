/*
 * Cancels the file selector: it returns result code 0 (Activity.RESULT_CANCELED) with the
 * selector's intent and closes the activity.
 */
package com.velrizo.epubreadera.locallibrary;

import android.view.View;

final class CancelSelectionClickListener implements View.OnClickListener {
    final MyFileSelectorActivity activity;

    CancelSelectionClickListener(MyFileSelectorActivity myFileSelectorActivity) {
        activity = myFileSelectorActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.setResult(0, activity.intent);
        activity.finish();
    }
}
