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
	int popoverWidth;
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
	 * @param popoverWidth the popover width
	 */
	public ListPopover(Context context, ArrayList items, int defaultIndex, int popoverWidth) {
		super(context);

		this.items = items;
		this.selectedIndex = defaultIndex;
		this.popoverWidth = popoverWidth;
		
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
	 * @param anchorPoint the anchor point
	 */
	public final void showAtAnchor(ViewGroup targetGroup, View targetView, Point anchorPoint) {
		Rect targetRect = getScreenRect(targetView);
		setAnchorPoint(anchorPoint);
		show(targetGroup, targetRect, 15);
	}

	/**
	 * Show list popover on the anchor point with specified direction.
	 *
	 * @param superView the group on which the popover is shown
	 * @param targetView the target view
	 * @param anchorPoint the anchor point 
	 * @param style the popover style that dicides the direction of anchor point
	 */
	public final void showAtAnchorDirected(ViewGroup superView, View targetView, Point anchorPoint, int style) {
		Rect targetRect = getScreenRect(targetView);
		setAnchorPoint(anchorPoint);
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
