package com.velrizo.epubreadera.reader;

import android.media.MediaPlayer;

/**
 * At the end of playback the button shows ic_media_play, the image used after pausing.
 */
final class ControlsCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayerView view;

    ControlsCompletionListener(AudioPlayerView view)
    {
        this.view = view;
    }

    public final void onCompletion(MediaPlayer player)
    {
        this.view.playButton.setImageResource(android.R.drawable.ic_media_play);
    }
}
