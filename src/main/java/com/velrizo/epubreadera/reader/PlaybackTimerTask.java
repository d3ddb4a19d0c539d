/*
 * Runs on a Timer thread. While the player is playing and the seek bar is not pressed, it sends
 * message 513 to the owner's handler, which processes it on the handler's own thread.
 */
package com.velrizo.epubreadera.reader;

import android.os.Message;

import java.util.TimerTask;

final class PlaybackTimerTask extends TimerTask {
	final AudioPlayerView owner;
	
	PlaybackTimerTask(AudioPlayerView o) { owner = o; }
	
	@Override
	public final void run() {
		if (owner.player != null && owner.player.isPlaying() && !owner.seekBar.isPressed()) {
	        Message msg = new Message();
	        msg.what = 513;
	        owner.handler.sendMessage(msg);
		}
	}
}
