/*
 * Mutable holder of a dictionary's descriptive fields, all public and set directly; the strings
 * start as null.
 */
package com.velrizo.epubreadera.classes;

/**
 * Plain holder; idxFileSize and wordCount stay 0 until set.
 */
public final class DictionaryInfo
{
	public String name;
	public String author;
	public long idxFileSize = 0;
	public int wordCount = 0;
	public String version;
	public String description;
}
