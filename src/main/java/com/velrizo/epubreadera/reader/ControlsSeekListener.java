/*
 * Passes seek-bar changes made by the user to the AudioPlayerView. It hands the bar's progress to
 * seekToPercent, then calls updateProgress so the display matches the new position. Touch start
 * and stop do nothing.
 */
package com.velrizo.epubreadera.reader;

import android.widget.SeekBar;

final class ControlsSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AudioPlayerView view;

    ControlsSeekListener(AudioPlayerView view)
    {
        this.view = view;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Changes made in code have fromUser false and are skipped.
        if (fromUser)
        {
        	AudioPlayerView.seekToPercent(this.view, progress);
        	this.view.updateProgress();
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
