/*
 * Handles video-screen messages on its thread. Code 513 refreshes progress through
 * VideoViewActivity.updateProgress, code 514 hides the controls, and any other code is ignored.
 */
package com.velrizo.epubreadera.reader;

import android.os.Handler;
import android.os.Message;

final class VideoHandler extends Handler {
    final VideoViewActivity activity;

    VideoHandler(VideoViewActivity activity)
    {
        this.activity = activity;
    }

    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            return;
        case 513:
            VideoViewActivity.updateProgress(this.activity);
            return;
        // Code 514 drops out of the switch to the hideControls call below.
        case 514:
        }
        this.activity.hideControls();
    }
}
