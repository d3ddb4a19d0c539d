/*
 * Common contract for table row items: clickability and an accessory type.
 */
package com.velrizo.epubreadera.widgets.UITableView.model;

public interface IListItem {
	public boolean isClickable();

	public void setClickable(boolean clickable);

	public void setAccessoryType(int type);
}
