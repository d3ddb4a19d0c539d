package com.velrizo.epubreadera.classes;

/**
 * Plain holder; lastModified and length stay 0 until set.
 */
public final class FileInfo
{
	public String name;
	public String path;
	public long lastModified = 0;
	public int length = 0;
	public String checksum;
	public String mimeType;
}
