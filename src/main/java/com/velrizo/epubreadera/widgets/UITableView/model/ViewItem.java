/*
 * Wraps a caller-supplied View as a table row; unlike BasicItem, setAccessoryType here only
 * records the type and changes no visibility, and the row stays clickable unless
 * setClickable(false) is called.
 */
package com.velrizo.epubreadera.widgets.UITableView.model;

import android.view.View;

import com.velrizo.epubreadera.classes.Consts;

public class ViewItem implements IListItem {

	private View mView;
	private boolean mClickable = true;
	private int mAccessoryType = Consts.ACCESSORY_TYPE_NORM;

	public ViewItem(View view) {
		mView = view;
	}

	public View getView() {
		return mView;
	}

	@Override
	public boolean isClickable() {
		return mClickable;
	}

	@Override
	public void setClickable(boolean clickable) {
		this.mClickable = clickable;
	}

	@Override
	public void setAccessoryType(int type) {
		this.mAccessoryType = type;
	}

	public int getAccessoryType() {
		return mAccessoryType;
	}

}
