/*
 * Holds the model of one table row and mirrors part of it into Android views that the table
 * attaches later. The title and detail texts are written into their labels as soon as they are
 * set, if those labels are present. The display mode switches visibility across six accessory
 * views. The seek values, the ratio and the selection flag are only stored for other code to read.
 * Several methods are aliases that forward to one base setter, so changing a base setter changes
 * every alias. The row position lives in a mutable IntRange that click handlers read and may fill
 * in.
 */
package com.velrizo.epubreadera.widgets.UITableView.cell;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.IntRange;
import com.velrizo.epubreadera.widgets.ProgressView;

/**
 * One table row: its label text, icon, texts and the views it drives. Views are attached later through
 * setters and may stay null, so every view update checks for null first.
 */
public final class TableCell implements CellState {
	/**
	 * Set only by the constructors and with no setter, so the label stays the same for the life of
	 * the cell.
	 */
	private String labelText;
	/**
	 * Holds -1 when the cell is built without an icon.
	 */
	private int iconResId;
	private boolean enabled;

	/**
	 * Holds the row and section position; getData hands out this same object, so changes made
	 * through it, such as those in CellClickListener, stay in the cell.
	 */
	private IntRange data;
	private String title;
	private String detailText;

	/**
	 * The views below stay null until the table attaches them, and their setters only store the
	 * reference, so values set earlier are not copied into a newly attached view.
	 */
	private TextView titleLabel;
	private TextView detailLabel;
	private CheckBox checkBox;
	private ImageView imageView;
	private ProgressBar progressBar;
	private ProgressView progressView;
	private SeekBar seekBar;
	private TextView footerLabel;
	private View view;

	/**
	 * seekBarMax, seekBarProgress and ratio are plain stored numbers; nothing in this class pushes
	 * them into seekBar or progressView.
	 */
	private int seekBarMax;

	private int seekBarProgress;
	private float ratio;

	private int rowIndex;
	/**
	 * Expected to be one of the Consts accessory types; any other value is still stored but leaves
	 * every view's visibility unchanged.
	 */
	private int displayMode;

	/**
	 * Not linked to checkBox: changing it neither checks nor unchecks that view.
	 */
	private boolean selected;

	/**
	 * All constructors share these defaults: enabled, no icon (-1), row index -1, display mode 1, a
	 * fresh data range, not selected.
	 */
	public TableCell(String labelText) {
		this.enabled = true;
		this.iconResId = -1;
		this.rowIndex = -1;
		this.displayMode = Consts.ACCESSORY_TYPE_NORM;
		this.data = new IntRange();
		this.selected = false;

		this.labelText = labelText;
	}

	/**
	 * Uses the same defaults as the single-argument form; the title is stored but not shown,
	 * because no title label exists yet.
	 */
	public TableCell(String labelText, String title) {
		this.enabled = true;
		this.iconResId = -1;
		this.rowIndex = -1;
		this.displayMode = Consts.ACCESSORY_TYPE_NORM;
		this.data = new IntRange();
		this.selected = false;

		this.labelText = labelText;
		this.title = title;
	}

	public TableCell(int iconResId, String labelText) {
		this.enabled = true;
		this.iconResId = -1;
		this.rowIndex = -1;
		this.displayMode = Consts.ACCESSORY_TYPE_NORM;
		this.data = new IntRange();
		this.selected = false;

		// The default -1 set above is replaced here, so passing -1 also gives a cell with no icon.
		this.iconResId = iconResId;
		this.labelText = labelText;
	}

	public TableCell(int iconResId, String labelText, String title) {
		this.enabled = true;
		this.iconResId = -1;
		this.rowIndex = -1;
		this.displayMode = Consts.ACCESSORY_TYPE_NORM;
		this.data = new IntRange();
		this.selected = false;

		this.iconResId = iconResId;
		this.labelText = labelText;
		this.title = title;
	}

	public final String getLabelText() {
		return labelText;
	}

	public final int getIconResId() {
		return this.iconResId;
	}

	public final String getTitle() {
		return title;
	}

	/**
	 * Keeps the title and writes it into the label at once if one is attached; without a label,
	 * the text is only kept for getTitle.
	 */
	public final void setTitle(String title) {
		this.title = title;
		if (titleLabel != null) {
			titleLabel.setText(title);
		}
	}

	/**
	 * This changes the same field as setTitle, not a separate subtitle.
	 */
	public final void setSubtitle(String subtitle) {
		setTitle(subtitle);
	}

	public final int getSeekBarMax() {
		return seekBarMax;
	}

	public final void setSeekBarMax(int seekBarMax) {
		this.seekBarMax = seekBarMax;
	}

	public final void setMax(int max) {
		setSeekBarMax(max);
	}

	public final int getSeekBarProgress() {
		return seekBarProgress;
	}

	public final void setSeekBarProgress(int seekBarProgress) {
		this.seekBarProgress = seekBarProgress;
	}

	/**
	 * Overloaded with setProgress(float): setProgress(40) sets the seek bar progress, while
	 * setProgress(0.4f) sets the ratio instead.
	 */
	public final void setProgress(int progress) {
		setSeekBarProgress(progress);
	}

	public final float getRatio() {
		return ratio;
	}

	public final void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public final void setProgress(float progress) {
		setRatio(progress);
	}

	public final int getRowIndex() {
		return rowIndex;
	}

	public final int getDisplayMode() {
		return this.displayMode;
	}

	// Shows only the accessory view that belongs to the mode; 0 hides all of them.
	public final void setDisplayMode(int mode) {
		this.displayMode = mode;
		// Every branch sets the visibility of all six accessory views, but only for views attached
		// at this moment; a view attached later keeps its own visibility until the mode is set
		// again.
		switch (this.displayMode) {
		case Consts.ACCESSORY_TYPE_NONE:
			if (this.imageView != null) {
				this.imageView.setVisibility(View.GONE);
			}
			if (this.progressView != null) {
				this.progressView.setVisibility(View.GONE);
			}
			if (this.checkBox != null) {
				this.checkBox.setVisibility(View.GONE);
			}
			if (this.seekBar != null) {
				this.seekBar.setVisibility(View.GONE);
			}
			if (this.detailLabel != null) {
				this.detailLabel.setVisibility(View.GONE);
			}
			if (this.progressBar != null) {
				this.progressBar.setVisibility(View.GONE);
			}
			break;
		case Consts.ACCESSORY_TYPE_NORM:
			if (this.imageView != null) {
				this.imageView.setVisibility(View.VISIBLE);
			}
			if (this.progressView != null) {
				this.progressView.setVisibility(View.GONE);
			}
			if (this.checkBox != null) {
				this.checkBox.setVisibility(View.GONE);
			}
			if (this.seekBar != null) {
				this.seekBar.setVisibility(View.GONE);
			}
			if (this.detailLabel != null) {
				this.detailLabel.setVisibility(View.GONE);
			}
			if (this.progressBar != null) {
				this.progressBar.setVisibility(View.GONE);
			}
			break;
		case Consts.ACCESSORY_TYPE_PROGRESS:
			if (this.imageView != null) {
				this.imageView.setVisibility(View.GONE);
			}
			if (this.progressView != null) {
				this.progressView.setVisibility(View.VISIBLE);
			}
			if (this.checkBox != null) {
				this.checkBox.setVisibility(View.GONE);
			}
			if (this.seekBar != null) {
				this.seekBar.setVisibility(View.GONE);
			}
			if (this.detailLabel != null) {
				this.detailLabel.setVisibility(View.GONE);
			}
			if (this.progressBar != null) {
				this.progressBar.setVisibility(View.GONE);
			}
			break;
		case Consts.ACCESSORY_TYPE_CHECKBOX:
			if (this.imageView != null) {
				this.imageView.setVisibility(View.GONE);
			}
			if (this.progressView != null) {
				this.progressView.setVisibility(View.GONE);
			}
			if (this.checkBox != null) {
				this.checkBox.setVisibility(View.VISIBLE);
			}
			if (this.seekBar != null) {
				this.seekBar.setVisibility(View.GONE);
			}
			if (this.detailLabel != null) {
				this.detailLabel.setVisibility(View.GONE);
			}
			if (this.progressBar != null) {
				this.progressBar.setVisibility(View.GONE);
			}
			break;
		case Consts.ACCESSORY_TYPE_SEEKBAR:
			if (this.imageView != null) {
				this.imageView.setVisibility(View.GONE);
			}
			if (this.progressView != null) {
				this.progressView.setVisibility(View.GONE);
			}
			if (this.checkBox != null) {
				this.checkBox.setVisibility(View.GONE);
			}
			if (this.seekBar != null) {
				this.seekBar.setVisibility(View.VISIBLE);
			}
			if (this.detailLabel != null) {
				this.detailLabel.setVisibility(View.GONE);
			}
			if (this.progressBar != null) {
				this.progressBar.setVisibility(View.GONE);
			}
			break;
		case Consts.ACCESSORY_TYPE_TEXT:
			if (this.imageView != null) {
				this.imageView.setVisibility(View.GONE);
			}
			if (this.progressView != null) {
				this.progressView.setVisibility(View.GONE);
			}
			if (this.checkBox != null) {
				this.checkBox.setVisibility(View.GONE);
			}
			if (this.seekBar != null) {
				this.seekBar.setVisibility(View.GONE);
			}
			if (this.detailLabel != null) {
				this.detailLabel.setVisibility(View.VISIBLE);
			}
			if (this.progressBar != null) {
				this.progressBar.setVisibility(View.GONE);
			}
			break;
		case Consts.ACCESSORY_TYPE_PROGRESSBAR:
			if (this.imageView != null) {
				this.imageView.setVisibility(View.GONE);
			}
			if (this.progressView != null) {
				this.progressView.setVisibility(View.GONE);
			}
			if (this.checkBox != null) {
				this.checkBox.setVisibility(View.GONE);
			}
			if (this.seekBar != null) {
				this.seekBar.setVisibility(View.GONE);
			}
			if (this.detailLabel != null) {
				this.detailLabel.setVisibility(View.GONE);
			}
			if (this.progressBar != null) {
				this.progressBar.setVisibility(View.VISIBLE);
			}
			break;
		// An unknown mode ends here: it is already stored in displayMode, but no view changes.
		default:
			break;
		}
	}

	/**
	 * setAccessoryType and setState both store the value as displayMode and rerun the visibility
	 * switch.
	 */
	public final void setAccessoryType(int type) {
		setDisplayMode(type);
	}

	public final void setState(int state) {
		setDisplayMode(state);
	}

	/**
	 * Returns the cell's own range object, so writing to it moves the cell.
	 */
	public final IntRange getData() {
		return this.data;
	}

	/**
	 * The row goes to start and the section to end. For example, setDataPair(3, 1) gives start 1
	 * and end 3.
	 */
	public final void setDataPair(int section, int row) {
		this.data.start = row;
		this.data.end = section;
	}

	/**
	 * Keeps the same argument order as setDataPair: section first, then row.
	 */
	public final void setPosition(int section, int row) {
		setDataPair(section, row);
	}

	/**
	 * Always true here, because every constructor sets enabled and nothing else assigns it.
	 */
	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	public final void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	public final void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public final void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public final void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public final void setDetailLabel(TextView detailLabel) {
		this.detailLabel = detailLabel;
	}

	public final void setProgressView(ProgressView progressView) {
		this.progressView = progressView;
	}

	/**
	 * Null until setDetailLabel has run.
	 */
	public final TextView getDetailLabel() {
		return this.detailLabel;
	}

	public final String getDetailText() {
		return this.detailText;
	}

	public final SeekBar getSeekBar() {
		return this.seekBar;
	}

	/**
	 * Follows the same pattern as setTitle: the text is kept, and it is pushed into detailLabel
	 * only if that label is already attached.
	 */
	public final void setDetailText(String text) {
		this.detailText = text;
		if (this.detailLabel != null) {
			this.detailLabel.setText(text);
		}
	}

	/**
	 * This changes the same detail text as setDetailText.
	 */
	public final void setValue(String value) {
		setDetailText(value);
	}

	public final boolean isSelected() {
		return this.selected;
	}

	/**
	 * Only the flag changes; an attached checkBox keeps its checked state.
	 */
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Writes the same flag as setSelected.
	 */
	public final void setChecked(boolean checked) {
		setSelected(checked);
	}

	/**
	 * Storing the label does not copy the current title into it, so call setTitle afterwards to
	 * show the title.
	 */
	public final void setTitleLabel(TextView label) {
		this.titleLabel = label;
	}

	public final void setFooterLabel(TextView footerLabel) {
		this.footerLabel = footerLabel;

	}

	/**
	 * The row view UITableView built for this cell; null until the table is committed.
	 */
	public final View getView() {
		return this.view;
	}

	/**
	 * Only the reference is replaced; the previous view is not detached or changed.
	 */
	public final void setView(View view) {
		this.view = view;
	}
}
