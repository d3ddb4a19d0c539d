/*
 * Builds a popover with one button per string in the given list, styled as a segmented control,
 * and reports taps to a delegate. The constructor inflates the layout, adds the buttons to its
 * action container and hands the whole view to initPopoverView. showPopoverView then sizes the
 * popover and shows it from a rectangle. Each button's tag holds its list index, and the shared
 * click listener passes that index, together with the popover's own tag, to didClickActionButton.
 */
package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velrizo.epubreadera.R;

import java.util.ArrayList;

public class PopoverActionView extends PopoverView {
	public interface PopoverActionViewDelegate {
		
		public void didClickActionButton(int tag, int index);
		
	}
	
	/**
	 * Caller-chosen value that is echoed back in every delegate call, so one delegate can tell
	 * several popovers apart.
	 */
	private int tag;
	
	private PopoverActionViewDelegate delegate;
	public void setDelegate(PopoverActionViewDelegate delegate){
		this.delegate = delegate;
	}
	
	public PopoverActionView(Context context, ArrayList<String> listString, int t){
		super(context);
		this.tag = t;
		
		View viewContainer = View.inflate(context, R.layout.common_popover_select_action, null);
		LinearLayout	actionContainer = (LinearLayout) viewContainer.findViewById(R.id.actionContainer);
		
		MyClickListener clickListener = new MyClickListener();
		
		int n = listString.size();
		for(int i=0; i<n; i++){
			
			String itemTitle = listString.get(i);
			Button aButton = new Button(context);
			aButton.setText(itemTitle);
			// Picks the segment shape by position. With three strings, index 0 gets the left
			// piece, 1 the middle and 2 the right; a single string gets only the left piece.
			if(i == 0)
				aButton.setBackgroundResource(R.drawable.segment_radio_left);
			else if(i < n-1)
				aButton.setBackgroundResource(R.drawable.segment_radio_middle);
			else 
				aButton.setBackgroundResource(R.drawable.segment_radio_right);
			
			aButton.setTag(i);
			aButton.setPadding(20, 8, 20, 8);
			aButton.setTextSize(15f);
			aButton.setOnClickListener(clickListener);
			actionContainer.addView(aButton);
		}
		
		initPopoverView(viewContainer);
	}
	
	public void showPopoverView(ViewGroup groupView, Rect originRect, Point window_size, int direction){
		this.setContentSizeForViewInPopover(window_size);
		showPopoverFromRectInViewGroup(
				groupView, originRect, direction, 
				true);
	}

	private class MyClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Taps are ignored while no delegate is set.
			if(delegate != null){
				int idx = (Integer)v.getTag();
				delegate.didClickActionButton(tag, idx);
			}
		}
		
	}

}
