/*
 * Wraps a ready-made row view as a table cell. It is always enabled, because nothing changes the
 * flag after construction.
 */
package com.velrizo.epubreadera.widgets.UITableView.cell;

import android.view.View;

public final class ViewCell implements CellState {
	private boolean enabled;
    private View view;

	public ViewCell(View view) {
		this.view = view;
		this.enabled = true;
	}

    public final View getView() {
        return view;
    }

	@Override
	public final boolean isEnabled() {
		return enabled;
	}
}
