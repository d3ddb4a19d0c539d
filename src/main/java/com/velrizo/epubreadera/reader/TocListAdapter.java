/*
 * Fills the TOCActivity list from the data that the activity's tabType selects: tocEntries for the
 * contents tab, and markList for the bookmarks and notes tabs. Rows come from one layout, and each
 * reuses a TocItemHolder kept in the view tag. A click writes the tab, the entry id and a percent
 * into the activity's intent, returns it as result code 1, and finishes the activity.
 */
package com.velrizo.epubreadera.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.widgets.ProgressView;

public final class TocListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	final TOCActivity activity;
	private LayoutInflater inflater;

	public TocListAdapter(TOCActivity activity, Context context)
	{
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	public final int getCount()
	{
		// A tab type not listed here, or a null list, gives 0 rows.
		int count = 0;
		switch (this.activity.tabType)
		{
		case Consts.SEG_INDEX_TOC:
			if (this.activity.tocEntries != null)
				count = this.activity.tocEntries.size();
			break;
		case Consts.SEG_INDEX_BOOKMARKS:
		case Consts.SEG_INDEX_NOTES:
			if (this.activity.markList != null)
				count = this.activity.markList.size();
			break;
		}
		return count;
	}

	public final Object getItem(int position)
	{
		// Returns null for every position. Row data is read from the activity's lists by position
		// instead.
		return null;
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View view, ViewGroup parent)
	{
		TocItemHolder holder;
		// A new row starts with the check mark and progress bar hidden. A recycled row keeps
		// whatever its last use set, so each tab branch below sets both again.
		if (view == null)
		{
			holder = new TocItemHolder(this.activity);
			view = this.inflater.inflate(R.layout.main_reader_toc_list_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.imageView);
			holder.label = (TextView) view.findViewById(R.id.textLabel);
			holder.detailLabel = (TextView) view.findViewById(R.id.detailTextLabel);
			holder.checkView = (ImageView) view.findViewById(R.id.checkView);
			holder.checkView.setVisibility(View.INVISIBLE);
			holder.progressView = (ProgressView) view.findViewById(R.id.progressView);
			holder.progressView.setVisibility(View.INVISIBLE);
			view.setTag(holder);
		}
		else
		{
			holder = (TocItemHolder) view.getTag();
		}
		switch (this.activity.tabType)
		{
		case Consts.SEG_INDEX_TOC:
			holder.progressView.setVisibility(View.GONE);
			TocEntry entry = (TocEntry) this.activity.tocEntries.get(position);
			String indent = "";
			// Adds four spaces per level, so level 2 gives eight spaces before the title.
			for (int i = 0; i < entry.level; i++)
				indent = indent + "    ";
			holder.label.setText(indent + entry.title);
			// A zero height hides the detail line in contents rows, even though its old text stays
			// set.
			holder.detailLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
			// The check mark appears only on the entry whose id equals the activity's
			// chapterIndex.
			if (entry.entryId == this.activity.chapterIndex)
			{
				holder.checkView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.checkView.setVisibility(View.GONE);
			}
			break;
		case Consts.SEG_INDEX_BOOKMARKS:
			holder.checkView.setVisibility(View.GONE);
			// Bookmark rows show the subtitle as the second line, while note rows below show
			// detail there instead.
			PageEntry subtitleEntry = (PageEntry) this.activity.markList.get(position);
			holder.label.setText(subtitleEntry.title);
			holder.detailLabel.setText(subtitleEntry.subtitle);
			// This undoes the zero height a TOC row may have left on a recycled view.
			holder.detailLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.progressView.setVisibility(View.VISIBLE);
			holder.progressView.setProgress(subtitleEntry.progress);
			break;
		case Consts.SEG_INDEX_NOTES:
			holder.checkView.setVisibility(View.GONE);
			PageEntry detailEntry = (PageEntry) this.activity.markList.get(position);
			holder.label.setText(detailEntry.title);
			holder.detailLabel.setText(detailEntry.detail);
			holder.detailLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.progressView.setVisibility(View.VISIBLE);
			holder.progressView.setProgress(detailEntry.progress);
			break;
		}
		return view;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) 
	{
			// Both values stay 0 for a tab type not listed here. Contents entries always send a
			// percent of 0.
			int entryId = 0;
			float percent = 0.0f;
			switch (this.activity.tabType) {
			case Consts.SEG_INDEX_TOC:
				final TocEntry entry = (TocEntry) this.activity.tocEntries.get(position);
				entryId = entry.entryId;
				break;
			case Consts.SEG_INDEX_BOOKMARKS:
				final PageEntry bookmarkEntry = (PageEntry) this.activity.markList.get(position);
				entryId = bookmarkEntry.entryId;
				percent = bookmarkEntry.percent;
				break;
			case Consts.SEG_INDEX_NOTES:
				final PageEntry noteEntry = (PageEntry) this.activity.markList.get(position);
				entryId = noteEntry.entryId;
				percent = noteEntry.percent;
				break;
			}
			// The result is set only when the activity's intent already has extras. The activity
			// finishes in every case, so without extras no choice is returned.
			if (this.activity.intent.getExtras() != null) {
				this.activity.intent.putExtra("type", this.activity.tabType);
				this.activity.intent.putExtra("id", entryId);
				this.activity.intent.putExtra("percent", percent);
				this.activity.setResult(1, this.activity.intent);
			}
			this.activity.finish();
	}
}
