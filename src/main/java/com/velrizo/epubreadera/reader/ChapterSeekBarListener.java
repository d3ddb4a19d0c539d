/*
 * Maps a whole-book percentage on the slider to a chapter. Dragging only updates the popup's
 * chapter title and percent, and releasing loads the chapter at the position found inside it. Both
 * callbacks treat each TocEntry offset as that chapter's length and add them up until the running
 * total reaches the target byte position.
 */
package com.velrizo.epubreadera.reader;

import android.widget.SeekBar;
import android.widget.TextView;

import com.velrizo.epubreadera.R;

final class ChapterSeekBarListener implements
		SeekBar.OnSeekBarChangeListener {
	final ReaderActivity activity;

	ChapterSeekBarListener(ReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int i = 0;
		long trackBytes = (long) (progress / 100.0F * activity.currentBook.bookLength);
		// Raises a zero target to one byte, so the search stops at the first chapter whose running
		// total is non-zero.
		if (trackBytes == 0L) {
			trackBytes++;
		}
		for (long totalBytes = 0L; i < activity.currentBook.chapterCount; i++) {
			totalBytes += ((TocEntry) activity.chapters.get(i)).offset;
			if (totalBytes >= trackBytes) {
				break;
			}
		}
		TocEntry entry = (TocEntry) activity.chapters.get(i);
		((TextView) activity.findViewById(R.id.popupChapterTitle))
				.setText(entry.title);
		((TextView) activity.findViewById(R.id.popupTotalPercent))
				.setText(new StringBuilder(String.valueOf(progress))
						.append("%").toString());
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		long trackBytes = (long) (progress / 100.0F * activity.currentBook.bookLength);
		if (trackBytes == 0L) {
			trackBytes++;
		}
		long totalBytes = 0L;
		long chapterBytes = 0L;
		int chapterIndex = 0;
		float chapterPercent = 0.0F;
		for (chapterIndex = 0; chapterIndex < activity.currentBook.chapterCount; chapterIndex++) {
			chapterBytes = ((TocEntry) activity.chapters.get(chapterIndex)).offset;
			totalBytes = (int) (totalBytes + chapterBytes);
			if (totalBytes >= trackBytes) {
				// Fraction of the chapter lying before the target. With lengths 100, 200 and 300
				// and bookLength 600, progress 25 gives a target of 150, which stops at chapter 1
				// with a total of 300, and 1 - 150/200 = 0.25.
				chapterPercent = 1.0F - (float) (totalBytes - trackBytes)
						/ (float) chapterBytes;
				break;
			}
		}
		TocEntry entry = (TocEntry) activity.chapters.get(chapterIndex);
		((TextView) activity.findViewById(R.id.popupChapterTitle))
				.setText(entry.title);
		((TextView) activity.findViewById(R.id.popupTotalPercent))
				.setText(new StringBuilder(String.valueOf(seekBar
						.getProgress())).append("%").toString());
		activity.loadChapter(chapterIndex, chapterPercent, "");
	}
}
