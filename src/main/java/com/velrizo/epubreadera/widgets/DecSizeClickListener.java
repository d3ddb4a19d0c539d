package com.velrizo.epubreadera.widgets;

import android.view.View;

final class DecSizeClickListener implements android.view.View.OnClickListener {
	
	final TextSettingPopover popover;
	
	DecSizeClickListener(TextSettingPopover popover) {
		this.popover = popover;
	}

	@Override
	public final void onClick(View view) {
		// Steps down by one, never below 10, then moves the seek bar to match.
		--this.popover.fontSize;
		if (this.popover.fontSize < 10)
			this.popover.fontSize = 10;
		this.popover.updateSizeView();
		int p = TextSettingPopover.toProgress(this.popover.fontSize);
		this.popover.seekBar.setProgress(p);
		this.popover.changed = true;
	}

}
