/*
 * On a click, builds a list of dictionary display names and shows it in a ListPopover anchored at
 * the activity's dictionary button. The activity receives the item selections.
 */
package com.velrizo.epubreadera.reader;

import android.graphics.Point;
import android.view.Display;
import android.view.View;

import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.widgets.ListPopover;

import java.util.ArrayList;

final class DictionaryLookupListener implements View.OnClickListener
{
	final DictionaryActivity activity;

	DictionaryLookupListener(DictionaryActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View view)
	{
		// Nothing is shown when the name list is null or empty, or when the current dictionary is
		// the empty string.
		if ((this.activity.dictionaryNames == null) || (this.activity.dictionaryNames.size() == 0) || (this.activity.currentDictionary.equals("")))
			return;
		String currentName = ReaderUtils.readDictInfo(this.activity.currentDictionary).name;
		ArrayList names = new ArrayList();
		int selected = 0;
		int option = 0;
		int count = this.activity.dictionaryNames.size();
		for (int index = 0; index < count; index++)
		{
			// The selection is matched by display name, so if two dictionaries share a name, the
			// later index wins.
			String name = ReaderUtils.readDictInfo((String) this.activity.dictionaryNames.get(index)).name;
			if (name.equals(currentName))
				selected = index;
			names.add(name);
		}
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		// The width is two thirds of the display width. The height allows 60 per row, capped at
		// half the display height: 12 dictionaries on a display 1000 high give 720, which is cut
		// to 500.
		int popupWidth = (int) (2.0F * display.getWidth() / 3.0F);
		int maxHeight = display.getHeight() / 2;
		int popupHeight = count * 60;
		if (popupHeight > maxHeight)
			popupHeight = maxHeight;
		boolean isUseAllDictionary = ReaderUtils.getPrefBool("epubReaderUseAllDictionary", false);
		if (isUseAllDictionary)
			selected = -1;
		ListPopover popover = new ListPopover(this.activity, names, selected, option);
		popover.setItemListener(this.activity);
		popover.showAtAnchorDirected(this.activity.rootLayout, this.activity.dictButton, new Point(popupWidth, popupHeight), 1);
	}
}
