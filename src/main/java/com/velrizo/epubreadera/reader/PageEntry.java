package com.velrizo.epubreadera.reader;

/**
 * A row in the reader's mark lists. TocListAdapter reads these for tabs 1 and 2.
 */
public final class PageEntry {
    // Bookmark-table names, as BookDatabase and SyncTask write them; BookDatabase also fills the
    // display names below from them.
    public int id;
    public String bookId;
    public int bookmarkType;
    public int chapterIndex;
    public int chapterPageIndex;
    public float totalPercent;
    public float chapterPercent;
    public String chapterTitle;
    public String bookmarkText;
    public String noteText;
    public int addTime;
    public int status;
    public int updateTime;

    public int count;
    public String detail;
    public int entryId;
    public int flags;
    public int groupId;
    public int index;
    public int level;
    public float percent;
    public String path;
    public float progress;
    public String subtitle;
    public String title;
    public int total;
}
