package com.velrizo.epubreadera.reader;

import android.view.View;

/**
 * Toggles audio playback and swaps the button image: 17301540 after pause, 17301539 after start. A
 * null player is ignored.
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
            	this.view.playButton.setImageResource(17301540);
            }
            else
            {
            	this.view.player.start();
            	this.view.playButton.setImageResource(17301539);
            }
        }
    }
}
