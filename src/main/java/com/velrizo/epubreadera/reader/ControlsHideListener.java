/*
 * On a click, stops the audio view's playback, makes the view invisible and clears its playing
 * flag, in that order.
 */
package com.velrizo.epubreadera.reader;

import android.view.View;

final class ControlsHideListener implements View.OnClickListener {
    final AudioPlayerView view;

    ControlsHideListener(AudioPlayerView view)
    {
        this.view = view;
    }

    public final void onClick(View clickedView)
    {
    	this.view.stopPlayback();
    	this.view.setVisibility(View.INVISIBLE);
    	this.view.playing = false;
    }
}
