/*
 * Click handler for one TableCell row. It reports the cell's position to the table's item
 * selection listener, if one is set, and uses the row view's tag as a fallback.
 */
package com.velrizo.epubreadera.widgets.UITableView.widget;

import android.view.View;

import com.velrizo.epubreadera.classes.IntRange;
import com.velrizo.epubreadera.widgets.UITableView.cell.TableCell;

final class CellClickListener implements View.OnClickListener {
    private final TableCell cell;
    final UITableView tableView;

    CellClickListener(UITableView tableView, TableCell cell) {
        this.tableView = tableView;
        this.cell = cell;
    }

    @Override
    public final void onClick(View view) {
        if (tableView.itemSelectListener != null) {
            IntRange data = cell.getData();
            // A start of -1 is treated as unset. The tag, which must be an Integer, fills it in
            // and stays in the cell's shared range for later clicks.
            if (data.start == -1) {
                data.start = (Integer) view.getTag();
            }
            tableView.itemSelectListener.onItemSelected(data);
        }
    }
}
