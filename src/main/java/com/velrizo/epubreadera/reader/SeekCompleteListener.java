package com.velrizo.epubreadera.reader;

import android.media.MediaPlayer;

/**
 * After a seek the button shows 17301539, the same image used after starting playback.
 */
final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final VideoViewActivity activity;

    SeekCompleteListener(VideoViewActivity activity)
    {
        this.activity = activity;
    }

    public final void onSeekComplete(MediaPlayer player)
    {
        this.activity.playButton.setImageResource(17301539);
    }
}
