/*
 * Plain data for one chapter: title, text, spine path and size, plus window size, font size, page
 * count, level and index.
 */
package com.velrizo.epubreadera.reader;

import android.graphics.Rect;

public class Chapter {
	public String title;
	public String text;
	public String spinePath;
	public long chapterFileSize;
	public Rect windowSize;
	public int fontPercentSize;
	public int pageCount;
	public int level;
	public int chapterIndex;
}
