/*
 * Robolectric tests that open a reader on a one-chapter book, tap an image, audio or video element
 * in it, and then drive the image viewer, the inline audio player or the video screen that the tap
 * brings up. Each test reuses a ReaderActivityTest instance for setup and teardown. It gets a
 * media path beside the chapter from reader() and fakes the page script's answer to the tap with
 * tapElement. It then sends synthetic touches, surface callbacks and looper time. Media info or an
 * exception is registered with ShadowMediaPlayer for a path before the player opens that source.
 * The timer helpers compare live timer threads before and after a screen closes, to check that it
 * ends the threads it started.
 */
package com.velrizo.epubreadera.reader;

import static com.velrizo.epubreadera.reader.MarksTest.tapOn;
import static com.velrizo.epubreadera.reader.ReaderActivityTest.importBook;
import static com.velrizo.epubreadera.reader.ReaderActivityTest.layout;
import static com.velrizo.epubreadera.reader.ReaderActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Images, audio and video in the text (issue 8); the media player is Robolectric's shadow. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
	/**
	 * The class holds a plain ReaderActivityTest instance instead of extending it, and passes
	 * setup and teardown to it; its open() supplies the reader.
	 */
	private final ReaderActivityTest host = new ReaderActivityTest();

	@Before
	public void setUp() {
		host.setUp();
	}

	@After
	public void tearDown() {
		host.tearDown();
	}

	/** A reader on a one-page chapter, and the path of a file beside the chapter. */
	private ReaderActivity reader(String[] path, String fileName) throws Exception {
		// The caller's one-element array receives the file path, so the method can return both the
		// reader and the path; the book is laid out as a single page.
		ReaderActivity reader = host.open(importBook("One."));
		layout(reader, 1);
		// The file sits in the chapter's own directory, so a file URL to it resolves beside the
		// chapter; names such as "a picture.png" contain spaces on purpose.
		path[0] = new File(((TocEntry) reader.chapters.get(0)).filePath).getParent() + "/" + fileName;
		return reader;
	}

	/** What the page script answers for a tap on the element: type and its URL as the page gives it. */
	private static void tapElement(ReaderActivity reader, String type, String path) throws Exception {
		// A URI built from only a path percent-encodes characters such as spaces, so "a
		// picture.png" appears as "a%20picture.png" in getRawPath; the answer joins type, file URL
		// and the point 50,50 with ";;;;;".
		tapOn(reader, 50, 50, type + ";;;;;file://" + new URI(null, null, path, null).getRawPath() + ";;;;;50;;;;;50");
	}

	/**
	 * The xy arguments come in x,y pairs, one per pointer, and pointer ids follow their order, so
	 * the second pair is pointer 1. This matches the pointer index shifted into
	 * ACTION_POINTER_DOWN and ACTION_POINTER_UP in the tests.
	 */
	private static MotionEvent event(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; the arguments after the coordinates give
		// metaState 0, buttonState 0, precision 1 by 1, deviceId 0, edgeFlags 0, source 0 and
		// flags 0.
		return MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A touch on the seek bar at the fraction of its track; the player completes the seek. */
	private static void seek(SeekBar bar, float fraction) {
		// x is the left padding plus the usable track width times the fraction; for example,
		// padding 10 on each side, width 220 and fraction 0.5 give 10 + 200 × 0.5 = 110.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
		// Idling the main looper runs the posted work from the touch, so the seek has completed
		// before the caller reads the player position.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The video screen the reader starts for a tap on the video. */
	private ActivityController<VideoViewActivity> video(ReaderActivity reader, String path) throws Exception {
		tapElement(reader, "video", path);
		// The tap makes the reader start the video screen; its next started intent is built with
		// setup, which takes the activity through create, start and resume.
		ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, shadowOf(reader).getNextStartedActivity()).setup();
		TestSupport.noCrashExit();
		return controller;
	}

	/** What the system tells the video screen when its surface is made or goes. */
	private static void surface(VideoViewActivity video, boolean made) {
		// Robolectric makes no real surface, so the test calls every callback that the activity
		// registered on the fake holder.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf((SurfaceView) video.findViewById(R.id.video_surface))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (made) callback.surfaceCreated(holder); else callback.surfaceDestroyed(holder);
		}
	}

	/** Live timer threads; a test asserts that those it made end. */
	private static Set<Thread> timers() {
		// The keys of getAllStackTraces are the live threads; java.util.Timer names its threads
		// "Timer-" plus a number by default, so the name picks them out.
		Set<Thread> timers = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-") && thread.isAlive()) timers.add(thread);
		}
		return timers;
	}

	private static void assertTimersEnd(Set<Thread> before) throws InterruptedException {
		for (Thread thread : timers()) {
			// Only threads missing from the earlier snapshot are checked. Each gets up to two
			// seconds to finish, so a timer that was cancelled but is still winding down still
			// passes.
			if (!before.contains(thread)) {
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
		}
	}

	/** The image viewer opened by a tap on a picture of the given size in the text. */
	private ImageViewerActivity viewer(int width, int height) throws Exception {
		String[] path = new String[1];
		ReaderActivity reader = reader(path, "a picture.png");
		// A blank PNG of the requested size is written beside the chapter, so the viewer decodes a
		// real bitmap with known dimensions.
		try (FileOutputStream out = new FileOutputStream(path[0])) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tapElement(reader, "img", path[0]);
		Intent intent = shadowOf(reader).getNextStartedActivity();
		// This fails if the image tap started anything but the image viewer.
		assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());

		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		TestSupport.noCrashExit();
		settle();
		return viewer;
	}

	@Test
	public void anImageOpensTheViewerWhereOneFingerPansAndTwoFingersZoom() throws Exception {
		ImageViewerActivity viewer = viewer(200, 100);
		// The bitmap keeps its full 200-pixel width, so the viewer does not scale the decoded
		// image down.
		assertEquals(200, ((BitmapDrawable) viewer.imageView.getDrawable()).getBitmap().getWidth());
		View container = viewer.findViewById(R.id.imageContainer);
		int left = viewer.imageView.getLeft();
		int width = viewer.imageView.getWidth();
		int y = viewer.imageView.getTop() + 50;
		container.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, y));
		container.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 120, y + 10));
		container.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 140, y + 20));
		// After two moves of 20 pixels each, the image has moved only 20, so the first move does
		// not pan. Lifting the finger then returns the image to its starting left edge.
		assertEquals(left + 20, viewer.imageView.getLeft());
		container.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 140, y + 20));
		assertEquals(left, viewer.imageView.getLeft());

		container.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, y));
		// The second finger goes down 40 pixels from the first. The moves spread them to 80 and
		// then 120 apart, so the image grows, and it keeps the larger width after both fingers
		// lift.
		container.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, y, 140, y));
		container.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 80, y, 160, y));
		container.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60, y, 180, y));
		int zoomed = viewer.imageView.getWidth();
		assertTrue(zoomed > width);
		container.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, y, 180, y));
		container.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 60, y));
		assertTrue(viewer.imageView.getWidth() > width);
	}

	@Test
	public void anImagePinchedSmallGrowsBackToHalfItsWidthWhenTheFingersLift() throws Exception {
		ImageViewerActivity viewer = viewer(100, 200);
		View container = viewer.findViewById(R.id.imageContainer);
		int width = viewer.imageView.getWidth();
		float x = viewer.imageView.getLeft() + width / 2f;
		float y = viewer.imageView.getTop() + viewer.imageView.getHeight() / 2f;
		container.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y - 90));
		container.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 90, x, y + 90));
		// The fingers start 180 pixels apart and close in steps of 6 down to 12 apart, which
		// shrinks the image well below half its width before release.
		for (int d = 87; d >= 6; d -= 3) container.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y - d, x, y + d));
		assertTrue(viewer.imageView.getWidth() < width / 2);
		container.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y - 6, x, y + 6));
		container.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y - 6));
		// On release the width snaps back to at least half of the starting width instead of
		// staying at the pinched size.
		assertTrue(viewer.imageView.getWidth() >= width / 2);
	}

	@Test
	public void audioPlaysInTheInlinePlayerThatPausesSeeksAndCloses() throws Exception {
		String[] path = new String[1];
		ReaderActivity reader = reader(path, "a song.mp3");
		// The media info gives a 60000 ms track that prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path[0]), new ShadowMediaPlayer.MediaInfo(60000, 0));
		tapElement(reader, "audio", path[0]);
		AudioPlayerView audio = reader.audioPlayerView;
		assertEquals(View.VISIBLE, audio.getVisibility());
		assertTrue(audio.player.isPlaying());

		audio.playButton.performClick();
		assertFalse(audio.player.isPlaying());
		audio.playButton.performClick();
		assertTrue(audio.player.isPlaying());
		settle();
		seek(audio.seekBar, 0.5f);
		// Half of the 60000 ms track is 30000 ms, and seeking does not pause playback.
		assertEquals(30000, audio.player.getCurrentPosition());
		assertTrue(audio.player.isPlaying());

		audio.findViewById(R.id.btnClose).performClick();
		assertEquals(View.INVISIBLE, audio.getVisibility());
		// Closing makes the view invisible rather than gone, and drops its player reference.
		assertNull(audio.player);
	}

	@Test
	public void aVideoOpensThePlayerThatPlaysPausesSeeksAndHidesItsControls() throws Exception {
		String[] path = new String[1];
		ReaderActivity reader = reader(path, "a clip.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path[0]), new ShadowMediaPlayer.MediaInfo(90000, 0));
		// A real file reports its frame size; the shadow player has no setter for it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			try {
				// The names must match private fields of ShadowMediaPlayer; if a field is missing,
				// getDeclaredField throws, and the listener turns that into an AssertionError.
				for (String name : new String[] {"videoWidth", "videoHeight"}) {
					Field field = ShadowMediaPlayer.class.getDeclaredField(name);
					field.setAccessible(true);
					field.setInt(shadow, name.equals("videoWidth") ? 320 : 240);
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		tapElement(reader, "video", path[0]);
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
		TestSupport.noCrashExit();
		VideoViewActivity video = controller.get();
		try {
			settle();
			SurfaceView surface = (SurfaceView) video.findViewById(R.id.video_surface);
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
			// Playback starts only after the surface is created, so the callbacks must run before
			// the isPlaying check.
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
			settle();
			assertTrue(video.mediaPlayer.isPlaying());

			video.playButton.performClick();
			assertFalse(video.mediaPlayer.isPlaying());
			video.playButton.performClick();
			assertTrue(video.mediaPlayer.isPlaying());
			seek(video.positionSlider, 0.25f);
			// A quarter of the 90000 ms clip is 22500 ms.
			assertEquals(22500, video.mediaPlayer.getCurrentPosition());

			// The controls hide once shown for more than five ticks of the progress timer.
			for (int i = 0; i < 6; i++) video.progressTask.run();
			settle();
			assertEquals(View.GONE, video.controlLayout.getVisibility());
			// A tap on the video surface brings the hidden controls back.
			surface.performClick();
			assertEquals(View.VISIBLE, video.controlLayout.getVisibility());

			assertEquals(android.R.drawable.ic_media_pause, shadowOf(video.playButton.getDrawable()).getCreatedFromResId());
			// From 22500 ms, the clip has 67500 ms left, so 70 seconds of looper time carries it
			// past its end. The player then stops and the button goes back to the play icon.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
			assertFalse(video.mediaPlayer.isPlaying());
			assertEquals(android.R.drawable.ic_media_play, shadowOf(video.playButton.getDrawable()).getCreatedFromResId());
		} finally {
			// Teardown runs in finally, so the activity's timer and player are closed even when an
			// assertion fails.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aTrackThatCannotBeOpenedLeavesNoPlayerForTheSlider() throws Exception {
		String[] path = new String[1];
		ReaderActivity reader = reader(path, "a song.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path[0]), new ShadowMediaPlayer.MediaInfo(60000, 0));
		tapElement(reader, "audio", path[0]);
		// The replacement gives a second path, "a lost song.mp3", beside the first; opening it
		// throws the registered IOException while the first track is loaded.
		String missing = path[0].replace("song", "lost song");
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
		tapElement(reader, "audio", missing);
		AudioPlayerView audio = reader.audioPlayerView;
		settle();
		seek(audio.seekBar, 0.5f);
		// The failed open leaves no player at all, and the seek must not bring one back.
		assertNull(audio.player);
	}

	@Test
	public void closingTheReaderEndsTheAudioPlayersTimer() throws Exception {
		// The snapshot is taken before the reader opens, so the audio player's timer thread counts
		// as new.
		Set<Thread> before = timers();
		reader(new String[1], "a song.mp3");
		host.tearDown();
		assertTimersEnd(before);
	}

	@Test
	public void closingTheVideoEndsItsTimer() throws Exception {
		String[] path = new String[1];
		ReaderActivity reader = reader(path, "a clip.mp4");
		// This snapshot is taken after the reader has opened, so only threads started by the video
		// screen are checked.
		Set<Thread> before = timers();
		video(reader, path[0]).pause().stop().destroy();
		assertTimersEnd(before);
	}

	@Test
	public void theVideosPlayerIsReleasedWhenItsSurfaceGoesAndMadeAgainWhenItComesBack() throws Exception {
		String[] path = new String[1];
		ReaderActivity reader = reader(path, "a clip.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path[0]), new ShadowMediaPlayer.MediaInfo(90000, 0));
		ActivityController<VideoViewActivity> controller = video(reader, path[0]);
		try {
			surface(controller.get(), true);
			android.media.MediaPlayer first = controller.get().mediaPlayer;
			surface(controller.get(), false);
			surface(controller.get(), true);
			// Destroying the surface releases the first player, which leaves it in END. The new
			// surface gets a fresh player that reaches PREPARED.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
			assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(controller.get().mediaPlayer).getState());
		} finally {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aVideoThatCannotBeOpenedLeavesNoPlayerForTheSlider() throws Exception {
		String[] path = new String[1];
		ReaderActivity reader = reader(path, "a clip.mp4");
		// With an exception registered for the clip's path, the screen's player cannot open it.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path[0]), new IOException("no such file"));
		ActivityController<VideoViewActivity> controller = video(reader, path[0]);
		try {
			surface(controller.get(), true);
			settle();
			seek(controller.get().positionSlider, 0.5f);
			assertNull(controller.get().mediaPlayer);
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
