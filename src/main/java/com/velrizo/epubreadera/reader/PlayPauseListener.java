package com.velrizo.epubreadera.reader;

import android.view.View;

/**
 * Toggles video playback. The button image is swapped to ic_media_play after pausing and
 * ic_media_pause after starting. A null player is ignored.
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
            	this.activity.playButton.setImageResource(android.R.drawable.ic_media_play);
            }
            else
            {
            	this.activity.mediaPlayer.start();
            	this.activity.playButton.setImageResource(android.R.drawable.ic_media_pause);
            }
        }
    }
}
