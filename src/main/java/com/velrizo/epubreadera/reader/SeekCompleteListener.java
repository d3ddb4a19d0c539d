package com.velrizo.epubreadera.reader;

import android.media.MediaPlayer;

/**
 * After a seek the button shows ic_media_pause, the same image used after starting playback.
 */
final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final VideoViewActivity activity;

    SeekCompleteListener(VideoViewActivity activity)
    {
        this.activity = activity;
    }

    public final void onSeekComplete(MediaPlayer player)
    {
        this.activity.playButton.setImageResource(android.R.drawable.ic_media_pause);
    }
}
