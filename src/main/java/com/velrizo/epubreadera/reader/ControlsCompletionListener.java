package com.velrizo.epubreadera.reader;

import android.media.MediaPlayer;

/**
 * At the end of playback the button shows 17301540, the image used after pausing.
 */
final class ControlsCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayerView view;

    ControlsCompletionListener(AudioPlayerView view)
    {
        this.view = view;
    }

    public final void onCompletion(MediaPlayer player)
    {
        this.view.playButton.setImageResource(17301540);
    }
}
