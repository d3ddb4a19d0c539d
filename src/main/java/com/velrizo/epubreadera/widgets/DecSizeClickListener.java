/*
 * Handles the decrease-size button by lowering the font size by one, clamped at
 * Consts.TEXT_SIZE_MIN. It then keeps the size label and seek bar in step.
 */
package com.velrizo.epubreadera.widgets;

import android.view.View;

import com.velrizo.epubreadera.classes.Consts;

final class DecSizeClickListener implements android.view.View.OnClickListener {
	
	final TextSettingPopover popover;
	
	DecSizeClickListener(TextSettingPopover popover) {
		this.popover = popover;
	}

	@Override
	public final void onClick(View view) {
		--this.popover.fontSize;
		if (this.popover.fontSize < Consts.TEXT_SIZE_MIN)
			this.popover.fontSize = Consts.TEXT_SIZE_MIN;
		this.popover.updateSizeView();
		// Moving the bar may re-enter TextSizeSeekListener, which maps the progress back to this
		// same size.
		this.popover.seekBar.setProgress(TextSettingPopover.toProgress(this.popover.fontSize));
		this.popover.changed = true;
	}

}
