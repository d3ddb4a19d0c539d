/*
 * Turns seek bar movement into a font size of progress plus Consts.TEXT_SIZE_MIN, so progress 0
 * gives the minimum size.
 */
package com.velrizo.epubreadera.widgets;

import android.widget.SeekBar;

import com.velrizo.epubreadera.classes.Consts;

final class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	
	final TextSettingPopover popover;
	
	TextSizeSeekListener(TextSettingPopover popover) {
		this.popover = popover;
	}
	

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		this.popover.fontSize = progress + Consts.TEXT_SIZE_MIN;
		this.popover.updateSizeView();
		// Set even for programmatic moves, since fromUser is not checked.
		this.popover.changed = true;
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {}

}
