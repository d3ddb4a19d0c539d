/*
 * Marks every file entry in the selector as selected and every directory as unselected, then
 * redraws the list so the checkboxes reflect the flags.
 */
package com.velrizo.epubreadera.locallibrary;

import android.view.View;

import java.io.File;

final class SelectAllClickListener implements View.OnClickListener {
    final MyFileSelectorActivity activity;

    SelectAllClickListener(MyFileSelectorActivity myFileSelectorActivity) {
        this.activity = myFileSelectorActivity;
    }

    @Override
    public final void onClick(View view) {
        for (int i = 0; i < activity.selectedFlags.size(); i++) {
            // Each entry is checked on disk, and isDirectory is false for a path that no longer
            // exists, so such a path is selected like a file.
            if (!new File((String) activity.filePaths.get(i)).isDirectory()) {
                activity.selectedFlags.set(i, true);
            } else {
                activity.selectedFlags.set(i, false);
            }
        }
        activity.adapter.notifyDataSetChanged();
    }
}
