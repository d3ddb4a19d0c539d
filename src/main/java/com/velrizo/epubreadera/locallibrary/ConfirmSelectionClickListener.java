/*
 * Finishes the file selector with the chosen paths. It saves the current directory as the last
 * import folder and collects the selected entries into the intent extra selectedFiles. It then
 * returns result code 1 and closes the activity.
 */
package com.velrizo.epubreadera.locallibrary;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.ReaderUtils;

import java.io.File;
import java.util.ArrayList;

final class ConfirmSelectionClickListener implements View.OnClickListener {
    final MyFileSelectorActivity activity;

    ConfirmSelectionClickListener(MyFileSelectorActivity myFileSelectorActivity) {
        activity = myFileSelectorActivity;
    }

    @Override
    public final void onClick(View view) {
        ReaderUtils.setPrefString("epubReaderLastImportDir", activity.currentPath);
        ArrayList<String> selectedFiles = new ArrayList<>();
        // When this checkbox is ticked, every selected path is returned as is; when it is clear,
        // only files that exist and are not yet in the library pass.
        Boolean isChecked = ((CheckBox) activity.findViewById(R.id.checkBox)).isChecked();
        Bundle extras = activity.intent.getExtras();
        for (int i = 0; i < activity.selectedFlags.size(); i++) {
            if ((Boolean) activity.selectedFlags.get(i)) {
                String filePath = (String) activity.filePaths.get(i);
                if (!isChecked) {
                    File file = new File(filePath);
                    // A selected path that no longer exists is dropped without notice.
                    if (file.exists()) {
                        String name = file.getName();
                        // Skip files whose book id is already in the library
                        String bookId = ReaderUtils.md5Hex(name + ReaderUtils.getFileLength(filePath));
                        if (!BookDatabase.getInstance()
                                .bookExists(bookId)) {
                            selectedFiles.add(filePath);
                        }
                    }
                } else {
                    selectedFiles.add(filePath);
                }
            }
        }
        extras.putStringArrayList("selectedFiles", selectedFiles);
        activity.intent.putExtras(extras);
        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so the caller has
        // to test for 1.
        activity.setResult(1, activity.intent);
        activity.finish();
    }
}
