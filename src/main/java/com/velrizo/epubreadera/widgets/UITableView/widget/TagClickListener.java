/*
 * Click handler for rows without a TableCell. It sends the table's selection listener a fresh
 * range built from 0 and the clicked view's Integer tag.
 */
package com.velrizo.epubreadera.widgets.UITableView.widget;

import android.view.View;

import com.velrizo.epubreadera.classes.IntRange;

final class TagClickListener implements View.OnClickListener {
    final UITableView tableView;

    TagClickListener(UITableView tableView) {
        this.tableView = tableView;
    }

    @Override
    public final void onClick(View view) {
        if (tableView.itemSelectListener != null) {
            tableView.itemSelectListener.onItemSelected(new IntRange(0, ((Integer) view.getTag()).intValue()));
        }
    }
}
