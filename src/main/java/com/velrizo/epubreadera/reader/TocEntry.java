package com.velrizo.epubreadera.reader;

/**
 * One table-of-contents row. level sets the indentation, and entryId is matched against
 * chapterIndex.
 */
public final class TocEntry {
    public int entryId;
    public String href;
    public int level;
    public long offset;
    public String title;
    // Chapter-table names, as BookDatabase fills them (it also sets entryId, href and offset).
    public String filePath;
    public long fileSize;
    public int chapterIndex;
}
