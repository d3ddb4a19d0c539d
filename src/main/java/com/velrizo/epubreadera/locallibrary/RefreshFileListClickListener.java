package com.velrizo.epubreadera.locallibrary;

import android.view.View;

/**
 * The click delegates to the activity's static confirmDeleteSelected.
 */
final class RefreshFileListClickListener implements View.OnClickListener {
    final MyFileSelectorActivity activity;

    RefreshFileListClickListener(MyFileSelectorActivity myFileSelectorActivity) {
        activity = myFileSelectorActivity;
    }

    @Override
    public final void onClick(View view) {
        MyFileSelectorActivity.confirmDeleteSelected(activity);
    }
}
