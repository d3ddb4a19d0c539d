/*
 * Closes the text setting popover on Cancel without reporting anything, so edits to size and color
 * are discarded.
 */
package com.velrizo.epubreadera.widgets;

import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener {
	
	final TextSettingPopover popover;
	
	CancelClickListener(TextSettingPopover popover) {
		this.popover = popover;
	}

	@Override
	public final void onClick(View view) {
		this.popover.dismiss(false);
	}

}
