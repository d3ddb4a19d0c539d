/*
 * Shows a List of TocNode objects as flat rows, in the order given, without walking the children
 * itself. Each row is indented by depth, gets an expand or collapse icon, and shows a check mark
 * when the node is checked.
 */
package com.velrizo.epubreadera.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.widgets.ProgressView;

import java.util.List;

public final class TocTreeAdapter extends BaseAdapter 
{
	private LayoutInflater inflater;
	private List items;

    public TocTreeAdapter(Context context, List items)
    {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public final int getCount()
    {
        return this.items.size();
    }

    public final Object getItem(int location)
    {
        // Returns the position itself, boxed, not the node.
        return location;
    }

    public final long getItemId(int position)
    {
        return position;
    }

    public final View getView(int position, View view, ViewGroup parent)
    {
    	// Inflates a fresh row on every call and ignores the recycled view, so the holder stored
    	// in the tag is never read back.
    	view = this.inflater.inflate(R.layout.main_reader_toc_list_item, null);
    	TreeItemHolder holder = new TreeItemHolder(this);
    	holder.icon = ((ImageView)view.findViewById(R.id.imageView));
    	holder.label = ((TextView)view.findViewById(R.id.textLabel));
    	holder.detailLabel = ((TextView)view.findViewById(R.id.detailTextLabel));
    	holder.detailLabel.setVisibility(View.GONE);
    	holder.checkView = ((ImageView)view.findViewById(R.id.checkView));
    	holder.checkView.setVisibility(View.GONE);
    	holder.progressView = ((ProgressView)view.findViewById(R.id.progressView));
    	holder.progressView.setVisibility(View.GONE);
    	view.setTag(holder);
    	TocNode node = (TocNode)this.items.get(position);
    	// The left padding is 30 per depth level, so depth 3 gives 90.
    	view.setPadding(node.getDepth() * 30, 5, 5, 5);
    	holder.label.setText(node.getTitle());
    	// A leaf gets an invisible collapse icon that still takes its space. An expanded parent
    	// shows collapse, and a collapsed parent shows expand.
    	if ((!node.hasChildren()) || (node.isExpanded()))
    	{
        	if (!(node.hasChildren()))
        	{
            	holder.icon.setImageResource(R.drawable.ic_collapse);
            	holder.icon.setVisibility(View.INVISIBLE);
        	}
        	else
        	{
            	holder.icon.setImageResource(R.drawable.ic_collapse);
        	}
    	}
    	else
    	{
    		holder.icon.setImageResource(R.drawable.ic_expand);
    	}
    	if (node.isChecked())
    	{
    		holder.checkView.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		holder.checkView.setVisibility(View.GONE);
    	}
    	return view;
    }

}
