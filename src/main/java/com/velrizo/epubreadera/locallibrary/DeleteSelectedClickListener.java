/*
 * Click handler whose every click passes its activity to the static confirmDeleteSelected; the
 * clicked view itself is ignored.
 */
package com.velrizo.epubreadera.locallibrary;

import android.view.View;

/**
 * The click delegates to the activity's static confirmDeleteSelected.
 */
final class DeleteSelectedClickListener implements View.OnClickListener {
    final MyFileSelectorActivity activity;

    DeleteSelectedClickListener(MyFileSelectorActivity myFileSelectorActivity) {
        activity = myFileSelectorActivity;
    }

    @Override
    public final void onClick(View view) {
        MyFileSelectorActivity.confirmDeleteSelected(activity);
    }
}
