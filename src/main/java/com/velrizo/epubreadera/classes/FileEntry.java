/*
 * Holds one listed file for the HTTP file manager: its path, byte size and a display form of both.
 * setPath and setSize derive the extension, the truncated display name and the KB/MB text, so
 * callers set those two values rather than the fields.
 */
package com.velrizo.epubreadera.classes;

public final class FileEntry implements Comparable
{
	public long size;		// 字节数
	public String path;
	public String sizeText;		// 用KB或MB显示，得先计算得到
	public String extension;			// 文件扩展名，如epub,ttf等
	public boolean directory;
	public String displayName;	// 过长时截断后显示的文件名
	
	public final long getSize()
	{
		return this.size;
	}
	
	public final void setSize(long size)
	{
		this.size = size;
		// Integer division truncates. 500,000 bytes gives 488 and "488KB"; 2,097,152 bytes gives
		// 2048 KB, which is over 1000, so the text is "2MB".
		long kb = this.size / 1024;
		if ( kb > 1000 )
		{
			sizeText = "" + (kb / 1024) + "MB";
		}
		else
		{
			sizeText = "" + kb + "KB";
		}
	}
	
	public final void setPath(String path)
	{
		this.path = path;
		
		// The extension is whatever follows the last dot. A path with no dot yields the whole
		// path.
		String[] tokens = this.path.split("\\.");
		if ( tokens.length > 0 )
		{
			extension = tokens[tokens.length - 1];
		}
		else
		{
			extension = "unknown";
		}
		
		// Paths longer than 60 characters are cut to their first 60 characters plus "...".
		if ( this.path.length() > 60 )
		{
			displayName = this.path.substring(0, 60) + "...";
		}
		else
		{
			displayName = this.path;
		}
	}
	
	public final String getDisplayName()
	{
		return displayName;
	}
	
	@Override
	public final int compareTo(Object o)
	{
		// Ordering is by the full prefixed path, ignoring case, so a sorted list groups entries by
		// their folder prefix.
		FileEntry filenode = (FileEntry)o;
		return this.path.compareToIgnoreCase(filenode.path);
	}
}
