/*
 * Holds the data for one table row (title, subtitle, drawable, color, progress, seek range, check
 * state and accessory text) together with optional references to that row's views, so a few
 * setters can update the screen directly. Views are bound from outside through the view setters
 * and stay null until then, and every method that touches a view checks for null first.
 * setAccessoryType alone decides which of the six accessory views is shown, so it only has an
 * effect on screen once those views are bound. The other value setters just store their value,
 * except setSubtitle and setAccessoryText, which also push the text into a bound view.
 */
package com.velrizo.epubreadera.widgets.UITableView.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrizo.epubreadera.classes.IndexPath;
import com.velrizo.epubreadera.widgets.ProgressView;

public class BasicItem implements IListItem {
	/**
	 * References to the row's views; each is null until its setter is called, and none is created
	 * in this class.
	 */
	private CheckBox checkBox;
	private SeekBar seekBar;
	private ProgressBar progressBar;
	private ProgressView progressView;
	private TextView textView;
	private TextView subTitleView;
	private TextView titleView;
	private ImageView chevronView;

	/**
	 * Row state; constructors that take no drawable or color leave those at -1, and the accessory
	 * type starts at 1, which setAccessoryType maps to the chevron.
	 */
	private boolean mClickable = true;
	private int mDrawable = -1;
	private String mTitle;
	private String mSubtitle;
	private int mColor = -1;
	private int mAccessoryType = 1;
	/**
	 * A single IndexPath owned by the item; setIndexPath overwrites its fields in place instead of
	 * replacing it, so a reference taken from getIndexPath sees later changes.
	 */
	private IndexPath indexPath = new IndexPath();
	private float progress;
	private String accessoryText;
	/**
	 * Seek range and position are only stored; nothing here writes them to the seek bar or checks
	 * that min <= progress <= max.
	 */
	private int seekProgress;
	private int seekMax;
	private int seekMin;
	private boolean checked = false;

	public BasicItem(int _drawable, String _title) {
		mDrawable = _drawable;
		mTitle = _title;
	}

	public BasicItem(int _drawable, String _title, String _subtitle) {
		mDrawable = _drawable;
		mTitle = _title;
		mSubtitle = _subtitle;
	}

	public BasicItem(int _drawable, String _title, String _subtitle, int _color) {
		mDrawable = _drawable;
		mTitle = _title;
		mSubtitle = _subtitle;
		mColor = _color;
	}

	public BasicItem(String _title) {
		mTitle = _title;
	}

	public BasicItem(String _title, String _subtitle) {
		mTitle = _title;
		mSubtitle = _subtitle;
	}

	public BasicItem(String _title, String _subtitle, int _color) {
		mTitle = _title;
		mSubtitle = _subtitle;
		mColor = _color;
	}

	/**
	 * The only constructor that sets clickability; every other constructor leaves the row
	 * clickable.
	 */
	public BasicItem(String _title, String _subtitle, boolean _clickable) {
		mTitle = _title;
		mSubtitle = _subtitle;
		mClickable = _clickable;
	}

	public int getDrawable() {
		return mDrawable;
	}

	public void setDrawable(int drawable) {
		mDrawable = drawable;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	/**
	 * Also refreshes the bound subtitle view, so a visible row updates without a rebind; setTitle
	 * does not do this for the title view.
	 */
	public void setSubtitle(String summary) {
		mSubtitle = summary;
		if (subTitleView != null) {
			subTitleView.setText(summary);
		}
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int mColor) {
		this.mColor = mColor;
	}

	@Override
	public boolean isClickable() {
		return mClickable;
	}

	@Override
	public void setClickable(boolean clickable) {
		this.mClickable = clickable;
	}

	/**
	 * Stores the type, then sets visibility so exactly one accessory view is VISIBLE and the other
	 * five are GONE, except type 0, which hides all six. Example: type 3 shows the check box and
	 * hides the chevron, progress view, seek bar, text view and progress bar. A type outside 0 to
	 * 6 is stored but changes no visibility. Views bound after this call keep whatever visibility
	 * they already had, so bind the views first and call this afterwards.
	 */
	@Override
	public void setAccessoryType(int type) {
		this.mAccessoryType = type;

		// Show only the accessory view matching the type, hide the others
		switch (mAccessoryType) {
		case 0:
			if (chevronView != null) {
				chevronView.setVisibility(View.GONE);
			}
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
			}
			if (seekBar != null) {
				seekBar.setVisibility(View.GONE);
			}
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (chevronView != null) {
				chevronView.setVisibility(View.VISIBLE);
			}
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
			}
			if (seekBar != null) {
				seekBar.setVisibility(View.GONE);
			}
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (chevronView != null) {
				chevronView.setVisibility(View.GONE);
			}
			if (progressView != null) {
				progressView.setVisibility(View.VISIBLE);
			}
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
			}
			if (seekBar != null) {
				seekBar.setVisibility(View.GONE);
			}
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			break;
		case 3:
			if (chevronView != null) {
				chevronView.setVisibility(View.GONE);
			}
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			if (checkBox != null) {
				checkBox.setVisibility(View.VISIBLE);
			}
			if (seekBar != null) {
				seekBar.setVisibility(View.GONE);
			}
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			break;
		case 4:
			if (chevronView != null) {
				chevronView.setVisibility(View.GONE);
			}
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
			}
			if (seekBar != null) {
				seekBar.setVisibility(View.VISIBLE);
			}
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			break;
		case 5:
			if (chevronView != null) {
				chevronView.setVisibility(View.GONE);
			}
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
			}
			if (seekBar != null) {
				seekBar.setVisibility(View.GONE);
			}
			if (textView != null) {
				textView.setVisibility(View.VISIBLE);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			break;
		case 6:
			if (chevronView != null) {
				chevronView.setVisibility(View.GONE);
			}
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
			}
			if (seekBar != null) {
				seekBar.setVisibility(View.GONE);
			}
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	public int getAccessoryType() {
		return mAccessoryType;
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * Only stored; the progress view is not updated here.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setIndexPath(int section, int row) {
		indexPath.section = section;
		indexPath.row = row;
	}

	public IndexPath getIndexPath() {
		return indexPath;
	}

	/**
	 * Like setSubtitle, this writes through to the bound accessory text view when there is one.
	 */
	public void setAccessoryText(String text) {
		accessoryText = text;

		if (textView != null) {
			textView.setText(text);
		}
	}

	public String getAccessoryText() {
		return accessoryText;
	}

	public void setSeekProgress(int prog) {
		seekProgress = prog;
	}

	public int getSeekProgress() {
		return seekProgress;
	}

	public void setSeekMax(int max) {
		seekMax = max;
	}

	public int getSeekMax() {
		return seekMax;
	}

	public void setSeekMin(int min) {
		seekMin = min;
	}

	public int getSeekMin() {
		return seekMin;
	}

	/**
	 * Only stored; the check box state is not changed here.
	 */
	public void setChecked(boolean check) {
		checked = check;
	}

	public boolean getChecked() {
		return checked;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	/**
	 * Binding a view does not reapply the current accessory type or any stored value to it.
	 */
	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public TextView getSubTitleView() {
		return subTitleView;
	}

	public void setSubTitleView(TextView subTitleView) {
		this.subTitleView = subTitleView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public ProgressView getProgressView() {
		return progressView;
	}

	public void setProgressView(ProgressView progressView) {
		this.progressView = progressView;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	public ImageView getChevronView() {
		return chevronView;
	}

	public void setChevronView(ImageView chevronView) {
		this.chevronView = chevronView;
	}
}
