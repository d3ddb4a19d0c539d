/*
 * Lets a table row report whether it accepts user interaction.
 */
package com.velrizo.epubreadera.widgets.UITableView.cell;

public interface CellState {
    public abstract boolean isEnabled();
}
