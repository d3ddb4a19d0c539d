package com.velrizo.epubreadera.reader;

import android.view.View;

/**
 * Toggles video playback. The button image is swapped to 17301540 after pausing and 17301539 after
 * starting. A null player is ignored.
 */
final class PlayPauseListener implements View.OnClickListener {
    final VideoViewActivity activity;

    PlayPauseListener(VideoViewActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        if (this.activity.mediaPlayer != null)
        {
            if (this.activity.mediaPlayer.isPlaying())
            {
            	this.activity.mediaPlayer.pause();
            	this.activity.playButton.setImageResource(17301540);
            }
            else
            {
            	this.activity.mediaPlayer.start();
            	this.activity.playButton.setImageResource(17301539);
            }
        }
    }
}
