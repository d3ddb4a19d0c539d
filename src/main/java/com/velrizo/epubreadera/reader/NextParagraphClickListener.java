/*
 * Stops speech and moves the highlight to the next paragraph, staying on the last paragraph at the
 * end.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

final class NextParagraphClickListener implements View.OnClickListener {
	final SpeakActivity activity;
	
	NextParagraphClickListener(SpeakActivity a) { activity = a; }
	
	@Override
	public final void onClick(View v) {
    	activity.stopSpeaking();
    	// Example: with lineCount 5, index 4 becomes 5, fails the check below and is set back to 4
    	// without re-highlighting.
    	activity.paragraphIndex++;
    	// 播放到末尾的时候点击下一段则保持在末尾段落，而不去主动跳页
    	if (activity.paragraphIndex < activity.lineCount)
    		activity.highlightParagraphText(activity.paragraphIndex);
    	// 如果已超过了最后一段，则保持在最后
    	else
    		activity.paragraphIndex = activity.lineCount - 1;
	}
}
