/*
 * Callback that the table notifies with a row's position range.
 */
package com.velrizo.epubreadera.widgets.UITableView.widget;

import com.velrizo.epubreadera.classes.IntRange;

public interface ItemSelectListener {
    void onItemSelected(IntRange intRange);
}
