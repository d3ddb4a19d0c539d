/*
 * Tests the EPUB reader activity under Robolectric: each test imports a generated book, starts the
 * reader for its id, and then acts on it with taps, swipes, keys, menu buttons and popups. The
 * page script does not run here, so helpers answer its calls by invoking the JavaScript interfaces
 * registered on the WebView; layout must run after every chapter load, since the page count comes
 * from the content width it reports. Prefs set before a reader opens are read when it starts, and
 * prefs set later are read when they are next used. Every reader started through start is tracked
 * in a shared list and closed after the test.
 */
package com.velrizo.epubreadera.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.TestSupport;
import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.widgets.BatteryView;
import com.velrizo.epubreadera.widgets.ListPopover;
import com.velrizo.epubreadera.widgets.TextSettingPopover;
import com.velrizo.epubreadera.widgets.ThemePopover;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The reader (issue 7): opening, paging, the saved place, header/footer and the menu's popups. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderActivityTest.DeviceAssetListing.class)
public class ReaderActivityTest {
	/**
	 * Robolectric lists a file of an asset subfolder as "sub/file" where a device lists the folder
	 * "sub" (themes/ holds one folder per theme): list as the device does.
	 */
	@Implements(value = AssetManager.class, minSdk = 34)
	public static class DeviceAssetListing extends ShadowArscAssetManager14 {
		/**
		 * Keeps only the first path segment of each listed name, and the LinkedHashSet drops
		 * repeats while keeping first-seen order, so "t/info.ini" and "t/bg.png" list as one entry
		 * "t".
		 */
		@Implementation
		protected static String[] nativeList(long ptr, String path) throws IOException {
			Set<String> names = new LinkedHashSet<>();
			// split("/")[0] returns the whole name when it has no slash, so plain files in the
			// folder are listed unchanged.
			for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) names.add(name.split("/")[0]);
			return names.toArray(new String[0]);
		}
	}

	/**
	 * Fixed id passed to EpubParser, so every imported book in these tests gets this id and a
	 * second import would reuse it.
	 */
	private static final String BOOK = "book1";

	/**
	 * Holds every controller built by start; tearDown walks this list, so a reader opened any
	 * other way is never closed here.
	 */
	private final List<ActivityController<ReaderActivity>> started = new ArrayList<>();

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	/** Readers left open are closed, so that their clock timers stop. */
	@After
	public void tearDown() {
		for (ActivityController<ReaderActivity> controller : started) {
			// Tests that already destroyed their reader themselves, such as the saved-place test,
			// are skipped here.
			if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
		}
	}

	/** Imports an EPUB as the library's import does (EpubParser) and returns its book id. */
	static String importBook(String... chapters) throws Exception {
		Robolectric.buildActivity(MainViewController.class).setup();
		TestSupport.noCrashExit();
		// Each chapter string becomes one chapter of the generated EPUB, in the order given, under
		// the title "Book" and author "Ann".
		File epub = TestSupport.makeEpub(new File(Environment.getExternalStorageDirectory(), "Download/book.epub"), "Book", "Ann", chapters);
		// The progress callback is ignored; the test fails at once if parsing reports false.
		assertTrue(new EpubParser(BOOK, epub.getPath(), false).parse(values -> {}));
		return BOOK;
	}

	/**
	 * Builds the reader with the book id as the "bookId" intent extra and runs it through setup,
	 * so onCreate, onStart and onResume have run before it returns.
	 */
	ActivityController<ReaderActivity> start(String bookId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class).putExtra("bookId", bookId);
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		TestSupport.noCrashExit();
		started.add(controller);
		// Lets the work the reader posted during startup, including the first chapter load, run
		// before the caller inspects the WebView.
		settle();
		return controller;
	}

	ReaderActivity open(String bookId) {
		return start(bookId).get();
	}

	/** Runs what is posted, frames (layout) included. */
	static void settle() {
		// Advancing the main looper clock 200 ms runs posted and delayed tasks due in that window,
		// the clock timers included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static String page(ReaderActivity reader) {
		// Only the last loadDataWithBaseURL call is seen, so after a chapter change this is the
		// HTML of the newly loaded chapter.
		return shadowOf(reader.webView).getLastLoadDataWithBaseURL().data;
	}

	/** What the page does once loaded: the load ends and the script reports the chapter's width. */
	static void layout(ReaderActivity reader, float pages) {
		// Reports a content width of pages × columnWidthPx, truncated to int; with a 290 px column
		// and 2 pages the reader is told 580 and so counts 2 pages in the chapter.
		shadowOf(reader.webView).getWebViewClient().onPageFinished(reader.webView, "");
		((JsBridge) shadowOf(reader.webView).getJavascriptInterface("HTMLOUT"))
				.getContentWidth(String.valueOf((int) (pages * reader.columnWidthPx)));
		settle();
	}

	static void touch(ReaderActivity reader, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event with down time and event time both set to now; the reader sees
		// only the action and the coordinates.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		reader.webView.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Builds a two-finger event with pointer ids 0 and 1; callers put the pointer index into the
	 * action bits for POINTER_DOWN and POINTER_UP, so the second finger (index 1) is the one going
	 * down or up.
	 */
	private static void touch2(ReaderActivity reader, int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[][] points = {{x0, y0}, {x1, y1}};
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		// One pointer-coordinate sample per finger, no history, with meta state, button state,
		// edge flags and flags all 0 and precision 1 in both axes.
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		reader.webView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap on the page where the page has no link (its GetLinkAtPoint answers ""). */
	static void tap(ReaderActivity reader, float x, float y) {
		touch(reader, MotionEvent.ACTION_DOWN, x, y);
		touch(reader, MotionEvent.ACTION_UP, x, y);
		// Checks the tap made the reader ask the page for a link at the integer tap point before
		// the answer is given; a tap zone acts only once that answer arrives.
		assertTrue(shadowOf(reader.webView).getLastLoadedUrl().contains("GetLinkAtPoint(" + (int) x + "," + (int) y + ")"));
		((com.velrizo.epubreadera.classes.JsBridge) shadowOf(reader.webView).getJavascriptInterface("MyHTMLOUT")).GetLink("");
		settle();
	}

	/** A horizontal swipe, the screen drawing a frame after each move as it would. */
	private static void swipe(ReaderActivity reader, float fromX, float toX) {
		// The swipe runs at y = 200 through its midpoint, with one frame drawn after each move so
		// the page-curl view can draw in between.
		touch(reader, MotionEvent.ACTION_DOWN, fromX, 200);
		touch(reader, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200);
		frames(reader, 1);
		touch(reader, MotionEvent.ACTION_MOVE, toX, 200);
		frames(reader, 1);
		// No frame is drawn after the up event; callers draw frames themselves to let the curl
		// animation finish.
		touch(reader, MotionEvent.ACTION_UP, toX, 200);
	}

	/** The screen drawing frames 50 ms apart (Robolectric draws nothing by itself). */
	static void frames(ReaderActivity reader, int count) {
		View decor = reader.getWindow().getDecorView();
		// The bitmap matches the decor view's size, so it must already be laid out; a zero width
		// or height makes createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Each pass advances the clock 50 ms before drawing, so 40 frames cover 2 s of
			// animation time.
			decor.draw(canvas);
		}
	}

	static float right(ReaderActivity reader) {
		// 10 px in from the right edge, inside the right tap column.
		return reader.webView.viewWidth - 10;
	}

	private static float middle(ReaderActivity reader) {
		// Centre of the view; openMenu taps here at y = 100, in the top row.
		return reader.webView.viewWidth / 2;
	}

	static void openMenu(ReaderActivity reader) {
		// Needs a finished layout, since the tap goes through the link query in tap and then the
		// menu zone.
		tap(reader, middle(reader), 100);
		assertTrue(reader.isMenuVisible);
	}

	private static <T> T popover(ReaderActivity reader, Class<T> type) {
		// Popups are added as direct children of mainLayout, so only that level is searched and
		// the first child of the type wins.
		for (int i = 0; i < reader.mainLayout.getChildCount(); i++) {
			if (type.isInstance(reader.mainLayout.getChildAt(i))) return type.cast(reader.mainLayout.getChildAt(i));
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	static String text(ReaderActivity reader, int id) {
		return ((TextView) reader.findViewById(id)).getText().toString();
	}

	@Test
	public void opensAtTheSavedPlaceWithTheChapterAndTheCssOfThePrefs() throws Exception {
		String id = importBook("First chapter text.", "Second chapter text.");
		// Saves chapter 1, page 1 with chapter and total percents of 0.75 and 0.5, so the reader
		// should open the second chapter on its second page.
		BookDatabase.getInstance().saveReadingProgress(id, 1, 1, 0.75f, 0.5f, "Chapter 2", 0);
		ReaderUtils.setPrefInt("epubReaderAppearanceTextSize", 40);
		ReaderUtils.setPrefInt("epubReaderLayoutLineSpacing", 150);
		ReaderUtils.setPrefString("epubReaderLayoutTextAlign", "left");
		ReaderUtils.setPrefString("epubReaderAppearanceTextColor", "#112233");
		ReaderUtils.setPrefInt("epubReaderLayoutMargings", 20);
		ReaderUtils.setPrefBool("epubReaderCommonDisableAutoRotation", false);
		ReaderUtils.setPrefBool("epubReaderCommonShowStatusBar", true);
		ReaderActivity reader = open(id);

		String html = page(reader);
		assertTrue(html.contains("<p>Second chapter text.</p>"));
		assertTrue(shadowOf(reader.webView).getLastLoadDataWithBaseURL().baseUrl.endsWith("/" + id + "/OEBPS/c1.xhtml"));
		// 280 px columns here, 10 px less than the 290 px of the other tests, which follows from
		// setting the margins pref to 20 just above.
		assertTrue(html.contains("-webkit-column-width: 280px"));
		assertTrue(html.contains("line-height:150%"));
		assertTrue(html.contains("text-align: left"));
		assertTrue(html.contains("color:#112233"));
		assertTrue(html.contains("function GetLinkAtPoint("));
		// The style block must sit inside the head, ahead of "</head>".
		assertTrue(html.indexOf("<style") < html.indexOf("</head>"));
		assertEquals(40, reader.webView.getSettings().getDefaultFontSize());
		int flags = reader.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, reader.getRequestedOrientation());
		assertEquals(id, ReaderUtils.getPrefString("", ""));

		// With 3 pages the saved 0.75 falls on page index 1, so the view scrolls one column, 280
		// px, and the footer shows "2/3".
		layout(reader, 3);
		assertEquals(1, reader.pageIndex);
		assertEquals(280, reader.webView.getScrollX());
		assertEquals(View.VISIBLE, reader.webView.getVisibility());
		assertEquals("2/3", text(reader, R.id.pageNumberView));
	}

	@Test
	public void tapsOnTheSideZonesTurnPagesAndCrossChapterEnds() throws Exception {
		ReaderActivity reader = open(importBook("One.", "Two."));
		layout(reader, 2);
		// Tapping the left zone on the first page of the first chapter has nowhere to go and
		// leaves chapter 0 page 0 unchanged.
		tap(reader, 10, 100);
		assertEquals(0, reader.chapterIndex);
		assertEquals(0, reader.pageIndex);

		tap(reader, right(reader), 100);
		assertEquals(1, reader.pageIndex);
		// One 290 px column scrolled for page index 1.
		assertEquals(290, reader.webView.getScrollX());
		// A right tap on the last page loads the next chapter, which opens on page 0 after its
		// layout.
		tap(reader, right(reader), 100);
		assertEquals(1, reader.chapterIndex);
		assertTrue(page(reader).contains("<p>Two.</p>"));
		layout(reader, 2);
		assertEquals(0, reader.pageIndex);

		// Going back across a chapter start opens the previous chapter at its last page, index 1
		// of 2.
		tap(reader, 10, 100);
		assertEquals(0, reader.chapterIndex);
		assertTrue(page(reader).contains("<p>One.</p>"));
		layout(reader, 2);
		assertEquals(1, reader.pageIndex);
	}

	@Test
	public void theTapZonesFollowTheTouchSettingsRowByRow() throws Exception {
		// Tap zones are read per row of the right column; the prefs take effect when the reader
		// opens.
		ReaderUtils.setPrefInt("epubReaderCommonTouchActionZone2", 3);
		ReaderUtils.setPrefInt("epubReaderCommonTouchActionZone5", 0);
		ReaderActivity reader = open(importBook("One."));
		layout(reader, 3);
		// The view height is split into three rows, and the taps go to the centre of each: 0.5,
		// 1.5 and 2.5 row heights.
		float rowHeight = reader.webView.viewHeight / 3f;
		// With these prefs the middle right zone does nothing, neither turning the page nor
		// opening the menu.
		tap(reader, right(reader), rowHeight * 1.5f);
		assertEquals(0, reader.pageIndex);
		assertFalse(reader.isMenuVisible);
		tap(reader, right(reader), rowHeight * 2.5f);
		assertEquals(1, reader.pageIndex);
		// The top right zone keeps its menu action, while the bottom right zone still turns the
		// page.
		tap(reader, right(reader), rowHeight * 0.5f);
		assertTrue(reader.isMenuVisible);
	}

	@Test
	public void swipesTurnPagesWithOrWithoutTheCurlAndVolumeKeysWhenOn() throws Exception {
		ReaderActivity reader = open(importBook("One.", "Two."));
		layout(reader, 3);
		swipe(reader, 250, 100);
		// A swipe with animation on shows the page-flip view, and the page index changes only when
		// the animation ends.
		assertEquals(View.VISIBLE, reader.pageFlipView.getVisibility());
		frames(reader, 40);
		assertEquals(1, reader.pageIndex);
		assertEquals(View.GONE, reader.pageFlipView.getVisibility());

		// This pref is read at the next swipe, so the page turns at once with no frames drawn.
		ReaderUtils.setPrefBool("epubReaderCommonPagingAnimate", false);
		swipe(reader, 100, 250);
		assertEquals(0, reader.pageIndex);

		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Volume keys do nothing while their pref is off.
		assertEquals(0, reader.pageIndex);
		ReaderUtils.setPrefBool("epubReaderControllFlipWithVolumeKey", true);
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Two volume-down presses move forward two pages, 0 to 2; volume-up goes back one.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(2, reader.pageIndex);
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, reader.pageIndex);
	}

	@Test
	public void thePlaceIsSavedAsTheReaderMovesAndOnLeavingAndANewReaderOpensThere() throws Exception {
		String id = importBook("Alpha.", "Bravo.", "Charl.");
		BookDatabase db = BookDatabase.getInstance();
		ActivityController<ReaderActivity> controller = start(id);
		ReaderActivity reader = controller.get();
		layout(reader, 3);
		// Every page turn saves the place; after two turns the page is index 2 of 3, so
		// chapterPercent is (2 + 0.5) / 3.
		tap(reader, right(reader), 100);
		tap(reader, right(reader), 100);
		PageEntry saved = db.getFirstBookmark(id);
		assertEquals(0, saved.chapterIndex);
		assertEquals(2, saved.chapterPageIndex);
		assertEquals(2.5f / 3, saved.chapterPercent, 0.001f);

		// The third turn crosses into chapter 1, whose layout reports 2 pages.
		tap(reader, right(reader), 100);
		layout(reader, 2);
		tap(reader, right(reader), 100);
		// Leaving the reader saves the place again, at chapter 1, page 1 of 2: chapterPercent (1 +
		// 0.5) / 2 = 0.75 and totalPercent (1 + 0.75) / 3 chapters.
		controller.pause().stop().destroy();
		saved = db.getFirstBookmark(id);
		assertEquals(1, saved.chapterIndex);
		assertEquals(1, saved.chapterPageIndex);
		assertEquals(0.75f, saved.chapterPercent, 0.001f);
		assertEquals(1.75f / 3, saved.totalPercent, 0.001f);

		// A new reader opens at the saved place: chapter 1, page index 1 once its layout has run.
		ReaderActivity again = open(id);
		assertTrue(page(again).contains("<p>Bravo.</p>"));
		layout(again, 2);
		assertEquals(1, again.pageIndex);
		assertEquals("Chapter 2", text(again, R.id.headerView));
	}

	@Test
	public void headerAndFooterShowTitlePageClockAndBatteryAsThePrefsSay() throws Exception {
		// The sticky broadcast is in place before the reader opens, so it is delivered when the
		// reader registers for it; level 30 of scale 50 gives 60.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 50));
		String id = importBook("Alpha.", "Bravo.");
		ReaderActivity reader = open(id);
		layout(reader, 4);
		// The clock text is filled in by a timer, so the test waits until it reads as HH:MM.
		TestSupport.waitFor(() -> text(reader, R.id.timeView).matches("\\d\\d:\\d\\d"));
		// batteryLevel is private to BatteryView and is read by reflection.
		Field level = BatteryView.class.getDeclaredField("batteryLevel");
		level.setAccessible(true);
		assertEquals(60, level.getInt(reader.findViewById(R.id.batteryView)));
		assertEquals("Chapter 1", text(reader, R.id.headerView));
		assertEquals("1/4", text(reader, R.id.pageNumberView));
		// On page 0 of 4 the chapter percent is 0.5 / 4 = 0.125, and over 2 chapters the total is
		// 0.0625, shown as "6.3%".
		assertEquals("6.3%", text(reader, R.id.percentView));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.headerView).getVisibility());

		ReaderUtils.setPrefBool("epubReaderAppearanceShowHeader", false);
		ReaderUtils.setPrefBool("epubReaderAppearanceShowFooter", false);
		// A second reader reads the changed prefs; hidden header and footer are INVISIBLE rather
		// than GONE.
		ReaderActivity plain = open(id);
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.headerView).getVisibility());
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.footerLayout).getVisibility());
	}

	@Test
	public void aLowBatteryDrawsItsFillFromTheLeftInsideTheBody() throws Exception {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
		ReaderActivity reader = open(importBook("One."));
		layout(reader, 1);
		// The canvas has no bitmap; the shadow records the rects drawn, and the last one is the
		// fill.
		Canvas canvas = new Canvas();
		reader.findViewById(R.id.batteryView).draw(canvas);
		ShadowCanvas.RectPaintHistoryEvent fill = shadowOf(canvas).getLastDrawnRect();
		// At 10% the fill must still have a positive width, its right edge past its left.
		assertTrue(fill.right > fill.left);
	}

	@Test
	public void aTapOnTheMenuZoneShowsTheBarsAndTheNextTapHidesThem() throws Exception {
		ReaderActivity reader = open(importBook("One."));
		layout(reader, 3);
		openMenu(reader);
		assertEquals(View.VISIBLE, reader.menuLayout.getVisibility());
		// A click on the menu layout itself closes the menu and sets it GONE.
		reader.menuLayout.performClick();
		assertFalse(reader.isMenuVisible);
		assertEquals(View.GONE, reader.menuLayout.getVisibility());

		openMenu(reader);
		// With the menu open, a tap in a page-turn zone only closes the menu and leaves the page
		// where it is.
		tap(reader, right(reader), 100);
		assertFalse(reader.isMenuVisible);
		assertEquals(0, reader.pageIndex);
		openMenu(reader);
		// Back closes the open menu instead of finishing the activity.
		reader.onBackPressed();
		assertFalse(reader.isMenuVisible);
		assertFalse(reader.isFinishing());
	}

	@Test
	public void theBrightnessPanelAndATwoFingerSwipeSetAndStoreTheBrightness() throws Exception {
		ReaderActivity reader = open(importBook("One."));
		layout(reader, 1);
		openMenu(reader);
		assertTrue(reader.autoBrightCheckBox.isChecked());
		// One press takes brightness from 0 to 5, stored as 5 and applied to the window as 5 / 100
		// = 0.05; a manual change also turns auto brightness off.
		reader.findViewById(R.id.btnBrightnessIncrease).performClick();
		assertEquals(0.05f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(5, ReaderUtils.readIntPref("epubReaderScreenBrightness", 0));
		assertFalse(reader.autoBrightCheckBox.isChecked());
		assertFalse(ReaderUtils.getPrefBool("epubReaderCommonAutoBright", true));
		assertEquals(5, reader.brightnessSeekBar.getProgress());

		// Turning auto brightness back on hands control to the system with
		// BRIGHTNESS_OVERRIDE_NONE.
		reader.autoBrightCheckBox.performClick();
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertTrue(ReaderUtils.getPrefBool("epubReaderCommonAutoBright", false));
		reader.menuLayout.performClick();

		// Starts from 80 so the swipe's effect can be measured.
		ReaderUtils.setScreenBrightness(reader, 80);
		touch(reader, MotionEvent.ACTION_DOWN, 100, 100);
		touch2(reader, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		// Both fingers move down a tenth of the screen height, which takes brightness from 80 to
		// 60, applied as 0.6.
		touch2(reader, MotionEvent.ACTION_MOVE, 100, 100 + reader.screenHeight / 10, 200, 100 + reader.screenHeight / 10);
		touch2(reader, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100 + reader.screenHeight / 10, 200, 100 + reader.screenHeight / 10);
		touch(reader, MotionEvent.ACTION_UP, 100, 100 + reader.screenHeight / 10);
		assertEquals(60, ReaderUtils.readIntPref("epubReaderScreenBrightness", 0));
		assertEquals(0.6f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		// The two-finger swipe does not turn the page.
		assertEquals(0, reader.pageIndex);
	}

	@Test
	public void theFontPopupAndAPinchChangeTheTextSizeAndKeepThePlace() throws Exception {
		ReaderActivity reader = open(importBook("One."));
		layout(reader, 3);
		// Moves to page 1 of 3 so the test can check that the place is kept after the text size
		// changes.
		tap(reader, right(reader), 100);
		openMenu(reader);
		reader.findViewById(R.id.btnFont).performClick();
		TextSettingPopover popover = popover(reader, TextSettingPopover.class);
		// Two presses give 34, and OK stores the size and also the current text colour.
		popover.findViewById(R.id.btnIncSize).performClick();
		popover.findViewById(R.id.btnIncSize).performClick();
		popover.findViewById(R.id.btnOk).performClick();
		assertEquals(34, ReaderUtils.readIntPref("epubReaderAppearanceTextSize", 0));
		assertEquals("#000000", ReaderUtils.getPrefString("epubReaderAppearanceTextColor", ""));
		assertEquals(34, reader.webView.getSettings().getDefaultFontSize());
		assertFalse(reader.isMenuVisible);
		// With 6 pages after the reload, page 1 of 3 maps to page 3: chapterPercent (1 + 0.5) / 3
		// = 0.5, and 0.5 × 6 = 3.
		layout(reader, 6);
		assertEquals(3, reader.pageIndex);

		// The pinch starts with fingers 80 px apart and spreads 40 px to each side per move,
		// reaching spans of 160, 240 and 320.
		touch(reader, MotionEvent.ACTION_DOWN, 120, 100);
		touch2(reader, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 100, 200, 100);
		for (int step = 1; step <= 3; step++) {
			touch2(reader, MotionEvent.ACTION_MOVE, 120 - 40 * step, 100, 200 + 40 * step, 100);
		}
		touch2(reader, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 320, 100);
		touch(reader, MotionEvent.ACTION_UP, 0, 100);
		// The expected size is 34 × 320 / 240 = 10880 / 240, which integer division makes 45.
		assertEquals(34 * 320 / 240, ReaderUtils.readIntPref("epubReaderAppearanceTextSize", 0));
		assertEquals(34 * 320 / 240, reader.webView.getSettings().getDefaultFontSize());
		// The new size reloads the chapter, which stays loading until a layout report arrives.
		assertTrue(reader.isChapterLoading);
	}

	@Test
	public void aThemeTileSetsTheBackgroundAndTextColourAndIsRemembered() throws Exception {
		String id = importBook("One.");
		// A user theme in the app's themes folder, whose info.ini names a background image and a
		// text colour.
		File userTheme = new File(ReaderUtils.getAppRootDir() + "themes/paper/info.ini");
		userTheme.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(userTheme)) {
			out.write("title=paper\nreading_bkg=paper.png\nreading_text_color=#202020\n".getBytes(StandardCharsets.UTF_8));
		}
		try (FileOutputStream out = new FileOutputStream(new File(userTheme.getParentFile(), "paper.png"))) {
			// Writes a 4×4 PNG so the user theme's tile has an image to show.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ReaderActivity reader = open(id);
		layout(reader, 1);
		openMenu(reader);
		reader.findViewById(R.id.btnTheme).performClick();
		ThemePopover popover = popover(reader, ThemePopover.class);
		TableRow tiles = (TableRow) popover.findViewById(R.id.themesRow);
		// Two tiles: the "day" theme at index 0 and the user theme at index 1, whose tile shows
		// its image.
		assertEquals(2, tiles.getChildCount());
		assertNotNull(((BitmapDrawable) ((ImageView) tiles.getChildAt(1)).getDrawable()).getBitmap());
		tiles.getChildAt(0).performClick();

		assertEquals("day", ReaderUtils.getPrefString("epubReaderAppearanceCurTheme", ""));
		assertEquals("#f6f1e3", ReaderUtils.getPrefString("epubReaderAppearanceBackground", ""));
		// The day theme's text colour is written into the reloaded page's CSS, and its background
		// colour fills the root layout.
		assertTrue(page(reader).contains("color:#333333"));
		assertEquals(0xfff6f1e3, ((ColorDrawable) reader.readerRootLayout.getBackground()).getColor());
		assertTrue(reader.isChapterLoading);
	}

	@Test
	public void theProgressPopupShowsThePlaceAndItsSeekBarOpensAnother() throws Exception {
		ReaderActivity reader = open(importBook("Alpha.", "Bravo.", "Charl."));
		layout(reader, 2);
		openMenu(reader);
		reader.findViewById(R.id.btnProgress).performClick();
		settle();
		assertEquals(View.VISIBLE, reader.chapterSeekPanel.getVisibility());
		assertEquals("Chapter 1", text(reader, R.id.popupChapterTitle));
		// Chapter 0 of 3, page 0 of 2: chapter percent 0.25, total 0.25 / 3 ≈ 8%.
		assertEquals("8%", text(reader, R.id.popupTotalPercent));

		SeekBar bar = reader.chapterSeekBar;
		// x is the middle of the bar's track between its paddings, which the bar maps to progress
		// 50.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.5f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		// While the thumb is dragged, the popup previews the chapter at that point without loading
		// it.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 1, 5, 0));
		assertEquals("Chapter 2", text(reader, R.id.popupChapterTitle));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
		// Releasing at 50% of 3 chapters lands in chapter 1 at chapter percent 0.5, so after a
		// 3-page layout the page is index 1.
		assertEquals(50, bar.getProgress());
		assertEquals(1, reader.chapterIndex);
		assertTrue(page(reader).contains("<p>Bravo.</p>"));
		assertEquals(0.5f, reader.chapterPercent, 0.01f);
		layout(reader, 3);
		assertEquals(1, reader.pageIndex);
	}

	@Test
	public void theReadModeButtonSwitchesNightModeAndItsColours() throws Exception {
		ReaderActivity reader = open(importBook("One."));
		layout(reader, 1);
		openMenu(reader);
		// Night mode reloads the page with the night text colour and sets the dark background.
		reader.findViewById(R.id.btnReadMode).performClick();
		assertTrue(ReaderUtils.getPrefBool("epubReaderNightMode", false));
		assertTrue(page(reader).contains("color:#939393"));
		assertEquals(0xff2a2a2a, ((ColorDrawable) reader.readerRootLayout.getBackground()).getColor());

		// Each change reloads the chapter, so a layout is needed before the menu can be tapped
		// again.
		layout(reader, 1);
		openMenu(reader);
		reader.findViewById(R.id.btnFont).performClick();
		settle();
		View picker = popover(reader, TextSettingPopover.class).findViewById(R.id.colorPickerView);
		long now = SystemClock.uptimeMillis();
		// Touches the bottom-left corner of the colour picker, which in this test picks black.
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, picker.getHeight() - 1, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, picker.getHeight() - 1, 0));
		popover(reader, TextSettingPopover.class).findViewById(R.id.btnOk).performClick();
		// The colour chosen in night mode is stored under the night-mode text colour pref.
		assertEquals("#000000", ReaderUtils.getPrefString("epubReaderAppearanceTextColorNightMode", ""));
		assertTrue(page(reader).contains("color:#000000"));

		layout(reader, 1);
		openMenu(reader);
		reader.findViewById(R.id.btnReadMode).performClick();
		assertFalse(ReaderUtils.getPrefBool("epubReaderNightMode", true));
		// Back in day mode, the night-mode colour is no longer in the page.
		assertFalse(page(reader).contains("color:#000000"));
	}

	@Test
	public void theConvertChoiceIsStoredForTheBookAndChangesTheLoadedText() throws Exception {
		String id = importBook("汉字简体书");
		ReaderActivity reader = open(id);
		layout(reader, 1);
		openMenu(reader);
		reader.findViewById(R.id.btnConvert).performClick();
		ListView list = (ListView) popover(reader, ListPopover.class).findViewById(R.id.listView);
		// Three convert choices are listed; choice 1 converts the characters and choice 0 leaves
		// them as stored.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The choice is stored per book as its encoding and reloads the chapter converted.
		assertEquals(1, BookDatabase.getInstance().getBookInfo(id).encoding);
		assertTrue(page(reader).contains("漢字簡體書"));

		// A new reader applies the stored choice when it first loads the chapter.
		ReaderActivity again = open(id);
		assertTrue(page(again).contains("漢字簡體書"));
		layout(again, 1);
		openMenu(again);
		again.findViewById(R.id.btnConvert).performClick();
		list = (ListView) popover(again, ListPopover.class).findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(0, BookDatabase.getInstance().getBookInfo(id).encoding);
		assertTrue(page(again).contains("汉字简体书"));
	}

	@Test
	public void aLinkToAnAnchorOfAnotherChapterOpensItAtTheAnchorsPage() throws Exception {
		String id = importBook("One.", "Two.");
		ReaderActivity reader = open(id);
		layout(reader, 1);
		// The link points at the second chapter's file, with fragment part3.
		String target = ((TocEntry) reader.chapters.get(1)).filePath;
		touch(reader, MotionEvent.ACTION_DOWN, 50, 50);
		touch(reader, MotionEvent.ACTION_UP, 50, 50);
		((com.velrizo.epubreadera.classes.JsBridge) shadowOf(reader.webView).getJavascriptInterface("MyHTMLOUT"))
				.GetLink("a;;;;;file://" + target + "#part3;;;;;50;;;;;50");
		settle();
		assertEquals(1, reader.chapterIndex);
		layout(reader, 4);
		// After the new chapter's layout, the reader asks the page where the anchor lies.
		assertEquals("javascript:window.HTMLOUT.JumpToAnchor(JumpToAnchor('part3'))", shadowOf(reader.webView).getLastLoadedUrl());
		reader.webView.scrollTo(580, 0);
		((JsBridge) shadowOf(reader.webView).getJavascriptInterface("HTMLOUT")).JumpToAnchor(580);
		settle();
		assertEquals(2, reader.pageIndex);
		assertEquals("3/4", text(reader, R.id.pageNumberView));
	}

	@Test
	public void volumeKeysAreConsumedButTurnNothingWhileTheNextChapterLoads() throws Exception {
		ReaderUtils.setPrefBool("epubReaderControllFlipWithVolumeKey", true);
		ReaderActivity reader = open(importBook("One.", "Two.", "Three."));
		layout(reader, 1);
		// The first press leaves a 1-page chapter and starts loading chapter 1; the second is
		// still consumed, but it turns nothing while that chapter has no layout.
		assertTrue(reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertTrue(reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(1, reader.chapterIndex);
	}

	@Test
	public void theConvertChoiceLeavesTagsAndTheirFileNamesAsTheyAre() throws Exception {
		// The text has Chinese characters both outside and inside a tag's attribute.
		String id = importBook("书<img src=\"图/书影.png\"/>");
		BookDatabase.getInstance().updateBookEncoding(id, 1);
		// Only the text outside the tag is converted; the image path inside the tag keeps its
		// original characters.
		assertTrue(page(open(id)).contains("書<img src=\"图/书影.png\"/>"));
	}

	@Test
	public void speechStartsAtTheTopOfThePageShown() throws Exception {
		ReaderActivity reader = open(importBook("One."));
		layout(reader, 3);
		tap(reader, right(reader), 100);
		reader.findViewById(R.id.btnSpeak).performClick();
		// On page 1 of 3, speech starts at the top of the page, 1 / 3, not at its middle.
		assertEquals(1f / 3, shadowOf(reader).getNextStartedActivityForResult().intent.getFloatExtra("chapterPercent", -1), 0.001f);
	}

	@Test
	public void aLinkOutOfTheBookLeavesThePageWhereItIs() throws Exception {
		ReaderActivity reader = open(importBook("One."));
		layout(reader, 3);
		tap(reader, right(reader), 100);
		// A link leaving the book does not move the page or start a chapter load.
		MarksTest.tapOn(reader, 50, 50, "a;;;;;https://example.org/page.html;;;;;50;;;;;50");
		assertEquals(1, reader.pageIndex);
		assertFalse(reader.isChapterLoading);
	}

	@Test
	public void thePlaceIsSavedUnderALocaleWithADecimalComma() throws Exception {
		String id = importBook("One.");
		// Under a locale that writes decimals with a comma, page 1 of 3 must still save 1.5 / 3 =
		// 0.5.
		Locale.setDefault(Locale.GERMANY);
		try {
			ReaderActivity reader = open(id);
			layout(reader, 3);
			tap(reader, right(reader), 100);
			assertEquals(0.5f, BookDatabase.getInstance().getFirstBookmark(id).chapterPercent, 0.001f);
		} finally {
			// Restores the locale for later tests even if an assertion fails.
			Locale.setDefault(Locale.US);
		}
	}
}
