/*
 * Robolectric tests for bookmarks, notes, the text-selection menu and the contents screen, all
 * driven from a reader opened through a shared ReaderActivityTest fixture. The page script's side
 * is played by calling the JsBridge registered as "MyHTMLOUT", or the stored evaluateJavascript
 * callback, with hand-written answers. Results are checked on the reader's views and on rows in
 * BookDatabase. Contents tests capture the TOCActivity start request, build that activity from its
 * intent, and hand its result back to the reader with receiveResult. importEpub writes a small
 * EPUB with nested NCX entries for tests that need chapter levels or file names that must be
 * URL-encoded.
 */
package com.velrizo.epubreadera.reader;

import static com.velrizo.epubreadera.reader.ReaderActivityTest.frames;
import static com.velrizo.epubreadera.reader.ReaderActivityTest.importBook;
import static com.velrizo.epubreadera.reader.ReaderActivityTest.layout;
import static com.velrizo.epubreadera.reader.ReaderActivityTest.openMenu;
import static com.velrizo.epubreadera.reader.ReaderActivityTest.right;
import static com.velrizo.epubreadera.reader.ReaderActivityTest.settle;
import static com.velrizo.epubreadera.reader.ReaderActivityTest.tap;
import static com.velrizo.epubreadera.reader.ReaderActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.TestSupport;
import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.JsBridge;
import com.velrizo.epubreadera.classes.ReaderUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Bookmarks, notes and the contents screen (issue 8), started from the reader. */
@RunWith(RobolectricTestRunner.class)
public class MarksTest {
	private final ReaderActivityTest host = new ReaderActivityTest();
	/**
	 * This field is set only in open(), so a test must open the reader before using it; tests that
	 * seed rows beforehand call BookDatabase.getInstance themselves.
	 */
	private BookDatabase db;

	@Before
	public void setUp() {
		host.setUp();
	}

	@After
	public void tearDown() {
		host.tearDown();
	}

	private ReaderActivity open(String bookId) {
		ReaderActivity reader = host.open(bookId);
		db = BookDatabase.getInstance();
		return reader;
	}

	/**
	 * Imports an EPUB whose chapters have the given hrefs (URL-encoded, as an OPF writes them; the
	 * files carry the decoded names), contents levels and texts.
	 */
	private static String importEpub(String[] hrefs, int[] levels, String... texts) throws Exception {
		Robolectric.buildActivity(MainViewController.class).setup();
		TestSupport.noCrashExit();
		File file = new File(Environment.getExternalStorageDirectory(), "Download/marks.epub");
		file.getParentFile().mkdirs();
		StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
		// open counts navPoints not yet closed. Before each entry, elements are closed until open
		// equals that entry's level, and then the entry is opened. With levels {0,1,1,0}, entry 0
		// opens (1), and entry 1 nests inside it (2). Entry 2 closes one and becomes entry 1's
		// sibling (2 again). Entry 3 closes back to the top level, and the loop after the entries
		// closes whatever remains.
		int open = 0;
		for (int i = 0; i < hrefs.length; i++) {
			manifest.append("<item id=\"c").append(i).append("\" href=\"").append(hrefs[i]).append("\" media-type=\"application/xhtml+xml\"/>");
			spine.append("<itemref idref=\"c").append(i).append("\"/>");
			for (; open > levels[i]; open--) nav.append("</navPoint>");
			nav.append("<navPoint id=\"n").append(i).append("\"><navLabel><text>Chapter ").append(i + 1)
				.append("</text></navLabel><content src=\"").append(hrefs[i]).append("\"/>");
			open++;
		}
		for (; open > 0; open--) nav.append("</navPoint>");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Marks</dc:title><dc:creator>Ann</dc:creator></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>" + nav + "</navMap></ncx>");
			for (int i = 0; i < hrefs.length; i++) {
				// Entries are stored under the decoded href, so "100%25%20done.xhtml" becomes the
				// file "100% done.xhtml" while the OPF and NCX keep the encoded form.
				put(zip, "OEBPS/" + URLDecoder.decode(hrefs[i], "UTF-8"), "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c</title></head><body><p>" + texts[i] + "</p></body></html>");
			}
		}
		// The book id is fixed and the same archive path is rewritten, so each test imports one
		// such book; the parse must succeed with a callback that does nothing.
		assertTrue(new EpubParser("marks1", file.getPath(), false).parse(values -> {}));
		return "marks1";
	}

	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	private static JsBridge page(ReaderActivity reader) {
		// The shadow WebView returns the object the reader registered under this name, so tests
		// can call its methods the way the page script would.
		return (JsBridge) shadowOf(reader.webView).getJavascriptInterface("MyHTMLOUT");
	}

	private static String lastUrl(ReaderActivity reader) {
		return shadowOf(reader.webView).getLastLoadedUrl();
	}

	/** A tap where the page script finds something: answer is what its GetLinkAtPoint returns. */
	static void tapOn(ReaderActivity reader, float x, float y, String answer) {
		touch(reader, MotionEvent.ACTION_DOWN, x, y);
		touch(reader, MotionEvent.ACTION_UP, x, y);
		// The reader must have asked the page for the element under the tap at integer
		// coordinates, for example 50.0, 50.0 becoming "GetLinkAtPoint(50,50)", before the test
		// answers through GetLink.
		assertTrue(lastUrl(reader).contains("GetLinkAtPoint(" + (int) x + "," + (int) y + ")"));
		page(reader).GetLink(answer);
		settle();
	}

	/** Pulls the page down past the threshold and lets it go; the page slides back in frames. */
	private static void pull(ReaderActivity reader) {
		touch(reader, MotionEvent.ACTION_DOWN, 100, 40);
		// The drag ends 20 pixels beyond the pull threshold measured from the 40-pixel start,
		// which must show the release tip before the finger lifts.
		touch(reader, MotionEvent.ACTION_MOVE, 100, 60 + reader.bookmarkPullThreshold);
		assertEquals(View.VISIBLE, reader.releaseTipView.getVisibility());
		touch(reader, MotionEvent.ACTION_UP, 100, 60 + reader.bookmarkPullThreshold);
		frames(reader, 6);
	}

	/**
	 * A long press on the text; the page answers the selection script with the word, its paragraph
	 * and the paragraph's offsets, and the selection menu shows.
	 */
	private static PopupWindow longPress(ReaderActivity reader, String word, String text, int start) {
		touch(reader, MotionEvent.ACTION_DOWN, 60, 40);
		// Waiting 50 ms past the long-press timeout with the finger still down lets the long press
		// fire and run the selection script.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		assertTrue(shadowOf(reader.webView).getLastEvaluatedJavascript().contains("caretRangeFromPoint"));
		// The end offset is the start plus the paragraph's length; for example, start 6 with
		// "Ann's quick fox." (16 characters) gives 22.
		shadowOf(reader.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"word\":\"" + word + "\",\"text\":\""
			+ text + "\",\"start\":" + start + ",\"end\":" + (start + text.length()) + "}");
		touch(reader, MotionEvent.ACTION_UP, 60, 40);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu;
	}

	private static View menuButton(PopupWindow menu, int action) {
		// The menu's buttons are direct children in order; the tests use 0 for copy, 1 for look up
		// and 2 for a note.
		return ((ViewGroup) menu.getContentView()).getChildAt(action);
	}

	private static PageEntry only(List<?> marks) {
		// Exactly one row is expected; the cast fails if the list holds anything else.
		assertEquals(1, marks.size());
		return (PageEntry) marks.get(0);
	}

	@Test
	public void aPullPastTheThresholdBookmarksThePageWithTheTextOnIt() throws Exception {
		String id = importBook("One.", "Two.");
		ReaderActivity reader = open(id);
		layout(reader, 3);
		tap(reader, right(reader), 100);
		assertEquals(View.INVISIBLE, reader.bookmarkIcon.getVisibility());

		pull(reader);
		// The pull makes the reader ask the page for the text of the element at a point; the test
		// answers with "One.".
		assertTrue(lastUrl(reader).startsWith("javascript:window.MyHTMLOUT.getBookmarkText(getElementFromPoint("));
		page(reader).getBookmarkText("One.");
		settle();
		// Rows of type 1 are bookmarks here and rows of type 2 are notes, as the queries in these
		// tests use them.
		PageEntry mark = only(db.queryAllBookmarks(1, id));
		assertEquals(0, mark.entryId);
		assertEquals(1, mark.chapterPageIndex);
		assertEquals(0.5f, mark.percent, 0.001f);
		assertEquals("Chapter 1", mark.title);
		assertEquals("One.", mark.subtitle);
		assertEquals(View.VISIBLE, reader.bookmarkIcon.getVisibility());
		tap(reader, right(reader), 100);
		// Moving to another page hides the icon, because the mark belongs only to page index 1.
		assertEquals(View.INVISIBLE, reader.bookmarkIcon.getVisibility());
	}

	@Test
	public void theSamePullOnAMarkedPageRemovesItsBookmark() throws Exception {
		String id = importBook("One.");
		BookDatabase.getInstance().insertBookmark(1, id, 0, 1, 0.5f, 0.5f, "Chapter 1", "One.", "", 1, 1);
		ReaderActivity reader = open(id);
		layout(reader, 3);
		tap(reader, right(reader), 100);
		assertEquals(View.VISIBLE, reader.bookmarkIcon.getVisibility());

		pull(reader);
		assertTrue(db.queryAllBookmarks(1, id).isEmpty());
		assertEquals(View.INVISIBLE, reader.bookmarkIcon.getVisibility());
		// Removing the only mark also resets bookmarkAtPage to 0.
		assertEquals(0, reader.bookmarkAtPage);
	}

	@Test
	public void aBookmarkOnTheLastPageOfAChapterThatEndsMidPageIsFoundAndRemoved() throws Exception {
		String id = importBook("One.");
		ReaderActivity reader = open(id);
		// A layout of 2.5 pages makes index 2 a partial last page; two taps reach it, and its mark
		// must be matched again when it is removed.
		layout(reader, 2.5f);
		tap(reader, right(reader), 100);
		tap(reader, right(reader), 100);
		pull(reader);
		page(reader).getBookmarkText("One.");
		settle();
		assertEquals(2, only(db.queryAllBookmarks(1, id)).chapterPageIndex);
		assertEquals(View.VISIBLE, reader.bookmarkIcon.getVisibility());
		pull(reader);
		assertTrue(db.queryAllBookmarks(1, id).isEmpty());
	}

	@Test
	public void aLongPressShowsTheMenuWhoseCopyAndLookUpTakeTheWord() throws Exception {
		ReaderActivity reader = open(importBook("The quick fox."));
		layout(reader, 1);
		PopupWindow menu = longPress(reader, "quick", "The quick fox.", 0);
		assertEquals(0, reader.pageIndex);
		menuButton(menu, 0).performClick();
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("quick", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying shows the finished-copying toast and closes the menu.
		assertEquals(reader.getString(R.string.FinishCoping), ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isShowing());

		menu = longPress(reader, "fox", "The quick fox.", 0);
		menuButton(menu, 1).performClick();
		settle();
		Intent lookUp = shadowOf(reader).getNextStartedActivity();
		assertEquals(DictionaryActivity.class.getName(), lookUp.getComponent().getClassName());
		// Look up starts the dictionary with the chosen word in the "srcWord" extra.
		assertEquals("fox", lookUp.getStringExtra("srcWord"));
		assertFalse(menu.isShowing());
	}

	@Test
	public void aNoteIsSavedAndHighlightedAndATapOnItEditsOrDeletesIt() throws Exception {
		// The text closes the first paragraph and opens a second, so the quote is a paragraph of
		// its own, and its apostrophe tests the escaping.
		String id = importBook("Intro.</p><p>Ann's quick fox.");
		ReaderActivity reader = open(id);
		layout(reader, 2);
		menuButton(longPress(reader, "quick", "Ann's quick fox.", 6), 2).performClick();
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A new note's dialog hides the delete button.
		assertEquals(View.GONE, dialog.findViewById(R.id.btnDelete).getVisibility());
		((EditText) dialog.findViewById(R.id.inputEditTextMultiLines)).setText("Sly");
		dialog.findViewById(R.id.btnOk).performClick();

		PageEntry note = only(db.queryAllBookmarks(2, id));
		// The subtitle packs start 6, end 22 and the quote, separated by ";;;;;".
		assertEquals("6;;;;;22;;;;;Ann's quick fox.", note.subtitle);
		assertEquals("Sly", note.detail);
		assertEquals("Chapter 1", note.title);
		assertEquals(0, note.entryId);
		assertEquals(0.25f, note.percent, 0.001f);
		// The quote goes into the page script as a string: its quote mark is escaped.
		assertEquals("javascript:EpubReader_HighlightString('Ann\\'s quick fox.'," + note.index + ",6,22)", lastUrl(reader));
		assertFalse(dialog.isShowing());

		// The answer marks a tap on a highlight carrying the note's row index, which reopens that
		// note's dialog with its text.
		tapOn(reader, 60, 40, "bookmark;;;;;" + note.index + ";;;;;60;;;;;40");
		dialog = ShadowDialog.getLatestDialog();
		EditText text = (EditText) dialog.findViewById(R.id.inputEditTextMultiLines);
		assertEquals("Sly", text.getText().toString());
		text.setText("Very sly");
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals("Very sly", db.getBookmarkById(note.index).detail);

		tapOn(reader, 60, 40, "bookmark;;;;;" + note.index + ";;;;;60;;;;;40");
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnDelete).getVisibility());
		dialog.findViewById(R.id.btnDelete).performClick();
		assertTrue(db.queryAllBookmarks(2, id).isEmpty());
		// Deleting the note clears every highlight through the page script, and the reader stays
		// on page 0.
		assertEquals("javascript:EpubReader_RemoveAllHighlights();", lastUrl(reader));
		assertEquals(0, reader.pageIndex);
	}

	/** The contents screen the reader's menu opens; the test starts it from the reader's intent. */
	private static TOCActivity openContents(ReaderActivity reader, ShadowActivity.IntentForResult[] request) {
		openMenu(reader);
		reader.findViewById(R.id.btnContents).performClick();
		// The reader starts the contents screen for a result; keeping the request lets
		// receiveResult route the answer back under the same request code.
		request[0] = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(TOCActivity.class.getName(), request[0].intent.getComponent().getClassName());
		TOCActivity toc = Robolectric.buildActivity(TOCActivity.class, request[0].intent).setup().get();
		TestSupport.noCrashExit();
		return toc;
	}

	private static View row(TOCActivity toc, int position) {
		// A null convertView makes the adapter build a new row, so its labels reflect the
		// adapter's current state.
		return toc.listView.getAdapter().getView(position, null, toc.listView);
	}

	private static String label(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theContentsTabShowsTheChapterTreeAndReturnsTheChapterTappedOrLongPressed() throws Exception {
		String id = importEpub(new String[] {"a.xhtml", "b.xhtml", "c.xhtml", "d.xhtml"}, new int[] {0, 1, 1, 0},
			"Part one.", "Alpha.", "Bravo.", "Part two.");
		BookDatabase.getInstance().saveReadingProgress(id, 2, 0, 0.5f, 0.0f, "Chapter 3", 0);
		ReaderActivity reader = open(id);
		layout(reader, 1);
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		TOCActivity toc = openContents(reader, request);
		assertEquals(id, request[0].intent.getStringExtra("bookId"));
		assertEquals(0, request[0].intent.getIntExtra("type", -1));
		// Type 0 opens the contents tab, and the saved chapter 2 is passed as the current chapter.
		assertEquals(2, request[0].intent.getIntExtra("chapterIndex", -1));

		// The current chapter's part is open and the chapter checked.
		ListView list = toc.listView;
		// Levels {0,1,1,0} make two parts. The current chapter's part is expanded, which gives
		// four rows: Chapter 1, Chapter 2, Chapter 3 and Chapter 4.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Chapter 3", label(row(toc, 2), R.id.textLabel));
		assertEquals(View.VISIBLE, row(toc, 2).findViewById(R.id.checkView).getVisibility());
		assertEquals(View.GONE, row(toc, 1).findViewById(R.id.checkView).getVisibility());
		// A click on a part with children collapses it to two rows, and a second click expands it;
		// neither click closes the screen.
		list.performItemClick(row(toc, 0), 0, 0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Chapter 4", label(row(toc, 1), R.id.textLabel));
		list.performItemClick(row(toc, 0), 0, 0);
		assertEquals(4, list.getAdapter().getCount());
		assertFalse(toc.isFinishing());

		// A click on a leaf chapter finishes with result code 1, and the reader then loads that
		// chapter at page 0.
		list.performItemClick(row(toc, 1), 1, 1);
		assertTrue(toc.isFinishing());
		assertEquals(1, shadowOf(toc).getResultCode());
		shadowOf(reader).receiveResult(request[0].intent, shadowOf(toc).getResultCode(), shadowOf(toc).getResultIntent());
		assertEquals(1, reader.chapterIndex);
		assertTrue(shadowOf(reader.webView).getLastLoadDataWithBaseURL().data.contains("<p>Alpha.</p>"));
		layout(reader, 3);
		assertEquals(0, reader.pageIndex);

		toc = openContents(reader, request);
		// A long press on a part row returns that chapter instead of toggling it.
		toc.listView.getOnItemLongClickListener().onItemLongClick(toc.listView, row(toc, 0), 0, 0);
		shadowOf(reader).receiveResult(request[0].intent, shadowOf(toc).getResultCode(), shadowOf(toc).getResultIntent());
		assertEquals(0, reader.chapterIndex);

		layout(reader, 1);
		toc = openContents(reader, request);
		// Back finishes with result code 0, so the reader stays on chapter 0 and starts no chapter
		// load.
		toc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		toc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(toc.isFinishing());
		assertEquals(0, shadowOf(toc).getResultCode());
		shadowOf(reader).receiveResult(request[0].intent, shadowOf(toc).getResultCode(), shadowOf(toc).getResultIntent());
		assertEquals(0, reader.chapterIndex);
		assertFalse(reader.isChapterLoading);
	}

	@Test
	public void theContentsSelectTheCurrentChaptersRowAfterAClosedPart() throws Exception {
		String id = importEpub(new String[] {"a.xhtml", "b.xhtml", "c.xhtml", "d.xhtml"}, new int[] {0, 1, 1, 0},
			"Part one.", "Alpha.", "Bravo.", "Part two.");
		BookDatabase.getInstance().saveReadingProgress(id, 3, 0, 0.5f, 0.0f, "Chapter 4", 0);
		ReaderActivity reader = open(id);
		layout(reader, 1);
		TOCActivity toc = openContents(reader, new ShadowActivity.IntentForResult[1]);
		// Saved progress in Chapter 4 leaves the first part collapsed; after a second of looper
		// time, the selection lands on row 1, which is Chapter 4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, toc.listView.getAdapter().getCount());
		assertEquals(1, toc.listView.getSelectedItemPosition());
	}

	@Test
	public void theBookmarkAndNoteTabsListThemAndATapOpensThatPlace() throws Exception {
		String id = importBook("One.", "Two.");
		BookDatabase.getInstance().insertBookmark(1, id, 1, 1, 0.8f, 0.75f, "Chapter 2", "Two.", "", 1, 1);
		// This seeds one bookmark in chapter 1 at page 1 and one note in chapter 0, each under its
		// own type.
		BookDatabase.getInstance().insertBookmarkWithStatus(2, id, 0, 0, 0.2f, 0.25f, "Chapter 1", "0;;;;;4;;;;;One.", "First note", 1, 0, 1);
		ReaderActivity reader = open(id);
		layout(reader, 1);
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		TOCActivity toc = openContents(reader, request);

		// button_three shows the notes tab, where the row's detail is the note text; button_two
		// shows the bookmarks tab, whose rows also show a progress view.
		toc.findViewById(R.id.button_three).performClick();
		assertEquals(1, toc.listView.getAdapter().getCount());
		assertEquals("Chapter 1", label(row(toc, 0), R.id.textLabel));
		assertEquals("First note", label(row(toc, 0), R.id.detailTextLabel));
		toc.findViewById(R.id.button_two).performClick();
		assertEquals(1, toc.listView.getAdapter().getCount());
		View row = row(toc, 0);
		assertEquals("Chapter 2", label(row, R.id.textLabel));
		assertEquals("Two.", label(row, R.id.detailTextLabel));
		assertEquals(View.VISIBLE, row.findViewById(R.id.progressView).getVisibility());

		toc.listView.performItemClick(row, 0, 0);
		assertTrue(toc.isFinishing());
		shadowOf(reader).receiveResult(request[0].intent, shadowOf(toc).getResultCode(), shadowOf(toc).getResultIntent());
		assertEquals(1, reader.chapterIndex);
		layout(reader, 2);
		// Laid out as two pages, the reader opens the bookmarked chapter at the marked page 1, so
		// the icon shows.
		assertEquals(1, reader.pageIndex);
		assertEquals(View.VISIBLE, reader.bookmarkIcon.getVisibility());
	}

	@Test
	public void theContentsScreenOpensOnTheBookmarkOrNoteTabAndShowsATipWhenEmpty() throws Exception {
		String id = importBook("One.");
		BookDatabase.getInstance().insertBookmark(1, id, 0, 0, 0.5f, 0.5f, "Chapter 1", "One.", "", 1, 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TOCActivity.class)
			.putExtra("bookId", id).putExtra("type", 2).putExtra("chapterIndex", 0);
		TOCActivity toc = Robolectric.buildActivity(TOCActivity.class, intent).setup().get();
		TestSupport.noCrashExit();
		assertEquals(0, toc.listView.getAdapter().getCount());
		assertEquals(View.VISIBLE, toc.tipImage.getVisibility());
		assertEquals(R.drawable.tip_add_note, shadowOf(toc.tipImage.getDrawable()).getCreatedFromResId());

		toc.findViewById(R.id.button_two).performClick();
		assertEquals(1, toc.listView.getAdapter().getCount());
		assertEquals(View.INVISIBLE, toc.tipImage.getVisibility());
		// button_one switches to the contents tab, which lists the single chapter.
		toc.findViewById(R.id.button_one).performClick();
		assertEquals(1, toc.listView.getAdapter().getCount());
		assertEquals("Chapter 1", label(row(toc, 0), R.id.textLabel));
	}

	@Test
	public void aChapterFileNamedWithPercentOrSpaceOpensFromTheReaderContentsAndLinks() throws Exception {
		String id = importEpub(new String[] {"start.xhtml", "100%25%20done.xhtml"}, new int[] {0, 0}, "Start.", "Done.");
		ReaderActivity reader = open(id);
		String path = ((TocEntry) reader.chapters.get(1)).filePath;
		// The stored chapter path is the decoded file name, and both the reader and the database
		// hold it.
		assertTrue(path.endsWith("/OEBPS/100% done.xhtml"));
		assertTrue(ReaderUtils.fileExists(path));
		assertEquals(path, BookDatabase.getInstance().getChapter(id, 1).filePath);
		layout(reader, 1);

		// The link's raw path encodes the decoded name again, as "100%25%20done.xhtml", and adds
		// the fragment "#end". The reader must decode it to open chapter 1 and keep "end" as the
		// anchor.
		tapOn(reader, 50, 50, "a;;;;;file://" + new URI(null, null, path, null).getRawPath() + "#end;;;;;50;;;;;50");
		assertEquals(1, reader.chapterIndex);
		assertTrue(shadowOf(reader.webView).getLastLoadDataWithBaseURL().data.contains("<p>Done.</p>"));
		assertEquals("end", reader.anchor);

		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		layout(reader, 1);
		TOCActivity toc = openContents(reader, request);
		assertEquals(2, toc.listView.getAdapter().getCount());
		// The check mark sits on the second row, the chapter opened through the link.
		assertEquals(View.VISIBLE, row(toc, 1).findViewById(R.id.checkView).getVisibility());
	}
}
