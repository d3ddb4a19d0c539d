/*
 * Handles messages for the AudioPlayerView on this handler's thread. Message code 513 calls
 * updateProgress on the view, and every other code does nothing.
 */
package com.velrizo.epubreadera.reader;

import android.os.Handler;
import android.os.Message;

final class ControlsHandler extends Handler {
    final AudioPlayerView view;

    ControlsHandler(AudioPlayerView view)
    {
        this.view = view;
    }

    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
            default:
                break;
        	case 513:
            {
            	this.view.updateProgress();
            	break;
            }
        }
    }
}
