/*
 * Presents a list of strings in a popover, marks the row at the given selected index with a check
 * image, and scrolls that row into view shortly after construction. The inner adapter reads
 * listArray and selectedIndex to draw rows and also handles taps. A tap starts dismissing the
 * popover and then sends the popover's tag and the tapped position to didSelectItem.
 * showPopoverView takes the anchor view's frame, sets the content size and shows the popover.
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

public class PopoverListView extends PopoverView {
	public interface PopoverListViewDelegate {
		
		public void didSelectItem(int tag, int pos);
		
	}
	
	private int tag;
	
	private int		selectedIndex;
	private ArrayList<String> listArray;
	/**
	 * Kept as a field so the delayed runnable below can reach it.
	 */
	private ListView	listView;
	
	private PopoverListViewDelegate delegate;
	public void setDelegate(PopoverListViewDelegate delegate){
		this.delegate = delegate;
	}
	
	public PopoverListView(Context context, ArrayList<String> listString, int selIndex, int t){
		super(context);
		this.listArray = listString;
		this.selectedIndex = selIndex;
		this.tag = t;
		
		View viewContainer = View.inflate(context, R.layout.common_popover_list, null);
		listView = (ListView) viewContainer.findViewById(R.id.listView);
		
		myListViewAdapter adapter = new myListViewAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		// Scrolls so the selected row is in view, deferred by 500 ms instead of being done inside
		// the constructor.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(selectedIndex);
			}
		}, 500);
		
		initPopoverView(viewContainer);
	}
	
	/**
	 * Fixed direction value of 15; the next overload lets the caller choose it.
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
	 * Per-row holder for the check image and the label, attached to the row through setTag.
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
            // A null list gives zero rows instead of throwing.
            return listArray == null ? 0 : listArray.size();   
        }

        @Override  
        public Object getItem(int arg0) {   
            // Clicks are resolved by position alone, so no item object is needed.
            return null;   
        }   

        @Override  
        public long getItemId(int arg0) {   
            return arg0;   
        }

        @Override  
        public View getView(int position, View convertView, ViewGroup arg2) {   
            // A new row is inflated on every call, so the Cell is created and bound here each
            // time.
            View view = mInflater.inflate(R.layout.common_popover_list_item, null);   
            Cell cell=(Cell)view.getTag();   
            if(cell==null) {
                cell=new Cell();   
                cell.imageView = (ImageView) view.findViewById(R.id.imageView);   
                cell.textLabel = (TextView) view.findViewById(R.id.textLabel);   
                view.setTag(cell);   
            }
            
            cell.textLabel.setText(listArray.get(position));
            // Only the row equal to the construction-time selectedIndex shows the selected image;
            // a later tap does not move the mark before the popover closes.
            if(selectedIndex == position){
            	cell.imageView.setImageResource(R.drawable.check_selected);
            } else {
            	cell.imageView.setImageResource(R.drawable.check_empty);
            }
            
            return view;   
        }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Starts closing the popover first, then reports the position, which is an index into
			// listArray.
			dissmissPopover(true);
			
			delegate.didSelectItem(tag, position);
		}   
    }

}
