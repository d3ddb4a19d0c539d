/*
 * Runs the reading of one book. onCreate wires the views, the listeners, the ReaderWebView and the
 * page curl, reads the saved position from BookDatabase and posts the first layout pass.
 * measureLayout takes the page size, and loadChapter puts the page CSS into the chapter HTML and
 * loads it. The chapter's width comes back through requestContentWidth and onContentWidthChanged,
 * and onNewPicture turns it into pageCount and goes to the saved page or the anchor. Page turns
 * from taps, volume keys and the curl all end in onTurnFinished, nextPage or previousPage, then
 * showPage, which scrolls the web view and saves progress. Most fields are shared with helper
 * listener classes that read and change them directly.
 */
package com.velrizo.epubreadera.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.NoteEditDialog;
import com.velrizo.epubreadera.classes.PageEventListener;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.classes.ReaderWebView;
import com.velrizo.epubreadera.widgets.BatteryView;
import com.velrizo.epubreadera.widgets.ItemClickListener;
import com.velrizo.epubreadera.widgets.ListPopover;
import com.velrizo.epubreadera.widgets.PageCurlView;
import com.velrizo.epubreadera.widgets.PageTurnListener;
import com.velrizo.epubreadera.widgets.TextSettingListener;
import com.velrizo.epubreadera.widgets.TextSettingPopover;
import com.velrizo.epubreadera.widgets.ThemePopover;
import com.velrizo.epubreadera.widgets.ThemeSelectListener;

import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reading screen, opened with the extra "bookId": one chapter at a time in a ReaderWebView,
 * laid out as CSS columns of one page each, with the menu bars, the brightness and chapter-seek
 * panels, the header and footer, and the font / theme / convert popovers.
 */
public class ReaderActivity extends Activity implements PageTurnListener, PageEventListener,
		TextSettingListener, ThemeSelectListener, ItemClickListener {
	/**
	 * Request codes of the screens started for a result.
	 */
	static final int REQUEST_TOC = 1;
	static final int REQUEST_SPEAK = 2;
	/**
	 * Popover id of the convert list, handed back to onItemClick.
	 */
	static final int POPOVER_CONVERT = 1;

	/**
	 * Set from the bookId extra in onCreate and used for every database call.
	 */
	String bookId = "";
	BookInfo currentBook;
	/**
	 * Every chapter, hidden ones included, so that the list index is the chapter index.
	 */
	List chapters = new ArrayList();
	/**
	 * Index into chapters; onCreate and loadChapter keep it within 0 to size - 1.
	 */
	int chapterIndex = 0;
	/**
	 * Bytes of the chapters before the current one, for the total percentage.
	 */
	long chapterStartOffset = 0;
	BookDatabase database;

	ReaderWebView webView;
	/**
	 * Paging, in the content pixels of the page (CSS px): a page is one column of columnWidthPx,
	 * and the chapter is contentWidthPx wide.
	 */
	int pageIndex = 0;
	int pageCount = 0;
	/**
	 * Position in the chapter as a fraction from 0 to 1. showPage sets it to the middle of the
	 * page shown, and loadChapter to the requested value.
	 */
	float chapterPercent = 0.0f;
	int contentWidthPx = 0;
	float columnWidthPx = 0.0f;
	/**
	 * True from loadChapter until the first onNewPicture with a known width; while it is set,
	 * volume keys turn no pages.
	 */
	boolean isChapterLoading = false;
	ProgressBar loadingProgressBar;
	/**
	 * Fragment id to go to once the chapter loads; when empty, chapterPercent is used.
	 */
	String anchor = "";

	PageCurlView pageFlipView;
	/**
	 * Gesture state: 0 or 1 undecided, 2 brightness, 3 pinch, 4 next page, 5 previous page, 6
	 * bookmark pull.
	 */
	int gestureState = 0;
	/**
	 * True while page turns go through the page-curl animation.
	 */
	boolean pagingAnimated = true;
	/**
	 * 0 next page, 1 previous page.
	 */
	int pendingFlipDirection = 0;
	TouchPoints touchPoints;
	/**
	 * Pixel values scaled by density in onCreate; the initial numbers apply only before that.
	 */
	int moveThreshold = 10;
	int verticalSwipeMaxDx = 30;
	int screenHeight = 0;
	ScaleGestureDetector scaleDetector;
	float textScale = 1.0f;
	View contentLayout;
	View readerRootLayout;

	View pageContainer;
	View rootLayout;
	int bookmarkPullThreshold = 60;
	/**
	 * Id of the bookmark on the current page, 0 if none.
	 */
	int bookmarkAtPage = 0;
	View bookmarkIcon;
	View pullDownTipView;
	View releaseTipView;
	View bookmarkPullDownIcon;
	int bookmarkPullState = 0;

	/**
	 * Every menu change goes through showMenu and hideMenu, which keep this flag in step with
	 * menuLayout.
	 */
	boolean isMenuVisible = false;
	View menuLayout;
	LinearLayout topBar;
	LinearLayout bottomBar;
	View chapterSeekPanel;
	SeekBar chapterSeekBar;
	FrameLayout mainLayout;
	TextView titleView;
	View fontButton;
	View themeButton;
	View convertButton;

	SeekBar brightnessSeekBar;
	CompoundButton autoBrightCheckBox;

	TextView headerView;
	View footerLayout;
	TextView timeView;
	TextView pageNumberView;
	TextView percentView;
	BatteryView batteryView;

	Handler uiHandler;
	private Timer refreshTimer;
	AudioPlayerView audioPlayerView;
	/**
	 * Snapshots for the page curl; flipPage recycles the old pair before drawing a new one.
	 */
	private Bitmap currentPageBitmap;
	private Bitmap nextPageBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first, so that crashes during the rest of setup also reach CrashReporter.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

		ReaderUtils.applyStatusBarSetting(this);
		// Both preferences default to true, so by default the screen stays on and the orientation
		// ignores the sensor.
		if (ReaderUtils.getPrefBool("epubReaderCommonDisableSleep", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setRequestedOrientation(ReaderUtils.getPrefBool("epubReaderCommonDisableAutoRotation", true)
				? ActivityInfo.SCREEN_ORIENTATION_NOSENSOR : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.main_reader);
		ReaderUtils.restoreBrightness(this);

		float density = getResources().getDisplayMetrics().density;
		screenHeight = ReaderUtils.getScreenSize(this).y;
		// Density-independent sizes turned into pixels; for example, density 2 gives 20, 60 and
		// 120 px.
		moveThreshold = (int) (10 * density);
		verticalSwipeMaxDx = (int) (30 * density);
		bookmarkPullThreshold = (int) (60 * density);

		mainLayout = (FrameLayout) findViewById(R.id.mainLayout);
		rootLayout = findViewById(R.id.rootLayout);
		pageContainer = findViewById(R.id.pageContainer);
		readerRootLayout = findViewById(R.id.readerRootLayout);
		contentLayout = findViewById(R.id.contentLayout);
		loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
		bookmarkIcon = findViewById(R.id.bookmarkIcon);
		pullDownTipView = findViewById(R.id.pullDownTipView);
		releaseTipView = findViewById(R.id.releaseTipView);
		bookmarkPullDownIcon = findViewById(R.id.bookmarkPullDownIcon);
		headerView = (TextView) findViewById(R.id.headerView);
		footerLayout = findViewById(R.id.footerLayout);
		timeView = (TextView) findViewById(R.id.timeView);
		pageNumberView = (TextView) findViewById(R.id.pageNumberView);
		percentView = (TextView) findViewById(R.id.percentView);
		batteryView = (BatteryView) findViewById(R.id.batteryView);
		menuLayout = findViewById(R.id.menuLayout);
		topBar = (LinearLayout) findViewById(R.id.topBar);
		bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		chapterSeekPanel = findViewById(R.id.chapterSeekPanel);
		chapterSeekBar = (SeekBar) findViewById(R.id.chapterSeekBar);
		titleView = (TextView) findViewById(R.id.titleView);
		brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
		autoBrightCheckBox = (CompoundButton) findViewById(R.id.autoBrightCheckBox);
		fontButton = findViewById(R.id.btnFont);
		themeButton = findViewById(R.id.btnTheme);
		convertButton = findViewById(R.id.btnConvert);

		// The menu: a tap beside the bars closes it.
		menuLayout.setOnClickListener(new ToggleControlsListener(this));
		// The back button in the top bar finishes the activity at once, without closing the menu
		// first.
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnContents).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Type 0 opens the table of contents.
				openTocActivity(0);
			}
		});
		fontButton.setOnClickListener(new FontPopupListener(this));
		themeButton.setOnClickListener(new ThemePopupListener(this));
		findViewById(R.id.btnProgress).setOnClickListener(new ProgressClickListener(this));
		convertButton.setOnClickListener(new ConvertPopupListener(this));
		findViewById(R.id.btnReadMode).setOnClickListener(new ReaderModeListener(this));
		findViewById(R.id.btnSpeak).setOnClickListener(new SpeakClickListener(this));
		chapterSeekBar.setOnSeekBarChangeListener(new ChapterSeekBarListener(this));

		// The check box is set before its listener, so that restoring it changes nothing.
		brightnessSeekBar.setProgress(ReaderUtils.getScreenBrightnessPercent(this));
		autoBrightCheckBox.setChecked(ReaderUtils.getPrefBool("epubReaderCommonAutoBright", true));
		brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
		autoBrightCheckBox.setOnCheckedChangeListener(new BrightnessSwitchListener(this));
		findViewById(R.id.btnBrightnessIncrease).setOnClickListener(new BrightnessIncreaseListener(this));
		findViewById(R.id.btnBrightnessDecrease).setOnClickListener(new BrightnessDecreaseListener(this));

		// Gestures
		touchPoints = new TouchPoints(this);
		scaleDetector = new ScaleGestureDetector(this, new PinchZoomListener(this));
		readerRootLayout.setOnTouchListener(new ReaderTapListener(this));

		// The web view, built with this activity (its handler casts the activity back to it)
		webView = new ReaderWebView(this);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new ReaderWebViewClient(this));
		// Page scripts reach JsBridge under the name HTMLOUT.
		webView.addJavascriptInterface(new JsBridge(this), "HTMLOUT");
		webView.setPictureListener(new NewPictureListener(this));
		webView.setLinkListener(this);
		webView.setTouchListener(new ReaderTouchListener(this));
		((ViewGroup) contentLayout).addView(webView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// One margin preference pads all four sides, and measureLayout subtracts this padding from
		// the page size.
		int margin = ReaderUtils.readIntPref("epubReaderLayoutMargings", 15);
		contentLayout.setPadding(margin, margin, margin, margin);

		// The page curl lies over the page and under the menu.
		pageFlipView = new PageCurlView(this);
		// The curl reports back to this activity through PageTurnListener.
		pageFlipView.listener = this;
		// Hidden until flipPage gives it page images.
		pageFlipView.setVisibility(View.GONE);
		mainLayout.addView(pageFlipView, 1, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		audioPlayerView = new AudioPlayerView(this);
		audioPlayerView.setVisibility(View.GONE);
		FrameLayout.LayoutParams audioParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Bottom gravity keeps the player along the bottom edge; added last, it is drawn above the
		// other children.
		audioParams.gravity = android.view.Gravity.BOTTOM;
		mainLayout.addView(audioPlayerView, audioParams);

		// INVISIBLE rather than GONE, so a hidden header or footer keeps its space in the layout.
		headerView.setVisibility(ReaderUtils.getPrefBool("epubReaderAppearanceShowHeader", true) ? View.VISIBLE : View.INVISIBLE);
		footerLayout.setVisibility(ReaderUtils.getPrefBool("epubReaderAppearanceShowFooter", true) ? View.VISIBLE : View.INVISIBLE);
		applyBackground();

		// The book and the saved position
		database = BookDatabase.getInstance();
		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra("bookId") != null) {
			bookId = intent.getStringExtra("bookId");
		}
		currentBook = database.getBookInfo(bookId);
		chapters = database.queryChapters(bookId, true);
		PageEntry progress = database.getFirstBookmark(bookId);
		// The first bookmark holds the saved reading position.
		chapterIndex = progress.chapterIndex;
		chapterPercent = progress.chapterPercent;
		// A saved index outside the chapter list, for example 7 in a five-chapter book, restarts
		// at chapter 0 from the top.
		if (chapterIndex < 0 || chapterIndex >= chapters.size()) {
			chapterIndex = 0;
			chapterPercent = 0.0f;
		}
		webView.bookId = bookId;
		titleView.setText(currentBook.title);
		// The empty key holds the last book read, for opening it again at start.
		ReaderUtils.setPrefString(Consts.KEY_LASTREADINGBOOKID, bookId);
		// Records the opening time as the book's last reading time.
		database.updateLastReadingTime(bookId, ReaderUtils.currentUnixTime());

		// Clock and battery
		uiHandler = new ReaderMessageHandler(this);
		refreshTimer = new Timer();
		// Runs at once and then every 30 000 ms.
		refreshTimer.schedule(new RefreshTimerTask(this), 0, 30000);

		// The chapter is loaded once the page has its size.
		rootLayout.post(new ReaderInitRunnable(this));
	}

	/**
	 * Progress is saved on every pause, as well as on every page shown.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		saveReadingProgress();
	}

	/**
	 * Stops the timer, the audio player and its timer, and destroys the web view; nothing here may
	 * be used afterwards.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		audioPlayerView.stopPlayback();
		audioPlayerView.timer.cancel();
		webView.destroy();
	}

	/**
	 * Back closes an open menu instead of leaving the reader.
	 */
	@Override
	public void onBackPressed() {
		if (isMenuVisible) {
			hideMenu(true);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * With the volume-key preference off, the volume keys keep their normal behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (ReaderUtils.getPrefBool("epubReaderControllFlipWithVolumeKey", false)) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// Ignored while a chapter loads, as touches are; the key is still consumed.
				if (!isChapterLoading) {
					// Volume down turns to the next page (0) and volume up to the previous page
					// (1). The turn goes straight through onTurnFinished, with no curl.
					pendingFlipDirection = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ? 0 : 1;
					onTurnFinished();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is acted on; any other code, or a missing Intent, leaves the position
		// unchanged.
		if (resultCode != 1 || data == null) {
			return;
		}
		if (requestCode == REQUEST_TOC) {
			// percent is an int from the contents tree and a float from the mark lists.
			Object percent = data.getExtras().get("percent");
			// A missing or non-numeric percent opens the chapter at its start.
			float chapterPos = (percent instanceof Number) ? ((Number) percent).floatValue() : 0.0f;
			// The id extra is the chapter index; when it is absent, the current chapter is
			// reloaded at the new position.
			loadChapter(data.getIntExtra("id", chapterIndex), chapterPos, "");
		} else if (requestCode == REQUEST_SPEAK) {
			loadChapter(data.getIntExtra("chapterIndex", chapterIndex),
					data.getFloatExtra("chapterPercent", 0.0f), "");
		}
	}

	// ----- layout and chapters -----

	/**
	 * Takes the page size from the laid-out views, then (re)loads the current chapter.
	 */
	final void measureLayout() {
		float density = getResources().getDisplayMetrics().density;
		// Padding is subtracted so the page is the area inside the margins; for example, 1080 wide
		// with 15 px margins gives 1050.
		int width = contentLayout.getWidth() - contentLayout.getPaddingLeft() - contentLayout.getPaddingRight();
		int height = contentLayout.getHeight() - contentLayout.getPaddingTop() - contentLayout.getPaddingBottom();
		if (width <= 0 || height <= 0) {
			// Not laid out yet: try again shortly.
			rootLayout.postDelayed(new ReaderRefreshRunnable(this), 100);
			return;
		}
		webView.viewWidth = width;
		webView.viewHeight = height;
		// For example, 1050 px at density 2 gives 2100; showPage divides by density again, so each
		// page scrolls by 1050 view pixels.
		columnWidthPx = width * density;
		// The curl covers the whole page container, margins included, which is the area flipPage
		// draws.
		pageFlipView.setPageSize(pageContainer.getWidth(), pageContainer.getHeight());
		// Reloads at the last position, so a size change keeps the reading place; a pending anchor
		// takes priority.
		loadChapter(chapterIndex, chapterPercent, anchor);
	}

	/**
	 * Loads chapter index and opens it at percent of its length, or at the anchor if there is one.
	 */
	final void loadChapter(int index, float percent, String anchor) {
		// Out-of-range indexes are ignored and leave the current chapter unchanged.
		if (chapters == null || index < 0 || index >= chapters.size()) {
			return;
		}
		TocEntry entry = (TocEntry) chapters.get(index);
		chapterIndex = index;
		chapterPercent = percent;
		this.anchor = (anchor == null) ? "" : anchor;
		// Bytes of the chapters before index, used by getTotalPercent.
		chapterStartOffset = database.sumChapterFileSize(bookId, index);
		isChapterLoading = true;
		// Width and page counts are reset so onNewPicture waits for the new chapter's width; until
		// then showPage only clamps below zero.
		contentWidthPx = 0;
		pageIndex = 0;
		pageCount = 0;

		webView.chapterIndex = index;
		webView.currentChapter = entry;
		webView.pageIndex = 0;
		loadingProgressBar.setVisibility(View.VISIBLE);
		// The page stays hidden behind the progress bar while the new chapter lays out.
		webView.setVisibility(View.INVISIBLE);

		boolean nightMode = ReaderUtils.getPrefBool("epubReaderNightMode", false);
		// The CSS depends on the column width and night mode, so a change to either needs a new
		// loadChapter.
		String css = ReaderUtils.buildPageCss(columnWidthPx, true, nightMode);
		String html = ReaderUtils.readTextFile(entry.filePath);
		// The book's text form from the convert popup
		if (currentBook.encoding == Consts.ENCODING_BIG5 || currentBook.encoding == Consts.ENCODING_GB) {
			html = convertText(html, currentBook.encoding == Consts.ENCODING_BIG5);
		}
		// Searched in a lowercased copy so that </HEAD> also matches; the index is then applied to
		// the original HTML.
		int headEnd = html.toLowerCase(Locale.US).indexOf("</head>");
		if (headEnd >= 0) {
			html = html.substring(0, headEnd) + css + html.substring(headEnd);
		} else {
			// A fragment with no head is wrapped in a full document, with the CSS placed before
			// the body.
			html = "<html>" + css + "<body>" + html + "</body></html>";
		}
		// The text size preference is applied before loading, with 32 as the default.
		webView.getSettings().setDefaultFontSize(ReaderUtils.readIntPref("epubReaderAppearanceTextSize", 32));
		// The chapter's own path is the base URL, so relative links and images resolve beside the
		// chapter file.
		webView.loadDataWithBaseURL("file://" + entry.filePath, html, "text/html", "utf-8", null);
		// The header shows the new chapter title at once, and the page number stays blank while
		// pageCount is 0.
		updateHeaderFooter();
	}

	/**
	 * Converts the text between the tags to traditional or simplified Chinese; tags and their
	 * attributes (file names of images and links) stay as they are.
	 */
	static String convertText(String html, boolean traditional) {
		StringBuilder out = new StringBuilder(html.length());
		// A tag is any run from < to the next >. For example, "<p>ab</p>c" converts "", "ab" and
		// "c" in turn and copies "<p>" and "</p>" unchanged.
		Matcher tags = Pattern.compile("<[^>]*>").matcher(html);
		int pos = 0;
		while (true) {
			boolean found = tags.find();
			// When no tag is left, the rest of the string is converted and returned; a < with no
			// closing > is treated as text.
			String text = html.substring(pos, found ? tags.start() : html.length());
			out.append(traditional ? ZhConverterUtil.toTraditional(text) : ZhConverterUtil.toSimple(text));
			if (!found) {
				return out.toString();
			}
			out.append(tags.group());
			pos = tags.end();
		}
	}

	/**
	 * Called when the width of the chapter is known: sets the page count and, right after a
	 * chapter load, goes to the anchor or to the saved position.
	 */
	final void onNewPicture() {
		// Called again and again as the page redraws; it does nothing until both widths are known.
		if (contentWidthPx <= 0 || columnWidthPx <= 0) {
			return;
		}
		// For example, contentWidthPx 8400 over columnWidthPx 2100 gives 4 pages, and 8500 gives
		// ceil(4.05) = 5.
		pageCount = (int) Math.ceil(contentWidthPx / columnWidthPx);
		if (pageCount < 1) {
			pageCount = 1;
		}
		webView.pageCount = pageCount;
		webView.columnWidthPx = columnWidthPx;
		webView.contentWidthPx = contentWidthPx;
		// Only the first call after loadChapter positions the page; later calls only refresh the
		// counts, so reading is not pulled back.
		if (isChapterLoading) {
			isChapterLoading = false;
			if (anchor != null && !anchor.equals("")) {
				webView.post(new AnchorJumpRunnable(this));
			} else {
				webView.post(new PageProgressRunnable(this));
			}
			// Highlights are drawn again on the newly loaded chapter.
			webView.reapplyHighlights();
		}
	}

	/**
	 * Width of the chapter from the page script, a number possibly in quotes.
	 */
	final void onContentWidthChanged(String value) {
		try {
			// For example, "\"8400\"" becomes 8400. Text that is not a number leaves the old
			// width, and "NaN" casts to 0, which onNewPicture ignores.
			contentWidthPx = (int) Float.parseFloat(value.replace("\"", "").trim());
		} catch (NumberFormatException e) {
			return;
		}
		// The follow-up runs later from the web view's message queue rather than here.
		webView.post(new ActivityUpdateRunnable(this));
	}

	/**
	 * Asks the page for its width; the answer comes to onContentWidthChanged.
	 */
	final void requestContentWidth() {
		// The answer arrives later; contentWidthPx keeps its old value until then.
		webView.evaluateJavascript("document.documentElement.scrollWidth", new ReaderValueCallback(this));
	}

	/**
	 * Scrolls to page index of the chapter and refreshes what depends on the page.
	 */
	final void showPage(int index) {
		// For example, with 4 pages an index of 6 becomes 3; while pageCount is 0, only the lower
		// bound applies.
		if (pageCount > 0 && index >= pageCount) {
			index = pageCount - 1;
		}
		if (index < 0) {
			index = 0;
		}
		pageIndex = index;
		webView.pageIndex = index;
		float density = getResources().getDisplayMetrics().density;
		// Page 2 with columnWidthPx 2100 at density 2 scrolls to x = 2100 view pixels.
		webView.scrollTo((int) (index * columnWidthPx / density), 0);
		// For example, page 1 with widths 2100 and 8400 gives 1.5 * 2100 / 8400 = 0.375.
		if (contentWidthPx > 0) {
			// The middle of the page, so that mapping the percentage back gives this page again.
			chapterPercent = Math.min(1.0f, (index + 0.5f) * columnWidthPx / contentWidthPx);
		}
		webView.totalPercent = getTotalPercent();
		webView.chapterPercent = chapterPercent;
		// Any curl still visible is removed once the page is in place.
		pageFlipView.setVisibility(View.GONE);
		updateBookmarkTip();
		updateHeaderFooter();
		// Progress is saved on every page shown, not only on pause.
		saveReadingProgress();
	}

	/**
	 * Turns one page, to the next or previous chapter at the ends.
	 */
	final void nextPage() {
		// On the last page of the last chapter, nothing happens.
		if (pageIndex < pageCount - 1) {
			showPage(pageIndex + 1);
		} else if (chapterIndex < chapters.size() - 1) {
			loadChapter(chapterIndex + 1, 0.0f, "");
		}
	}

	final void previousPage() {
		// Going back across a chapter boundary opens the previous chapter at percent 1.0, its end.
		if (pageIndex > 0) {
			showPage(pageIndex - 1);
		} else if (chapterIndex > 0) {
			loadChapter(chapterIndex - 1, 1.0f, "");
		}
	}

	/**
	 * The turn in pendingFlipDirection is done (after the curl, or at once without animation).
	 */
	@Override
	public void onTurnFinished() {
		// Also called directly, with no curl, by taps and volume keys once they have set
		// pendingFlipDirection.
		pageFlipView.setVisibility(View.GONE);
		if (pendingFlipDirection == 0) {
			nextPage();
		} else {
			previousPage();
		}
	}

	/**
	 * Gives the page curl the current page and the page it turns to (dir 0 next, 1 previous); a
	 * page of another chapter shows as a blank page.
	 */
	final void flipPage(int dir) {
		int width = pageContainer.getWidth();
		int height = pageContainer.getHeight();
		// Before layout there is nothing to draw, so no curl is prepared.
		if (width <= 0 || height <= 0) {
			return;
		}
		// Recycling the previous pair first keeps at most two page bitmaps alive.
		if (currentPageBitmap != null) {
			currentPageBitmap.recycle();
		}
		if (nextPageBitmap != null) {
			nextPageBitmap.recycle();
		}
		float density = getResources().getDisplayMetrics().density;
		currentPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Snapshot of the page as shown, margins and web view together.
		pageContainer.draw(new Canvas(currentPageBitmap));
		int target = (dir == 0) ? pageIndex + 1 : pageIndex - 1;
		boolean inChapter = target >= 0 && target < pageCount;
		// The web view scrolls to the target only for the snapshot and then back, so pageIndex is
		// unchanged; showPage moves it after the turn.
		if (inChapter) {
			webView.scrollTo((int) (target * columnWidthPx / density), 0);
		} else {
			// A target outside the chapter, such as page 4 of 4, is drawn with the web view
			// hidden, which gives the empty background.
			webView.setVisibility(View.INVISIBLE);
		}
		nextPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		pageContainer.draw(new Canvas(nextPageBitmap));
		if (inChapter) {
			webView.scrollTo((int) (pageIndex * columnWidthPx / density), 0);
		} else {
			webView.setVisibility(View.VISIBLE);
		}
		pageFlipView.setPages(currentPageBitmap, nextPageBitmap);
		pageFlipView.setVisibility(View.VISIBLE);
	}

	/**
	 * A tap at (x, y) of the web view: the 3x3 zone's action from the touch settings (0 none, 1
	 * next page, 2 previous page, 3 menu). With the menu open, a tap closes it.
	 */
	final void handleTapZone(float x, float y) {
		if (isMenuVisible) {
			hideMenu(true);
			return;
		}
		// max(1, ...) avoids division by zero before the first layout.
		int width = Math.max(1, webView.viewWidth);
		int height = Math.max(1, webView.viewHeight);
		// For example, in a 900 px wide view x = 650 gives 3 * 650 / 900 = 2.17, column 2; x = 900
		// on the edge gives 3, clamped to 2.
		int column = Math.max(0, Math.min(2, (int) (3 * x / width)));
		int row = Math.max(0, Math.min(2, (int) (3 * y / height)));
		// Zones are numbered row by row from the top left, so row 0 column 2 is zone 2 and the
		// centre is zone 4.
		switch (ReaderUtils.getTouchActionZone(row * 3 + column)) {
		case Consts.TOUCH_ACTION_NEXT_PAGE:
			pendingFlipDirection = 0;
			onTurnFinished();
			break;
		case Consts.TOUCH_ACTION_PREV_PAGE:
			pendingFlipDirection = 1;
			onTurnFinished();
			break;
		case Consts.TOUCH_ACTION_MENU:
			toggleControls(this);
			break;
		}
	}

	/**
	 * End of a pinch: the text size is scaled by textScale (10..120) and the chapter laid out again.
	 */
	final void finishTextSizeAdjust() {
		int size = ReaderUtils.readIntPref("epubReaderAppearanceTextSize", Consts.DEFAULT_APPEARANCETEXTSIZE);
		// For example, 32 at scale 1.25 gives 40; the result is clamped to the TEXT_SIZE limits
		// before it is saved.
		size = (int) (size * textScale);
		size = Math.max(Consts.TEXT_SIZE_MIN, Math.min(Consts.TEXT_SIZE_MAX, size));
		ReaderUtils.setPrefInt("epubReaderAppearanceTextSize", size);
		// The scale and any preview animation on the content are reset before the chapter reloads
		// at the same percent.
		textScale = 1.0f;
		contentLayout.clearAnimation();
		loadChapter(chapterIndex, chapterPercent, "");
	}

	final float getTotalPercent() {
		// Returns zero when the book size is unknown or there are no chapters, which also prevents
		// division by zero.
		if (currentBook == null || currentBook.bookLength <= 0 || chapters.size() == 0) {
			return 0.0f;
		}
		TocEntry entry = (TocEntry) chapters.get(chapterIndex);
		// For example, 20000 bytes before the chapter, halfway through an 8000-byte chapter, in a
		// 100000-byte book: (20000 + 4000) / 100000 = 0.24.
		return Math.min(1.0f, (chapterStartOffset + chapterPercent * entry.fileSize) / currentBook.bookLength);
	}

	final void saveReadingProgress() {
		// Nothing is saved for a book without chapters, since chapterIndex would address no entry.
		if (chapters == null || chapters.size() == 0) {
			return;
		}
		TocEntry entry = (TocEntry) chapters.get(chapterIndex);
		// Stores the chapter, the page, both percentages, the chapter title and the current time
		// in one call.
		database.saveReadingProgress(bookId, chapterIndex, pageIndex, getTotalPercent(), chapterPercent,
				entry.title, ReaderUtils.currentUnixTime());
	}

	// ----- header and footer -----

	final void updateTimeAndBattery() {
		timeView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
		// With a null receiver, the call returns the last sticky battery Intent without
		// registering anything.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			int scale = battery.getIntExtra("scale", 100);
			// For example, level 45 on scale 50 gives 90; a scale of 0 or below is treated as 100.
			batteryView.setLevel(battery.getIntExtra("level", 0) * 100 / (scale > 0 ? scale : 100));
		}
	}

	final void updateHeaderFooter() {
		if (chapters.size() > 0) {
			headerView.setText(((TocEntry) chapters.get(chapterIndex)).title);
		}
		// For example, page index 1 of 4 shows "2/4" and 0.24 shows "24.0%"; the page number is
		// blank while a chapter loads.
		pageNumberView.setText(pageCount > 0 ? (pageIndex + 1) + "/" + pageCount : "");
		percentView.setText(String.format(Locale.US, "%.1f%%", getTotalPercent() * 100));
	}

	/**
	 * Page background and header/footer colours from the theme, background and night-mode prefs.
	 */
	final void applyBackground() {
		boolean nightMode = ReaderUtils.getPrefBool("epubReaderNightMode", false);
		boolean useDefault = ReaderUtils.getPrefBool("epubReaderAppearanceUseDefaultBackground", true);
		// Night mode overrides every other background choice.
		if (nightMode) {
			// With the default background on, night mode ignores the saved night colour.
			String color = useDefault ? "#2a2a2a" : ReaderUtils.getPrefString("epubReaderAppearanceBackgroundNightMode", "#2a2a2a");
			readerRootLayout.setBackgroundColor(0xff000000 + ReaderUtils.parseColor(color));
		} else if (useDefault) {
			readerRootLayout.setBackgroundResource(R.drawable.bg);
		} else {
			String background = ReaderUtils.getPrefString("epubReaderAppearanceBackground", "#ffffff");
			// The background preference is a colour when it starts with #; otherwise it is an
			// asset under themes/ or a file path.
			if (background.startsWith("#")) {
				readerRootLayout.setBackgroundColor(0xff000000 + ReaderUtils.parseColor(background));
			} else {
				BitmapDrawable drawable = null;
				try {
					if (background.startsWith("themes/")) {
						InputStream is = getAssets().open(background);
						drawable = new BitmapDrawable(getResources(), is);
						is.close();
					} else if (ReaderUtils.fileExists(background)) {
						drawable = new BitmapDrawable(getResources(), background);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With no drawable, whether from a missing file or an exception, the built-in bg
				// resource is used.
				if (drawable == null) {
					readerRootLayout.setBackgroundResource(R.drawable.bg);
				} else {
					// Outside tiled mode the image is set without tiling.
					if (ReaderUtils.readIntPref("epubReaderAppearanceBackgroundMode", Consts.DEFAULT_APPEARANCEBACKGROUNDMODE) == Consts.BKG_MODE_TILED) {
						drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					}
					readerRootLayout.setBackgroundDrawable(drawable);
				}
			}
		}
		int textColor = nightMode ? 0xff939393 : 0xff555555;
		headerView.setTextColor(textColor);
		timeView.setTextColor(textColor);
		pageNumberView.setTextColor(textColor);
		percentView.setTextColor(textColor);
		batteryView.setColor(textColor);
	}

	// ----- bookmarks -----

	/**
	 * Looks up the bookmark of the current page and shows or hides the bookmark icon.
	 */
	public void updateBookmarkTip() {
		// Runs on every showPage, so the icon follows the page.
		bookmarkAtPage = webView.findBookmarkIdAt(pageIndex);
		bookmarkIcon.setVisibility(bookmarkAtPage > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Turns the pull-down arrow: dir -1 to pointing up (past the threshold), 1 back down.
	 */
	static void rotateView(View view, int dir) {
		// dir -1 turns from 0 to 180 degrees and any other dir from 180 to 0, about the view's
		// centre; setFillAfter keeps the final angle.
		float from = (dir < 0) ? 0.0f : 180.0f;
		RotateAnimation anim = new RotateAnimation(from, 180.0f - from,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(Consts.BOOKMARK_ANIMATE_DURATION);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	// ----- menu and popups -----

	static void toggleControls(ReaderActivity activity) {
		if (activity.isMenuVisible) {
			activity.hideMenu(true);
		} else {
			activity.showMenu();
		}
	}

	final void showMenu() {
		isMenuVisible = true;
		// The seek panel starts closed every time the menu opens.
		chapterSeekPanel.setVisibility(View.GONE);
		// The brightness bar is refreshed from the current brightness on each opening.
		brightnessSeekBar.setProgress(ReaderUtils.getScreenBrightnessPercent(this));
		menuLayout.setVisibility(View.VISIBLE);
		// The top bar slides in from one bar height above and the bottom bar from one height
		// below, both over 200 ms.
		TranslateAnimation topIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		topIn.setDuration(200);
		topBar.startAnimation(topIn);
		TranslateAnimation bottomIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		bottomIn.setDuration(200);
		bottomIn.setAnimationListener(new LayoutAnimationListener(this, bottomBar));
		bottomBar.startAnimation(bottomIn);
	}

	/**
	 * Static form of hideMenu, for the helper listener classes.
	 */
	static void hideMenu(ReaderActivity activity, boolean animated) {
		activity.hideMenu(animated);
	}

	final void hideMenu(boolean animated) {
		// Hiding a menu that is already hidden does nothing.
		if (!isMenuVisible) {
			return;
		}
		isMenuVisible = false;
		if (animated) {
			AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
			fade.setDuration(200);
			menuLayout.startAnimation(fade);
		}
		menuLayout.setVisibility(View.GONE);
		// The seek panel closes along with the menu.
		chapterSeekPanel.setVisibility(View.GONE);
	}

	/**
	 * Preferred size of a popover: most of the screen width, height in dp.
	 */
	final Point popoverSize(int heightDp) {
		float density = getResources().getDisplayMetrics().density;
		// For example, 1080 px wide at density 3 gives min(972, 1200) = 972 px; heightDp 320 gives
		// 960 px.
		int width = (int) Math.min(ReaderUtils.getScreenSize(this).x * 0.9f, 400 * density);
		return new Point(width, (int) (heightDp * density));
	}

	static void toggleFontPopup(ReaderActivity activity) {
		// Builds a new popover on each call, set to the current mode's text colour and the saved
		// size; the choice comes back to onTextSettingChanged.
		boolean nightMode = ReaderUtils.getPrefBool("epubReaderNightMode", false);
		String color = nightMode ? ReaderUtils.getPrefString("epubReaderAppearanceTextColorNightMode", "#939393")
				: ReaderUtils.getPrefString("epubReaderAppearanceTextColor", "#000000");
		int size = ReaderUtils.readIntPref("epubReaderAppearanceTextSize", 32);
		TextSettingPopover popover = new TextSettingPopover(activity, ReaderUtils.parseColor(color), size);
		popover.setListener(activity);
		popover.showAt(activity.mainLayout, activity.fontButton, activity.popoverSize(320));
	}

	static void toggleThemePopup(ReaderActivity activity) {
		// The choice comes back through onThemeSelected.
		ThemePopover popover = new ThemePopover(activity);
		popover.setListener(activity);
		popover.showAt(activity.mainLayout, activity.themeButton, activity.popoverSize(140));
	}

	static void toggleProgressPopup(ReaderActivity activity) {
		// If the panel is already open, the call only closes it.
		if (activity.chapterSeekPanel.getVisibility() == View.VISIBLE) {
			activity.chapterSeekPanel.setVisibility(View.GONE);
			return;
		}
		// Truncated to a whole percent, so 0.249 shows as 24%.
		int percent = (int) (activity.getTotalPercent() * 100);
		activity.chapterSeekBar.setProgress(percent);
		if (activity.chapters.size() > 0) {
			((TextView) activity.findViewById(R.id.popupChapterTitle))
					.setText(((TocEntry) activity.chapters.get(activity.chapterIndex)).title);
		}
		((TextView) activity.findViewById(R.id.popupTotalPercent)).setText(percent + "%");
		activity.chapterSeekPanel.setVisibility(View.VISIBLE);
	}

	static void toggleConvertPopup(ReaderActivity activity) {
		// Row order equals the encoding value: the book's encoding preselects a row, and
		// onItemClick stores the row position back as the encoding.
		ArrayList items = new ArrayList();
		items.add(activity.getString(R.string.ReaderEncodingOrigin));
		items.add(activity.getString(R.string.ReaderEncodingBig5));
		items.add(activity.getString(R.string.ReaderEncodingGb));
		ListPopover popover = new ListPopover(activity, items, activity.currentBook.encoding, POPOVER_CONVERT);
		popover.setItemListener(activity);
		popover.showAtAnchorDirected(activity.mainLayout, activity.convertButton, activity.popoverSize(150), 2);
	}

	/**
	 * Switches night mode and lays the chapter out again in its colours.
	 */
	static void toggleReadMode(ReaderActivity activity) {
		// The mode is flipped and saved before the background and the chapter are redrawn, since
		// both read this preference.
		boolean nightMode = !ReaderUtils.getPrefBool("epubReaderNightMode", false);
		ReaderUtils.setPrefBool("epubReaderNightMode", nightMode);
		activity.hideMenu(false);
		activity.applyBackground();
		activity.loadChapter(activity.chapterIndex, activity.chapterPercent, "");
	}

	@Override
	public void onTextSettingChanged(int mode, int size, int color) {
		// The colour is saved under the key of the current mode, so day and night keep separate
		// colours.
		boolean nightMode = ReaderUtils.getPrefBool("epubReaderNightMode", false);
		ReaderUtils.setPrefInt("epubReaderAppearanceTextSize", size);
		ReaderUtils.setPrefString(nightMode ? "epubReaderAppearanceTextColorNightMode" : "epubReaderAppearanceTextColor",
				ReaderUtils.colorToHex(color));
		hideMenu(false);
		// Reloads at the same percent, so the page stays near its place in the new layout.
		loadChapter(chapterIndex, chapterPercent, "");
	}

	@Override
	public void onThemeSelected() {
		// Redraws the background and the chapter from the preferences.
		hideMenu(false);
		applyBackground();
		loadChapter(chapterIndex, chapterPercent, "");
	}

	/**
	 * A row of the convert list: the book's encoding choice is saved and the chapter reloaded.
	 */
	@Override
	public void onItemClick(int itemId, int position) {
		// Other popover ids are ignored.
		if (itemId == POPOVER_CONVERT) {
			// Saved on the book in memory and in the database, then applied by the reload.
			currentBook.encoding = position;
			database.updateBookEncoding(bookId, position);
			hideMenu(false);
			loadChapter(chapterIndex, chapterPercent, "");
		}
	}

	// ----- other screens -----

	/**
	 * Opens the contents (type 0), bookmarks (1) or notes (2).
	 */
	final void openTocActivity(int type) {
		// The reply arrives in onActivityResult as REQUEST_TOC, with id and percent extras.
		hideMenu(false);
		Intent intent = new Intent(this, TOCActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("type", type);
		intent.putExtra("chapterIndex", chapterIndex);
		startActivityForResult(intent, REQUEST_TOC);
	}

	final void openSpeakActivity() {
		hideMenu(false);
		Intent intent = new Intent(this, SpeakActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("chapterIndex", chapterIndex);
		// Speech starts at the top of the page shown; chapterPercent is the page's middle.
		intent.putExtra("chapterPercent", contentWidthPx > 0 ? pageIndex * columnWidthPx / contentWidthPx : chapterPercent);
		// For example, page 1 with widths 2100 and 8400 starts speech at 0.25, while the page's
		// chapterPercent is 0.375; the reply returns as REQUEST_SPEAK.
		startActivityForResult(intent, REQUEST_SPEAK);
	}

	/**
	 * What a tap hit in the page: 0 link, 1 image, 2 audio, 3 video, 4 note; an empty url is a
	 * miss, which acts on the tap zone of the tapped point.
	 */
	@Override
	public void onEvent(int actionType, String url, int x, int y) {
		if (url == null || url.equals("")) {
			handleTapZone(webView.tapX, webView.tapY);
			return;
		}
		Intent intent;
		switch (actionType) {
		case Consts.URL_TYPE_ANCHOR:
			String path = url;
			String target = "";
			int hash = path.indexOf('#');
			if (hash >= 0) {
				target = path.substring(hash + 1);
				path = path.substring(0, hash);
			}
			path = path.replace("file://", "");
			try {
				// Percent escapes are decoded so the path can be compared with the stored
				// filePath; a decoding error keeps the raw path.
				path = URLDecoder.decode(path, "UTF-8");
			} catch (Exception e) {
			}
			int index = -1;
			// The loop does not stop at a match, so the last chapter with that path wins.
			for (int i = 0; i < chapters.size(); i++) {
				if (path.length() > 0 && path.equals(((TocEntry) chapters.get(i)).filePath)) {
					index = i;
				}
			}
			if (index < 0) {
				// A link that names no chapter of the book and no anchor leaves the page where it is.
				if (target.equals("")) {
					break;
				}
				// An anchor with no matching chapter is looked for in the current chapter.
				index = chapterIndex;
			}
			// The same chapter with an anchor jumps without reloading. Every other case, including
			// a link to the current chapter with no anchor, loads the chapter from its start.
			if (index == chapterIndex && !target.equals("")) {
				anchor = target;
				webView.post(new AnchorJumpRunnable(this));
			} else {
				loadChapter(index, 0.0f, target);
			}
			break;
		case Consts.URL_TYPE_IMAGE:
			intent = new Intent(this, ImageViewerActivity.class);
			// The viewer is given a plain file path.
			intent.putExtra("imageUrl", url.replace("file://", ""));
			startActivity(intent);
			break;
		case Consts.URL_TYPE_AUDIO:
			// Audio plays in the bottom player without leaving the page.
			audioPlayerView.play(url);
			break;
		case Consts.URL_TYPE_VIDEO:
			intent = new Intent(this, VideoViewActivity.class);
			intent.putExtra("videoFilePath", url);
			startActivity(intent);
			break;
		case Consts.URL_TYPE_BOOKMARK:
			try {
				// For a note, the url is the bookmark id; an id that is not a number opens
				// nothing.
				new NoteEditDialog(this, webView, webView, Integer.parseInt(url), "").show();
			} catch (NumberFormatException e) {
			}
			break;
		}
	}
}
