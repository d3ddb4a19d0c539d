/*
 * Passes seek-bar changes made by the user to VideoViewActivity: first seekToPercent with the
 * bar's progress, then updateProgress. Changes made in code are ignored, and so are touch start
 * and stop.
 */
package com.velrizo.epubreadera.reader;

import android.widget.SeekBar;

final class VideoSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VideoViewActivity activity;

    VideoSeekListener(VideoViewActivity activity)
    {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            VideoViewActivity.seekToPercent(this.activity, progress);
            VideoViewActivity.updateProgress(this.activity);
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
