package com.velrizo.epubreadera.reader;

import android.view.View;

/**
 * A tap shows or hides the controls. Zeroing controlsVisibleTime restarts ProgressTimerTask's hide
 * countdown.
 */
final class ControlsResetListener implements View.OnClickListener {
    final VideoViewActivity activity;

    ControlsResetListener(VideoViewActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        VideoViewActivity.toggleControls(this.activity);
        this.activity.controlsVisibleTime = 0L;
    }
}
