package com.velrizo.epubreadera.reader;

import android.view.View;

/**
 * Toggles audio playback and swaps the button image: ic_media_play after pause, ic_media_pause
 * after start. A null player is ignored.
 */
final class ControlsPlayListener implements View.OnClickListener {
    final AudioPlayerView view;

    ControlsPlayListener(AudioPlayerView view)
    {
        this.view = view;
    }

    public final void onClick(View clickedView)
    {
        if (this.view.player != null)
        {
            if (this.view.player.isPlaying())
            {
            	this.view.player.pause();
            	this.view.playButton.setImageResource(android.R.drawable.ic_media_play);
            }
            else
            {
            	this.view.player.start();
            	this.view.playButton.setImageResource(android.R.drawable.ic_media_pause);
            }
        }
    }
}
