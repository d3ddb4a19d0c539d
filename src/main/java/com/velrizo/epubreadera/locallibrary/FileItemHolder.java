/*
 * Caches one file row's views in the row tag so FileListAdapter can reuse rows without looking the
 * views up again.
 */
package com.velrizo.epubreadera.locallibrary;

import android.widget.ImageView;
import android.widget.TextView;

//Holder类
final class FileItemHolder 
{
	final FileListAdapter owner;
	ImageView iconView;
	TextView nameView;
	TextView subTextView;
	ImageView checkBoxView;
	
	FileItemHolder(FileListAdapter containedAdapter)
	{
		this.owner = containedAdapter;
	}
}
