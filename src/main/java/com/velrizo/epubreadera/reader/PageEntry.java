package com.velrizo.epubreadera.reader;

/**
 * A row in the reader's mark lists. TocListAdapter reads these for tabs 1 and 2.
 */
public final class PageEntry {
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
