/*
 * Applies the tapped theme. It looks the theme up by the tile's view id, writes its background,
 * background mode, text color and title to preferences, then notifies the popover's listener.
 */
package com.velrizo.epubreadera.widgets;

import android.view.View;

import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.classes.ThemeInfo;

final class ThemeClickListener implements android.view.View.OnClickListener {
	
	final ThemePopover popover;
	
	ThemeClickListener(ThemePopover popover) {
		this.popover = popover;
	}


	@Override
	public final void onClick(final View view) {
		// Without a listener nothing is written, so preferences stay as they were.
		if (this.popover.themeSelectListener == null)
			return;
		int id = view.getId();
		// View ids are list indices assigned in ThemePopover.populateThemes.
		ThemeInfo theme = (ThemeInfo)this.popover.themes.get(id);
		ReaderUtils.setPrefString("epubReaderAppearanceBackground", theme.backgroundPath);
		// Choosing a theme turns night mode and the default background off.
		ReaderUtils.setPrefBool("epubReaderNightMode", false);
		ReaderUtils.setPrefBool("epubReaderAppearanceUseDefaultBackground", false);
		ReaderUtils.setPrefInt("epubReaderAppearanceBackgroundMode", theme.backgroundMode);
		ReaderUtils.setPrefString("epubReaderAppearanceTextColor", theme.textColor);
		ReaderUtils.setPrefString("epubReaderAppearanceCurTheme", theme.title);
		this.popover.themeSelectListener.onThemeSelected();
	}

}
