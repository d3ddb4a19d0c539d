/*
 * Collects TableCell objects and turns them into rows only when reloadData runs, either directly
 * or through commit. Adding cells only fills the list, so callers must commit after their last
 * add. reloadData removes every child view and inflates one row per cell, with a thin grey divider
 * between rows. It copies the cell's data into the row's widgets and then hands those widgets back
 * to the cell. Each row is tagged with its Integer index and dividers get no tag, which lets
 * callers tell rows from dividers; clear empties both the list and the views.
 */
package com.velrizo.epubreadera.widgets.UITableView.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.widgets.ProgressView;
import com.velrizo.epubreadera.widgets.UITableView.cell.TableCell;

import java.util.ArrayList;

/**
 * A grouped table: a vertical list of TableCell rows, built when the caller commits them.
 */
public class UITableView extends LinearLayout {
    /**
     * Package-private, and null until one of the two setters is called.
     */
    ItemSelectListener itemSelectListener;
    /**
     * Cells in display order; a cell's index here becomes its row's tag when reloadData runs.
     */
    private final ArrayList<TableCell> cells = new ArrayList<TableCell>();

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public void setClickListener(ItemSelectListener listener) {
        setItemSelectListener(listener);
    }

    /**
     * Removes every cell and row view.
     */
    public void clear() {
        // Both are emptied, so a later reloadData builds nothing until cells are added again.
        cells.clear();
        removeAllViews();
    }

    /**
     * Only records the cell; no view exists for it until commit or reloadData.
     */
    public void addCell(TableCell cell) {
        cells.add(cell);
    }

    public void addItem(TableCell cell) {
        addCell(cell);
    }

    public void addBasicItem(int drawableRes, String title) {
        addCell(new TableCell(drawableRes, title));
    }

    public void commit() {
        reloadData();
    }

    /**
     * Builds the row views now, so the cells' views can be used as soon as this returns.
     */
    public void reloadData() {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // One pixel per density unit, but at least one: density 2.75 truncates to 2 px, while
        // density 0.75 truncates to 0 and is raised to 1.
        int dividerHeight = Math.max(1, (int) getResources().getDisplayMetrics().density);
        for (int i = 0; i < cells.size(); i++) {
            TableCell cell = cells.get(i);
            // A divider goes only before rows after the first, so n cells give 2n-1 children.
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(0xffd0d0d0);
                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
            }
            // Inflated against this table with attachToRoot false, so the layout's params are
            // resolved but the row is attached only by the addView below.
            View row = inflater.inflate(R.layout.common_tableview_cell, this, false);

            ImageView icon = (ImageView) row.findViewById(R.id.tableCellIcon);
            // -1 means no icon, and the icon then keeps whatever visibility the layout gives it.
            if (cell.getIconResId() != -1) {
                icon.setImageResource(cell.getIconResId());
                icon.setVisibility(View.VISIBLE);
            }
            ((TextView) row.findViewById(R.id.tableCellLabel)).setText(cell.getLabelText());
            TextView subtitle = (TextView) row.findViewById(R.id.tableCellSubtitle);
            subtitle.setText(cell.getTitle());
            // An empty or null title hides the subtitle entirely (GONE), so it takes no space.
            if (cell.getTitle() == null || cell.getTitle().length() == 0) {
                subtitle.setVisibility(View.GONE);
            }
            TextView detail = (TextView) row.findViewById(R.id.tableCellDetail);
            detail.setText(cell.getDetailText());
            CheckBox checkBox = (CheckBox) row.findViewById(R.id.tableCellCheckBox);
            checkBox.setChecked(cell.isSelected());
            SeekBar seekBar = (SeekBar) row.findViewById(R.id.tableCellSeekBar);
            seekBar.setMax(cell.getSeekBarMax());
            seekBar.setProgress(cell.getSeekBarProgress());
            ProgressView progressView = (ProgressView) row.findViewById(R.id.tableCellProgressView);
            progressView.setProgress(cell.getRatio());

            // The cell keeps these widget references so it can update its own row later without
            // another reload.
            cell.setTitleLabel(subtitle);
            cell.setDetailLabel(detail);
            cell.setCheckBox(checkBox);
            cell.setSeekBar(seekBar);
            cell.setProgressView(progressView);
            cell.setProgressBar((ProgressBar) row.findViewById(R.id.tableCellProgressBar));
            cell.setImageView((ImageView) row.findViewById(R.id.tableCellChevron));
            // The mode was set before any view existed; apply it to the views now.
            cell.setDisplayMode(cell.getDisplayMode());

            // Only rows carry an Integer tag; filtering children on that tag finds the cells
            // again.
            row.setTag(Integer.valueOf(i));
            row.setOnClickListener(new CellClickListener(this, cell));
            cell.setView(row);
            addView(row);
        }
    }
}
