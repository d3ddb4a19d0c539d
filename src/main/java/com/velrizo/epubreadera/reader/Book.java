/*
 * Plain data holder for one book: file paths, metadata, size, chapter count, the spine as a Vector
 * of Chapter objects, and the reading position as a Bookmark.
 */
package com.velrizo.epubreadera.reader;

import java.util.Vector;

public class Book {

	public String bookid;
	public String bookFile;
	public String coverFile;
	public String epubFilePath;
	public String thumbFile;
	public String title;
	public String author;
	public String subject;
	public String descript;
	public long totalSize;
	public int chapterCount;
	public Bookmark readingProgress;
	
	public Vector<Chapter> spineArray;
	public int addtime;
	public int encoding = 0;
}
