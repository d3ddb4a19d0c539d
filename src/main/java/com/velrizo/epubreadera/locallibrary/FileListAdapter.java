/*
 * Supplies the rows of MyFileSelectorActivity's list, where each row is built from the same index
 * in the names list, the paths list and the activity's selectedFlags list. The marker names
 * "root_level" and "up_level" get a fixed label, their own icon and no checkbox. Other rows show
 * the path's file name, a folder or epub icon, a checkbox drawn from the flag, and a time-and-size
 * line for files. Rows are recycled through FileItemHolder, so every branch resets visibility and
 * sub-text height itself.
 */
package com.velrizo.epubreadera.locallibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.ReaderUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//文件列表的Adapter
public final class FileListAdapter extends BaseAdapter 
{
	/**
	 * Row labels, parallel to paths by index; apart from the marker names, the text shown comes
	 * from the path and not from this list.
	 */
	private List names;	
	private List paths;
	
	private Bitmap upIcon;
	private Bitmap rootIcon;
	private Bitmap folderIcon;
	private Bitmap epubIcon;
	private LayoutInflater inflater;
	final MyFileSelectorActivity activity;
	
	public FileListAdapter(MyFileSelectorActivity fileSelectorActivity, Context appContext, List fileNames, List filePaths)
	{
		activity = fileSelectorActivity;
		inflater = LayoutInflater.from(appContext);	//从上下文创建布局
		names = fileNames;
		paths = filePaths;
		Resources resource = appContext.getResources();
		// All four icons are decoded once when the adapter is built and are reused by every row.
		rootIcon = BitmapFactory.decodeResource(resource, R.drawable.ic_root_level);
		upIcon = BitmapFactory.decodeResource(resource, R.drawable.ic_up_level);
		folderIcon = BitmapFactory.decodeResource(resource, R.drawable.ic_folder);
		epubIcon = BitmapFactory.decodeResource(resource, R.drawable.ic_epub);
	}

	//取得Item数量，用作列表长度的标记
	public final int getCount()
	{
        // The row count comes from names alone, so paths and selectedFlags must hold at least as
        // many entries or getView fails on the last rows.
        return names.size();
	}

	//显示的item对象
	public final Object getItem(int position) 
	{
        return names.get(position);
	}

	//获取Item的ID
	public final long getItemId(int position) 
	{   
        // The id is just the position, so a row has no identity that lasts across reloads.
        return position;
	}

	//获取Item Layout（核心）
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		FileItemHolder holder;
		// A row view is inflated and its views looked up only when the list offers no recycled
		// view; otherwise the holder is read back from the tag.
		if (convertView == null) 
		{
			//先生成layout布局项
			convertView = inflater.inflate(R.layout.common_fileselector_item, null);
			holder = new FileItemHolder(this);	//创建Holder以保存布局引用
			holder.nameView = (TextView) convertView.findViewById(R.id.text);
			holder.subTextView = (TextView) convertView.findViewById(R.id.subText);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.checkBoxView = (ImageView)convertView.findViewById(R.id.checkBox);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
			holder.subTextView.setLayoutParams(param);	//将subTextView的高度设为0
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (FileItemHolder) convertView.getTag();
		}

		//填入根目录和上一级目录的图像
		String fileItemPath = paths.get(position).toString();
		File fileObj = new File(fileItemPath);
		
	    // Marker rows are recognized by their exact names entry; the path is read for them too but
	    // used only in the last branch.
	    if (names.get(position).toString().equals("root_level"))
	    {
	    	holder.checkBoxView.setVisibility(View.INVISIBLE); //根目录无选择框
	    	holder.nameView.setText(activity.getResources().getString(R.string.ToRootLevel));
	    	holder.iconView.setImageBitmap(this.rootIcon);
	    	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
			holder.subTextView.setLayoutParams(param);	//将subTextView的高度设为0
	    }
   	    else if (names.get(position).toString().equals("up_level"))
   	    {
   	    	holder.nameView.setText(activity.getResources().getString(R.string.ToUpLevel));
   	    	holder.iconView.setImageBitmap(this.upIcon);
   	    	holder.checkBoxView.setVisibility(View.INVISIBLE);
   	    	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
			holder.subTextView.setLayoutParams(param);	//将subTextView的高度设为0
   	    }
        else
        {
    		String fileName = fileObj.getName();
    		holder.nameView.setText(fileName);
    		
   	    	// The checkbox image is reset to empty first because a recycled row may still show the
   	    	// selected image of an earlier row; the flag must be a non-null Boolean for the cast
   	    	// below.
   	    	holder.checkBoxView.setImageResource(R.drawable.check_empty);
   	    	if ((Boolean)activity.selectedFlags.get(position))
  	    		holder.checkBoxView.setImageResource(R.drawable.check_selected);
        	
	    	// Each branch sets checkbox visibility and sub-text height explicitly, since a
	    	// recycled view keeps whatever the previous row left.
	    	if (fileObj.isDirectory()) 
	    	{
    	    	holder.iconView.setImageBitmap(this.folderIcon);
    	    	holder.checkBoxView.setVisibility(View.INVISIBLE);	//目录的选中框隐藏
    	    	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
    			holder.subTextView.setLayoutParams(param);
	    	} 
	    	else
	    	{
    	    	holder.iconView.setImageBitmap(this.epubIcon);
    	    	holder.checkBoxView.setVisibility(View.VISIBLE);
    	    	long timeModified = fileObj.lastModified();
				Date dated = new Date(timeModified);
				// The pattern gives local time as year-month-day hour:minute:second, which is then
				// joined by two spaces to the size from ReaderUtils.formatFileSize.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String strFileTime = String.valueOf(format.format(dated));
				long fileSize = fileObj.length();
				String subText = strFileTime + "  " + ReaderUtils.formatFileSize(fileSize);	//显示文件的大小
    	    	// WRAP_CONTENT restores the sub-text line that directory and marker rows collapse
    	    	// to zero height.
    	    	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    			holder.subTextView.setLayoutParams(param);
				fileObj.lastModified();
				holder.subTextView.setText(subText);
	    	}
        }	
		
		return convertView;
	}
}
