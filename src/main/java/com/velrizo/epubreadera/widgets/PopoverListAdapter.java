/*
 * Feeds ListPopover's string items into rows that each show a title and a check mark. A row tap
 * dismisses the popover and then calls back with the popover's id and the position.
 */
package com.velrizo.epubreadera.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.epubreadera.R;

@SuppressLint("InflateParams")
final class PopoverListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	final ListPopover popover;
	private LayoutInflater inflater;
		
	public PopoverListAdapter(ListPopover popover, Context context) {
		this.popover = popover;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		// A null item list counts as empty, so the list shows no rows.
		return this.popover.items == null ? 0 : this.popover.items.size();
	}

	@Override
	public final Object getItem(final int position) {
		// Rows read popover.items directly, so no item object is handed out here.
		return null;
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View view, ViewGroup container) {
		// A fresh row is inflated on every call and the recycled view is not reused, so the holder
		// is normally built anew below.
		view = this.inflater.inflate(R.layout.common_popover_list_item, null);
		ListItemHolder holder = (ListItemHolder)view.getTag();
		if (holder == null) {
			holder = new ListItemHolder(this.popover);
			holder.iconView = (ImageView)view.findViewById(R.id.imageView);
			holder.titleView = (TextView)view.findViewById(R.id.textLabel);
			view.setTag(holder);
		}
		holder.titleView.setText((CharSequence)this.popover.items.get(position));
		// Only the row at selectedIndex shows the filled check mark.
		if (this.popover.selectedIndex == position)
			holder.iconView.setImageResource(R.drawable.check_selected);
		else
			holder.iconView.setImageResource(R.drawable.check_empty);
		return view;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The popover is dismissed before the listener runs, and the listener gets popoverId
		// along with the tapped position.
		this.popover.dismiss(true);
		this.popover.itemListener.onItemClick(this.popover.popoverId, position);
	}

}
