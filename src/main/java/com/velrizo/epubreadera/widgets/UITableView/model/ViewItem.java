package com.velrizo.epubreadera.widgets.UITableView.model;

import android.view.View;

/**
 * Row backed by a caller-supplied view; setAccessoryType only records the type and never changes
 * any view.
 */
public class ViewItem implements IListItem {

	private View mView;
	private boolean mClickable = true;
	private int mAccessoryType = 1;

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
