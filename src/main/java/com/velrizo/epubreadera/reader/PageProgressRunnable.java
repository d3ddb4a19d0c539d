/*
 * Runnable that turns the chapter's reading fraction into a page index and shows that page.
 */
package com.velrizo.epubreadera.reader;

/*
 *  This class is used to show the correct page.
 */
final class PageProgressRunnable implements Runnable {
  final ReaderActivity activity; // the activity
  PageProgressRunnable(ReaderActivity reader) {
    activity = reader;
  }

public void run() {
    // Truncates percent × content width ÷ column width, e.g. 0.5 × 3000 ÷ 600 = 2.5 gives page 2;
    // exactly 1.0 uses pageCount - 1, the last index.
    int pageAtPercent = (int)(activity.chapterPercent*activity.contentWidthPx/activity.columnWidthPx);
    int chapterPageIndex = activity.chapterPercent == 1.0F ? activity.pageCount - 1 : pageAtPercent;

	activity.showPage(chapterPageIndex);
  }
}
