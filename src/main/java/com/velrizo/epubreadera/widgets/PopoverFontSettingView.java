/*
 * Shows a list of strings in a popover, puts a check mark on the row at the given selected index,
 * and reports the tapped row to a delegate. The constructor keeps the list and the index in fields
 * that the inner adapter reads. It makes that adapter both the data source and the click listener
 * of the inflated ListView, then passes the view to initPopoverView. A tap starts dismissing the
 * popover and then calls didSelectItem with the popover's tag and the row position.
 */
package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrizo.epubreadera.R;

import java.util.ArrayList;

public class PopoverFontSettingView extends PopoverView {
	public interface PopoverListViewDelegate {
		
		public void didSelectItem(int tag, int pos);
		
	}
	
	private int tag;
	
	/**
	 * Row drawn with the selected check image. It is fixed at construction, so a value outside
	 * 0..size-1 leaves every row unchecked.
	 */
	private int		selectedIndex;
	/**
	 * Held by reference, so rows show whatever the caller's list contains at the time they are
	 * drawn.
	 */
	private ArrayList<String> listArray;
	
	private PopoverListViewDelegate delegate;
	public void setDelegate(PopoverListViewDelegate delegate){
		this.delegate = delegate;
	}
	
	public PopoverFontSettingView(Context context, ArrayList<String> listString, int selIndex, int t){
		super(context);
		this.listArray = listString;
		this.selectedIndex = selIndex;
		this.tag = t;
		
		View viewContainer = View.inflate(context, R.layout.common_popover_list, null);
		ListView listView = (ListView) viewContainer.findViewById(R.id.listView);
		
		myListViewAdapter adapter = new myListViewAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		
		initPopoverView(viewContainer);
	}
	
	/**
	 * Uses direction 15; the overload below takes the direction from the caller.
	 */
	public void showPopoverView(ViewGroup groupView, View fromView, Point window_size){
		Rect originRect = PopoverView.getFrameForView(fromView);
		
		this.setContentSizeForViewInPopover(window_size);
		showPopoverFromRectInViewGroup(
				groupView, originRect, 15, 
				true);
	}
	
	public void showPopoverView(ViewGroup groupView, View fromView, Point window_size, int direction){
		Rect originRect = PopoverView.getFrameForView(fromView);
		
		this.setContentSizeForViewInPopover(window_size);
		showPopoverFromRectInViewGroup(
				groupView, originRect, direction, 
				true);
	}
	
	/**
	 * Holder for the image and label of one row, stored as the row view's tag.
	 */
	public final class Cell {
        public ImageView imageView;   
        public TextView textLabel;   
    }   
    
    private class myListViewAdapter extends BaseAdapter
    		implements android.widget.AdapterView.OnItemClickListener {     
        private LayoutInflater mInflater;
        
        public myListViewAdapter(Context context){   

        	mInflater = LayoutInflater.from(context);   
        }  
        
        @Override  
        public int getCount() {   
            // A null list yields an empty list view rather than an exception.
            return listArray == null ? 0 : listArray.size();   
        }

        @Override  
        public Object getItem(int arg0) {   
            // Rows are addressed only by position, so no item object is returned.
            return null;   
        }   

        @Override  
        public long getItemId(int arg0) {   
            return arg0;   
        }

        @Override  
        public View getView(int position, View convertView, ViewGroup arg2) {   
            // Each call inflates a new row, so the tag read next is empty and a Cell is built and
            // attached here.
            View view = mInflater.inflate(R.layout.common_popover_list_item, null);   
            Cell cell=(Cell)view.getTag();   
            if(cell==null) {
                cell=new Cell();   
                cell.imageView = (ImageView) view.findViewById(R.id.imageView);   
                cell.textLabel = (TextView) view.findViewById(R.id.textLabel);   
                view.setTag(cell);   
            }
            
            cell.textLabel.setText(listArray.get(position));
            if(selectedIndex == position) {
            	cell.imageView.setImageResource(R.drawable.check_selected);
            } else {
            	cell.imageView.setImageResource(R.drawable.check_empty);
            }
            
            return view;   
        }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dismissal starts before the delegate is told which position was picked.
			dissmissPopover(true);
			
			delegate.didSelectItem(tag, position);
		}   
    }

}
