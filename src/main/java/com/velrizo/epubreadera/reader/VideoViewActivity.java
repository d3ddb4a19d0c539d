package com.velrizo.epubreadera.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.ReaderUtils;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Video View Activity
 * 
 */
public class VideoViewActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

	/**
	 * Video size reported by the player, rescaled in onPrepared to the size the surface is given.
	 */
	private int videoWidth;
	private int videoHeight;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	private String videoPath = "";
	SeekBar positionSlider;
	TextView timeLeftView;
	ZoomButton playButton;
	LinearLayout controlLayout;
	private final int hideDelay = 5000;
	private final int updateInterval = 1000;
	long controlsVisibleTime = 0;
	private Timer timer = new Timer();
	TimerTask progressTask = new ProgressTimerTask(this);

	public VideoViewActivity() {
		handler = new VideoHandler(this);
	}

	Handler handler;

	/**
	 * Hide the video controls
	 */
	final void hideControls() {
		// GONE rather than INVISIBLE, so the hidden controls give up their layout space.
		controlLayout.setVisibility(View.GONE);
	}

	/**
	 * Seeks to the given percentage of the video and resumes playback.
	 */
	static void seekToPercent(VideoViewActivity activity, int percent) {
		if (activity.mediaPlayer != null) {
			// Milliseconds from the start; for example 50 percent of a 180000 ms video is 90000.
			// Playback then resumes and the button shows the pause icon.
			int position = activity.mediaPlayer.getDuration() * percent / 100;
			activity.mediaPlayer.seekTo(position);
			activity.mediaPlayer.start();
			activity.playButton.setImageResource(android.R.drawable.ic_media_pause);
		}
	}

	/**
	 * Updates the position slider and the remaining time.
	 */
	static void updateProgress(VideoViewActivity activity) {
		if (activity.mediaPlayer != null) {
			long position = activity.mediaPlayer.getCurrentPosition();
			long duration = activity.mediaPlayer.getDuration();
			// For 45000 of 180000 ms this gives 25, and the label shows the remaining 135000 ms as
			// formatted by ReaderUtils, with a leading minus.
			int progress = (int) (100L * position / duration);
			activity.positionSlider.setProgress(progress);
			String timeText = "-" + ReaderUtils.formatDuration(Long.valueOf(duration - position));
			activity.timeLeftView.setText(timeText);
		}
	}

	/**
	 * Shows the video controls if hidden, hides them otherwise.
	 */
	static void toggleControls(VideoViewActivity activity) {
		if (activity.controlLayout.getVisibility() == View.VISIBLE) {
			activity.hideControls();
		} else {
			activity.controlLayout.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.media.MediaPlayer.OnBufferingUpdateListener#onBufferingUpdate
	 * (android.media.MediaPlayer, int)
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media
	 * .MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Playback has ended, so the button shows the play icon again.
		playButton.setImageResource(android.R.drawable.ic_media_play);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		setContentView(R.layout.main_reader_video_view);

		Intent intent = getIntent();
		if (intent != null) {
			videoPath = intent.getStringExtra("videoFilePath");
			videoPath = videoPath.replace("file://", "");
			try {
				videoPath = java.net.URLDecoder.decode(videoPath, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Full screen mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		controlLayout = (LinearLayout) findViewById(R.id.video_controler);
		positionSlider = (SeekBar) findViewById(R.id.position_slider);
		playButton = (ZoomButton) findViewById(R.id.play_controler);
		timeLeftView = (TextView) findViewById(R.id.time_left);

		/* Prepare the GUI */
		positionSlider.setMax(100);
		positionSlider.setOnSeekBarChangeListener(new VideoSeekListener(this));
		playButton.setOnClickListener(new PlayPauseListener(this));
		surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		if (surfaceView != null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		surfaceView.setOnClickListener(new ControlsResetListener(this));

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers were required for video on older Android versions; the setting is ignored
		// from API level 11 on.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The first tick runs at once, then one runs every updateInterval milliseconds on the
		// Timer's own thread until onDestroy cancels it.
		timer.schedule(progressTask, 0, updateInterval);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling first stops further ticks before the player is released.
		timer.cancel();

		// The catch keeps a player in an error state, where isPlaying or stop can throw
		// IllegalStateException, from breaking onDestroy.
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media
	 * .MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();

		// A zero width or height leaves the surface as it is and does not start playback.
		if (videoHeight != 0 && videoWidth != 0) {
			int surfaceHeight = surfaceView.getHeight();
			int surfaceWidth = surfaceView.getWidth();

			// Fits width first, then height. A 640x480 video on a 1280x720 surface first becomes
			// 1280x960, which is too tall, so it then becomes 960x720.
			if (videoWidth != surfaceWidth) {
				videoHeight = videoHeight * surfaceWidth / videoWidth;
				videoWidth = surfaceWidth;
			}
			if (videoHeight > surfaceHeight) {
				videoWidth = videoWidth * surfaceHeight / videoHeight;
				videoHeight = surfaceHeight;
			}

			// Sets both the buffer size and the view's layout params, so the frame and the view
			// match.
			surfaceHolder.setFixedSize(videoWidth, videoHeight);
			ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
			params.height = videoHeight;
			params.width = videoWidth;
			surfaceView.setLayoutParams(params);
			mediaPlayer.start();
			playButton.setImageResource(android.R.drawable.ic_media_pause);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
	 * , int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder
	 * )
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The player is built here rather than in onCreate because setDisplay needs the
			// holder's surface.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.setDisplay(surfaceHolder);
			// Synchronous prepare, so the player is ready when the call returns; the listeners are
			// attached after it.
			mediaPlayer.prepare();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
			Log.v("mplayer", ">>>play video");
		} catch (Exception e) {
			Log.e("mplayer", ">>>error", e);
			// Releases the unprepared player, so the controls and the timer see none.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
	 * )
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// surfaceCreated builds a new player when the surface returns, so this one is released.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
