/*
 * Serializable record made only of public fields, with no behaviour. Each field starts at its Java
 * default (null, 0 or false), and each user fills only the fields it needs, as
 * CatalogDownloadListener fills the URLs and paths.
 */
package com.velrizo.epubreadera.onlinecatalog;

import java.io.Serializable;
import java.util.Vector;

/**
 * One catalogue entry, download or import: the feed parser, the book page, the download and import
 * tasks and the message centre tables share it.
 */
public class CatalogEntry implements Serializable {
	public String title;
	public String subtitle;
	public String summary;
	public String url;
	public String epubUrl;
	public String coverUrl;
	public String thumbnailUrl;
	public String authorName;
	public String author;
	public String content;
	public String description;
	public String downloadUrl;
	public String linkUrl;
	public String readUrl;
	public String progressText;
	public String status;
	public String savePath;
	public String bookPath;
	public String source;
	public String bookId;
	public String id;
	public String filePath;
	/**
	 * A raw Vector, so its element type is not fixed here.
	 */
	public Vector links;
	public int type;
	public float progress;
	public boolean openAfterImport;
	public int downloadedSize;
	public int totalSize;
}
