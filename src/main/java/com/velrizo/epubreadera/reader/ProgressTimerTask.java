/*
 * Runs on the timer's thread and only posts messages to the activity's handler, which does the UI
 * work. Each run can ask for a progress refresh with code 513. It also counts how long the
 * controls have been visible and asks for a hide with code 514.
 */
package com.velrizo.epubreadera.reader;

import android.os.Message;
import android.view.View;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
    final VideoViewActivity activity;

    ProgressTimerTask(VideoViewActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        if (this.activity.mediaPlayer != null)
        {
            // No refresh is asked for while the player is paused or while the slider is pressed.
            if ((this.activity.mediaPlayer.isPlaying()) && (!this.activity.positionSlider.isPressed()))
            {
                Message progressMessage = new Message();
                progressMessage.what = 513;
                this.activity.handler.sendMessage(progressMessage);
            }
            // hide the controls once they have been visible for more than 5 seconds
            if (this.activity.controlLayout.getVisibility() == View.VISIBLE)
            {
            	// Adds 1000 per run. Starting from 0, the sixth run reaches 6000, the first count
            	// above 5000, so the hide is sent and the count starts over.
            	this.activity.controlsVisibleTime = (1000L + this.activity.controlsVisibleTime);
                if (this.activity.controlsVisibleTime > 5000L)
                {
                    Message hideMessage = new Message();
                    hideMessage.what = 514;
                    this.activity.handler.sendMessage(hideMessage);
                    this.activity.controlsVisibleTime = 0L;
                }
            }
        }
    }
}
