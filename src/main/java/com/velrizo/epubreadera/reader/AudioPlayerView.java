/*
 * Plays one audio file at a time inside an inflated control strip with a position slider, play
 * button, remaining-time label and close button. play stops any earlier player, turns a file URL
 * into a plain path, prepares a MediaPlayer synchronously and starts it; stopPlayback releases it
 * and sets player back to null. A Timer runs progressTask every updateInterval milliseconds, and
 * updateProgress, seekToPercent and pause skip their work while player is null.
 */
package com.velrizo.epubreadera.reader;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.ReaderUtils;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Audio Player View
 * 
 */
final class AudioPlayerView extends LinearLayout {
	/**
	 * Null whenever nothing is loaded; play creates it, and stopPlayback releases and clears it.
	 */
	MediaPlayer player = null;
	public boolean playing = false;
	Timer timer = new Timer();
	private final int updateInterval = 1000;
	TimerTask progressTask = new PlaybackTimerTask(this);
	SeekBar seekBar;
	ZoomButton playButton;
	private ZoomButton closeButton;
	private TextView timeLeftView;

	public AudioPlayerView(Context paramContext) {
		super(paramContext);

		handler = new ControlsHandler(this);

		LayoutInflater inflater = LayoutInflater.from(paramContext);
		View mView = inflater.inflate(
				R.layout.main_reader_audio_player, null);
		// Inflating with a null root leaves the view without layout params from its XML, so full
		// width and wrapped height are set here instead.
		mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		addView(mView);
		seekBar = ((SeekBar) mView.findViewById(R.id.position_slider));
		playButton = ((ZoomButton) mView
				.findViewById(R.id.btnPlayController));
		timeLeftView = ((TextView) mView.findViewById(R.id.time_left));
		closeButton = ((ZoomButton) mView.findViewById(R.id.btnClose));
		// A range of 0 to 100 makes slider progress a percentage of the track, the same scale
		// updateProgress writes and seekToPercent reads.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new ControlsSeekListener(this));
		playButton.setOnClickListener(new ControlsPlayListener(this));
		closeButton.setOnClickListener(new ControlsHideListener(this));
		// Ticks every second until the reader's onDestroy cancels it; updateProgress does nothing
		// while player is null.
		timer.schedule(progressTask, 0, updateInterval);
	}

	Handler handler;

	/**
	 * Seeks to the given percentage of the track and resumes playback.
	 */
	static void seekToPercent(AudioPlayerView view, int percent) {
		if (view.player != null) {
			// Milliseconds from the start; for example a 200000 ms track at 50 percent seeks to
			// 100000 ms.
			int position = view.player.getDuration() * percent / 100;
			view.player.seekTo(position);
			view.player.start();
		}
	}

	final void updateProgress() {
		if (player != null) {
			long position = player.getCurrentPosition();
			long duration = player.getDuration();
			// Percent played; for example 30000 of 120000 ms gives 25, and the label then shows
			// the remaining 90000 ms as formatted by ReaderUtils, with a leading minus.
			int progress = (int) (100 * position / duration);
			seekBar.setProgress(progress);
			String timeText = ReaderUtils.formatDuration(Long
					.valueOf(duration - position));
			timeLeftView.setText("-" + timeText);
		}
	}

	/**
	 * Stops and releases the current player.
	 */
	public final void stopPlayback() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		playing = false;
	}

	/**
	 * Plays the audio file at the given path.
	 * 
	 * @param filePath
	 */
	public final void play(String filePath) {
		// Releasing the previous player first keeps at most one MediaPlayer alive.
		stopPlayback();

		filePath = filePath.replace("file://", "");
		try {
			filePath = java.net.URLDecoder.decode(filePath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		playing = true;
		try {
			player = new MediaPlayer();
			player.setDataSource(filePath);
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the unprepared player, so the controls and the timer see none.
			stopPlayback();
			return;
		}
		player.setOnCompletionListener(new ControlsCompletionListener(this));
		player.setOnSeekCompleteListener(new ControlsSeekCompleteListener(
				this));
		if (player != null && !player.isPlaying()) {
			try {
				// A failure to start is swallowed, and the button keeps its current icon.
				player.start();
				playButton
						.setImageResource(android.R.drawable.ic_media_pause);
			} catch (Exception e) {
			}
		}

		this.setVisibility(View.VISIBLE);
		// Fills the slider and label now instead of waiting for the next timer tick.
		updateProgress();
	}

	public final void pause() {
		if (player != null) {
			if (player.isPlaying()) {
				try {
					player.pause();
					playButton
							.setImageResource(android.R.drawable.ic_media_play);
				} catch (Exception e) {
				}
			}
		}
	}
}
