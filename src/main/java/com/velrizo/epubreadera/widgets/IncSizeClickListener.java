package com.velrizo.epubreadera.widgets;

import android.view.View;

final class IncSizeClickListener implements android.view.View.OnClickListener {

	final TextSettingPopover popover;
	
	IncSizeClickListener(TextSettingPopover popover) {
		this.popover = popover;
	}

	@Override
	public final void onClick(View view) {
		// Steps up by one, capped at 120 (progress 110, the bar's max), then moves the seek bar to
		// match.
		++this.popover.fontSize;
		if (this.popover.fontSize > 120)
			this.popover.fontSize = 120;
		this.popover.updateSizeView();
		int p = TextSettingPopover.toProgress(this.popover.fontSize);
		this.popover.seekBar.setProgress(p);
		this.popover.changed = true;
	}

}
