/*
 * Shows ChangeSubjectActivity's subject labels, one row per list entry, and recycles row views
 * through SubjectItemHolder.
 */
package com.velrizo.epubreadera.locallibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrizo.epubreadera.R;

import java.util.ArrayList;

//专题列表的Adapter
public final class SubjectListAdapter extends BaseAdapter {
	/**
	 * The caller's list itself is kept, not a copy, so edits to it change what the adapter
	 * reports; entries must be CharSequence values for getView's cast.
	 */
	private ArrayList subjects;
	private LayoutInflater inflater;
	final ChangeSubjectActivity activity;	
	
	public SubjectListAdapter(ChangeSubjectActivity changeSubjectActivity, Context appContext,  ArrayList items)
	{
		activity = changeSubjectActivity;
		inflater = LayoutInflater.from(appContext);	//从上下文创建布局
		subjects = items;
	}

	//取得Item数量，用作列表长度的标记
	public final int getCount()
	{
        return subjects.size();
	}

	//显示的item对象
	public final Object getItem(int position) {
        return subjects.get(position);
	}

	//获取Item的ID
	public final long getItemId(int position) {   
        return position;
	}

	//获取Item Layout（核心）
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		SubjectItemHolder holder;
		// Inflates the row and looks up its label only for new rows; recycled rows get their
		// holder from the tag and only their text is replaced.
		if (convertView == null) 
		{
			//先生成layout布局项
			convertView = inflater.inflate(R.layout.main_library_change_subject_item, null);
			holder = new SubjectItemHolder(this);	//创建Holder以保存布局引用
			holder.labelView = (TextView) convertView.findViewById(R.id.textLabel);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (SubjectItemHolder) convertView.getTag();
		}

		//将标签文字设置正确
		holder.labelView.setText((CharSequence)subjects.get(position));		
		return convertView;
	}
}
