/*
 * Unchecks every entry in the file selector by setting each selection flag to false, then tells
 * the list adapter to redraw so the checkboxes match.
 */
package com.velrizo.epubreadera.locallibrary;

import android.view.View;

final class ClearSelectionClickListener implements View.OnClickListener {
    final MyFileSelectorActivity activity;

    ClearSelectionClickListener(MyFileSelectorActivity myFileSelectorActivity) {
        this.activity = myFileSelectorActivity;
    }

    @Override
    public final void onClick(View view) {
        for (int i = 0; i < activity.selectedFlags.size(); i++) {
            activity.selectedFlags.set(i, false);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
