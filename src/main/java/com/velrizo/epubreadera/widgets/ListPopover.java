package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velrizo.epubreadera.R;

import java.util.ArrayList;

/**
 * Popover View for ListView
 *
 */
public final class ListPopover extends PopoverView {
	ArrayList items;
	int selectedIndex;
	int popoverId;
	ListView listView;
	/**
	 * Stays null until setItemListener is called.
	 */
	ItemClickListener itemListener;
	
	/**
	 * Instantiates a new list popover.
	 *
	 * @param context the context
	 * @param items the items
	 * @param defaultIndex the default index
	 * @param popoverId passed back as the first argument of ItemClickListener.onItemClick
	 */
	public ListPopover(Context context, ArrayList items, int defaultIndex, int popoverId) {
		super(context);

		this.items = items;
		this.selectedIndex = defaultIndex;
		this.popoverId = popoverId;
		
		View popoverView = inflate(context, R.layout.common_popover_list, null);
		listView = (ListView) popoverView.findViewById(R.id.listView);
		// The same adapter supplies the rows and handles item clicks.
		PopoverListAdapter adapter = new PopoverListAdapter(this, context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		// Selection is applied 500 ms later through the list's queue, after the adapter is set and
		// the content view attached. The runnable reads selectedIndex when it runs, so a change
		// made before then takes effect.
		listView.postDelayed(new SelectPositionRunnable(this), 500L);
		
		setContentView(popoverView);
	}
	
	/**
	 * Show list popover on the anchor point.
	 *
	 * @param targetGroup the group on which the popover is shown
	 * @param targetView the target view
	 * @param contentSize the preferred content size
	 */
	public final void showAtAnchor(ViewGroup targetGroup, View targetView, Point contentSize) {
		Rect targetRect = getScreenRect(targetView);
		setContentSize(contentSize);
		show(targetGroup, targetRect, 15);
	}

	/**
	 * Show list popover on the anchor point with specified direction.
	 *
	 * @param superView the group on which the popover is shown
	 * @param targetView the target view
	 * @param contentSize the preferred content size 
	 * @param style the popover style that dicides the direction of anchor point
	 */
	public final void showAtAnchorDirected(ViewGroup superView, View targetView, Point contentSize, int style) {
		Rect targetRect = getScreenRect(targetView);
		setContentSize(contentSize);
		show(superView, targetRect, style);
	}
	
	/**
	 * Sets the item listener.
	 *
	 * @param listener the new item listener
	 */
	public final void setItemListener(ItemClickListener listener) {
		this.itemListener = listener;
	}
}
