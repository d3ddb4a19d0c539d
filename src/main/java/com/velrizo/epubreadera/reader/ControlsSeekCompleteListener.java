package com.velrizo.epubreadera.reader;

import android.media.MediaPlayer;

/**
 * After a seek the button shows ic_media_pause, the image used after starting.
 */
final class ControlsSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final AudioPlayerView view;

    ControlsSeekCompleteListener(AudioPlayerView view)
    {
        this.view = view;
    }

    public final void onSeekComplete(MediaPlayer player)
    {
        this.view.playButton.setImageResource(android.R.drawable.ic_media_pause);
    }
}
