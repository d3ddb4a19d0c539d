/*
 * Data holder with public fields and no logic. BookDatabase fills it and the library and reader
 * read it; for example, ReaderActivity divides by bookLength to get its total percentage.
 */
package com.velrizo.epubreadera.reader;

/**
 * One book of the library as BookDatabase reads it; detail, path, coverSource, filePath and
 * bookLength are the names the library views and the reader use for author, bookId, coverFile and
 * totalSize.
 */
public final class BookInfo {
    public String bookId;
    public String title;
    public String author;
    public String subject;
    public String description;
    public String coverFile;
    public int addTime;
    public int encoding;
    public int chapterCount;
    public long totalSize;
    public PageEntry readingProgress;

    public String detail;
    public String path;
    public String coverSource;
    public String filePath;
    public long bookLength;
}
