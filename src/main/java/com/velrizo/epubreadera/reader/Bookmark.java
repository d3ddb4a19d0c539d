/*
 * Plain data record for one saved place in a book: chapter index, page and level, type, quoted and
 * note text, status, percentages and times.
 */
package com.velrizo.epubreadera.reader;

public class Bookmark {
	public String bookId;
	public int bookmarkId;
	public int chapterIndex;
	public int chapterPageIndex;
	public int chapterLevel;
	public String chapterTitle;
	public int bookmarkType;
	public String bookmarkText;
	public String noteText;
	public int status;
	public float chapterPercent;
	public float totalPercent;
	public int addTime;
	public int updateTime;
}
