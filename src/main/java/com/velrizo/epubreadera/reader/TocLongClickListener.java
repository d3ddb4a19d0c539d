/*
 * On a long press, reads the id of the TocNode at that position in the activity's nodes list. If
 * the intent has extras, it is returned with the tab type and a percent of 0 as result code 1, and
 * then the activity finishes.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;
import android.widget.AdapterView;

public final class TocLongClickListener implements AdapterView.OnItemLongClickListener
{
	final TOCActivity activity;

	public TocLongClickListener(TOCActivity activity)
	{
		this.activity = activity;
	}

	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
	{
		final int entryId = ((TocNode) this.activity.nodes.get(position)).getId();
		if (this.activity.intent.getExtras() != null)
		{
			this.activity.intent.putExtra("type", this.activity.tabType);
			this.activity.intent.putExtra("id", entryId);
			this.activity.intent.putExtra("percent", 0);
			this.activity.setResult(1, this.activity.intent);
		}
		this.activity.finish();
		// Returning true consumes the long press, so no normal item click follows.
		return true;
	}
	
}
