/*
 * Shows a list of TreeElement nodes as an indented outline. Each row takes its node's level for
 * the indent, its outline title, an expand or collapse icon from whether it has children and is
 * expanded, and a check mark only when the node is active.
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

public class TreeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<TreeElement> mNodeList;
	
	public TreeAdapter(Context context, List<TreeElement> objects) {
		mInflater = LayoutInflater.from(context);
		this.mNodeList = objects;
	}

	public class ViewHolder {
		ImageView imageView;
		TextView textView;
		TextView detailTextLabel;
		ImageView checkView;
		ProgressView progressView;
	}

	public int getCount() {
		return mNodeList.size();
	}

	/**
	 * Returns the position itself rather than the node, so callers that need the node must index
	 * the list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated on every call and convertView is ignored, so the holder stored
		// as tag is not read back here.
		convertView = mInflater.inflate(R.layout.main_reader_toc_list_item, null);
		holder = new ViewHolder();
		holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
		holder.textView = (TextView) convertView.findViewById(R.id.textLabel);
		holder.detailTextLabel = (TextView) convertView.findViewById(R.id.detailTextLabel);
		// Detail label, check mark and progress view start hidden; only the check mark can be
		// shown again below.
		holder.detailTextLabel.setVisibility(View.GONE);
		holder.checkView = (ImageView) convertView.findViewById(R.id.checkView);
		holder.checkView.setVisibility(View.GONE);
		holder.progressView = (ProgressView) convertView.findViewById(R.id.progressView);
		holder.progressView.setVisibility(View.GONE);
		
		convertView.setTag(holder);

		TreeElement ele = mNodeList.get(position);
		
		/* 首先根据节点的Level来填充header */  
		int nLevel = ele.getLevel();
		// The left indent is 30 px per level, so level 2 gives 60.
		convertView.setPadding(nLevel * 30, 5, 5, 5);
		
		holder.textView.setText(ele.getOutlineTitle());

		if (ele.isMhasChild() && !ele.isExpanded()) {
			holder.imageView.setImageResource(R.drawable.ic_expand);
		} else if (ele.isMhasChild() && ele.isExpanded()) {
			holder.imageView.setImageResource(R.drawable.ic_collapse);
		} else if (!ele.isMhasChild()) {
			// Leaf rows keep the icon slot but hide it, so their titles line up with sibling rows
			// that show icons.
			holder.imageView.setImageResource(R.drawable.ic_collapse);
			holder.imageView.setVisibility(View.INVISIBLE);
		}
		
		if (ele.isActive()) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.GONE);
		}

		return convertView;
	}
}
