package com.velrizo.epubreadera.widgets;

import android.view.View;

final class OkClickListener implements android.view.View.OnClickListener {
	
	final TextSettingPopover popover;
	
	OkClickListener(TextSettingPopover popover) {
		this.popover = popover;
	}

	@Override
	public final void onClick(View view) {
		this.popover.dismiss(false);
		// Reports only when something changed, and textSettingListener must have been set through
		// setListener by then.
		if (this.popover.changed)
			this.popover.textSettingListener.onTextSettingChanged(this.popover.mode, this.popover.fontSize, this.popover.color);
	}

}
