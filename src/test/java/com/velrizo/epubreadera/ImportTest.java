/*
 * Robolectric tests for the message centre tab, the file selector, the import pipeline and the
 * downloading table. Each test starts from TestSupport.freshApp, opens the main screen and the
 * message-centre activity, then acts through row clicks, shadowed activity results and direct
 * calls on MainViewController. Imports run in the background, so tests poll
 * MainViewController.getImportingBooks until it is empty before checking the database and files.
 * Table rows are found by the Integer tags UITableView puts on them, and test EPUBs are written as
 * ZIP files under the Books folder of external storage.
 */
package com.velrizo.epubreadera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.locallibrary.MyFileSelectorActivity;
import com.velrizo.epubreadera.locallibrary.WiFiTansportActivity;
import com.velrizo.epubreadera.onlinecatalog.CatalogEntry;
import com.velrizo.epubreadera.preferences.PreferenceActivity;
import com.velrizo.epubreadera.reader.BookInfo;
import com.velrizo.epubreadera.widgets.ProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** The message centre, the file selector, the import pipeline and the downloading table. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
	/**
	 * Folder under external storage where the test books are written; the helpers create it on
	 * demand with mkdirs.
	 */
	private File books;
	private MainViewController main;
	private MessagesViewController messages;

	@Before
	public void setUp() {
		TestSupport.freshApp();
		books = new File(Environment.getExternalStorageDirectory(), "Books");
	}

	/** The main screen, then its message-centre tab (Robolectric does not start tab children). */
	static MessagesViewController openMessages() {
		Robolectric.buildActivity(MainViewController.class).setup();
		TestSupport.noCrashExit();
		MessagesViewController messages = Robolectric.buildActivity(MessagesViewController.class).setup().get();
		TestSupport.noCrashExit();
		return messages;
	}

	private void open() {
		messages = openMessages();
		// Read through the static getInstance, so open must run after openMessages has built the
		// main activity.
		main = MainViewController.getInstance();
	}

	/** The table rows UITableView tags with their index (the dividers carry no tag). */
	static ArrayList<View> rows(MessagesViewController messages, int tableId) {
		ViewGroup table = (ViewGroup) messages.findViewById(tableId);
		ArrayList<View> rows = new ArrayList<>();
		// Only tagged children are kept, so the returned index equals the cell index: row,
		// divider, row, divider, row gives three rows.
		for (int i = 0; i < table.getChildCount(); i++)
			if (table.getChildAt(i).getTag() instanceof Integer) rows.add(table.getChildAt(i));
		return rows;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private View badge() {
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// The badge lives in the indicator view of the tab spec tagged with the MessageCenter
		// string.
		return shadowOf(shadowOf(tabHost).getSpecByTag(main.getString(R.string.MessageCenter))).getIndicatorAsView().findViewById(R.id.badgeView);
	}

	private Intent tapImportRow() {
		// The fourth row (index 3) is the import row; it must start the selector for a result with
		// request code 1.
		rows(messages, R.id.tableViewCommon).get(3).performClick();
		ShadowActivity.IntentForResult started = shadowOf(messages).getNextStartedActivityForResult();
		assertEquals(MyFileSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		return started.intent;
	}

	private MyFileSelectorActivity selector() {
		// Built from the intent the import row produced, then the main looper is idled so posted
		// work finishes before assertions read the list.
		MyFileSelectorActivity selector = Robolectric.buildActivity(MyFileSelectorActivity.class, tapImportRow()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return selector;
	}

	private static ArrayList<String> shownNames(MyFileSelectorActivity selector) {
		ArrayList<String> names = new ArrayList<>();
		// Items are plain names, with "up_level" first when the folder has a parent.
		for (int i = 0; i < selector.getListAdapter().getCount(); i++) names.add((String) selector.getListAdapter().getItem(i));
		return names;
	}

	private static void tapRow(MyFileSelectorActivity selector, int position) {
		ListView list = selector.getListView();
		// No row view is passed; the position doubles as the item id.
		list.performItemClick(null, position, position);
	}

	/** The check mark the row shows: true for check_selected, false for check_empty. */
	private static boolean checked(MyFileSelectorActivity selector, int position) {
		View row = selector.getListAdapter().getView(position, null, selector.getListView());
		// Reads which drawable resource the row's check image was created from, not what it looks
		// like.
		int res = shadowOf(((ImageView) row.findViewById(R.id.checkBox)).getDrawable()).getCreatedFromResId();
		return res == R.drawable.check_selected;
	}

	private static ArrayList<String> confirm(MyFileSelectorActivity selector) {
		selector.findViewById(R.id.buttonConfirm).performClick();
		// A confirmed selection must finish the selector with result code 1 and the chosen paths
		// under "selectedFiles".
		assertTrue(selector.isFinishing());
		assertEquals(1, shadowOf(selector).getResultCode());
		return shadowOf(selector).getResultIntent().getStringArrayListExtra("selectedFiles");
	}

	private void importAndWait(File... files) {
		ArrayList<String> paths = new ArrayList<>();
		for (File f : files) paths.add(f.getPath());
		// importFiles returns before the work is done, so the helper polls until the importing
		// list is empty.
		main.importFiles(paths, false);
		TestSupport.waitFor(() -> MainViewController.getImportingBooks().isEmpty());
	}

	private static String bookId(File epub) {
		// The id hashes the file name followed by the file length: a 1234-byte "a.epub" hashes the
		// text "a.epub1234", so renaming or resizing a file changes its id.
		return ReaderUtils.md5Hex(epub.getName() + epub.length());
	}

	/** An EPUB of two chapters whose OPF names a PNG cover. */
	private static File coverEpub(File file, String title, String author) throws IOException {
		file.getParentFile().mkdirs();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 60 by 90 PNG serves as the cover image.
		ImageIO.write(new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB), "png", png);
		// try-with-resources closes the ZIP, which writes its central directory before any test
		// reads the file.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			// The cover meta points to the manifest item cover-img, which maps to OEBPS/cover.png
			// written at the end.
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator>"
				+ "<dc:identifier id=\"id\">x</dc:identifier><meta name=\"cover\" content=\"cover-img\"/></metadata><manifest>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"cover-img\" href=\"cover.png\" media-type=\"image/png\"/>"
				+ "<item id=\"c0\" href=\"c0.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "</manifest><spine toc=\"ncx\"><itemref idref=\"c0\"/><itemref idref=\"c1\"/></spine></package>");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
				+ "<navPoint id=\"n0\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"c0.xhtml\"/></navPoint>"
				+ "<navPoint id=\"n1\" playOrder=\"2\"><navLabel><text>Two</text></navLabel><content src=\"c1.xhtml\"/></navPoint></navMap></ncx>");
			// The two chapters match the spine entries and the two navPoints of the NCX.
			for (int i = 0; i < 2; i++)
				put(zip, "OEBPS/c" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c" + i
					+ "</title></head><body><p>Text " + i + "</p></body></html>");
			zip.putNextEntry(new ZipEntry("OEBPS/cover.png"));
			zip.write(png.toByteArray());
			zip.closeEntry();
		}
		return file;
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	@Test
	public void theMessageCentreListsItsActionsAndEachRowOpensItsScreen() {
		// The saved sync time appears on row 1 after the LatestSyncAt label and a colon.
		ReaderUtils.setPrefString("epubReaderLatestSyncTime", "2026-01-02 03:04:05");
		open();
		ArrayList<View> rows = rows(messages, R.id.tableViewCommon);
		assertEquals(4, rows.size());
		int[] labels = {R.string.Preference, R.string.SynchronizeReadingRecords, R.string.WiFiTransmission, R.string.ImportLocalBook};
		for (int i = 0; i < 4; i++) assertEquals(messages.getString(labels[i]), text(rows.get(i), R.id.tableCellLabel));
		assertEquals(messages.getString(R.string.LatestSyncAt) + ":2026-01-02 03:04:05", text(rows.get(1), R.id.tableCellSubtitle));
		assertEquals(messages.getString(R.string.app_name) + " 1.0", text(messages.getWindow().getDecorView(), R.id.VersionInfo));

		rows.get(0).performClick();
		assertEquals(PreferenceActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		// The WiFi row also starts for a result, with request code 2.
		rows.get(2).performClick();
		ShadowActivity.IntentForResult wifi = shadowOf(messages).getNextStartedActivityForResult();
		assertEquals(WiFiTansportActivity.class.getName(), wifi.intent.getComponent().getClassName());
		assertEquals(2, wifi.requestCode);
		// initPath is the app root folder, yet the next test shows the selector opening at the
		// saved last import folder instead.
		assertEquals(ReaderUtils.getAppRootDir(), tapImportRow().getStringExtra("initPath"));
	}

	@Test
	public void theFileSelectorMovesBetweenFoldersSelectsEpubFilesAndReturnsThem() throws IOException {
		File sub = new File(books, "sub");
		sub.mkdirs();
		File a = TestSupport.makeEpub(new File(books, "a.epub"), "A", "Ann", "a");
		// Upper-case ".EPUB" must still be accepted as a book file.
		File b = TestSupport.makeEpub(new File(books, "B.EPUB"), "B", "Bob", "b");
		// Neither this text file nor the dot-prefixed EPUB may appear in the list.
		Files.write(new File(books, "notes.txt").toPath(), new byte[] {1});
		Files.write(new File(books, ".hidden.epub").toPath(), new byte[] {1});
		ReaderUtils.setPrefString("epubReaderLastImportDir", sub.getPath());
		open();
		MyFileSelectorActivity selector = selector();
		assertEquals(sub.getPath(), text(selector.getWindow().getDecorView(), R.id.mPath));
		// The saved folder is empty, so only the way up is shown.
		assertEquals(Arrays.asList("up_level"), shownNames(selector));

		tapRow(selector, 0);
		assertEquals(books.getPath(), text(selector.getWindow().getDecorView(), R.id.mPath));
		// Order is up_level, then folders, then EPUB files; the skipped files are absent.
		assertEquals(Arrays.asList("up_level", "sub", "a.epub", "B.EPUB"), shownNames(selector));
		tapRow(selector, 1);
		assertEquals(sub.getPath(), text(selector.getWindow().getDecorView(), R.id.mPath));
		// Taps up_level from sub to get back to the Books folder.
		tapRow(selector, 0);

		// On entering a folder, every EPUB is already selected.
		assertTrue(checked(selector, 2) && checked(selector, 3));
		tapRow(selector, 2);
		assertFalse(checked(selector, 2));
		selector.findViewById(R.id.buttonDeselectAll).performClick();
		assertFalse(checked(selector, 3));
		selector.findViewById(R.id.buttonSelectAll).performClick();
		assertTrue(checked(selector, 2) && checked(selector, 3));
		// Deselects B.EPUB so that only a.epub is returned.
		tapRow(selector, 3);

		assertEquals(Arrays.asList(a.getPath()), confirm(selector));
		// The folder showing at confirm time is saved as the next start folder.
		assertEquals(books.getPath(), ReaderUtils.getPrefString("epubReaderLastImportDir", ""));
		// Confirming only returns paths; it never moves or deletes the files.
		assertTrue(b.exists());
	}

	@Test
	public void aChosenBookIsImportedWithItsRowsFilesAndThumbnail() throws Exception {
		File epub = coverEpub(new File(books, "cover story.epub"), "Cover Story", "Bea");
		ReaderUtils.setPrefBool("epubReaderCommonAutoSync", false);
		open();
		LibraryViewController library = Robolectric.buildActivity(LibraryViewController.class).setup().get();
		TestSupport.noCrashExit();
		ListView shelf = (ListView) library.findViewById(R.id.listView);
		int shelfRows = shelf.getAdapter().getCount();
		Intent request = tapImportRow();
		Intent result = new Intent().putStringArrayListExtra("selectedFiles", new ArrayList<>(Arrays.asList(epub.getPath())));
		// Feeds the selector's result straight back with code 1, without running the selector.
		shadowOf(messages).receiveResult(request, 1, result);

		ArrayList<View> importing = rows(messages, R.id.tableViewImporting);
		assertEquals(1, importing.size());
		assertEquals("cover story.epub", text(importing.get(0), R.id.tableCellLabel));
		// While importing, the row shows its progress view and the badge counts the running
		// import.
		assertEquals(View.VISIBLE, importing.get(0).findViewById(R.id.tableCellProgressView).getVisibility());
		assertEquals("1", ((TextView) badge()).getText().toString());
		assertEquals(View.VISIBLE, badge().getVisibility());

		TestSupport.waitFor(() -> MainViewController.getImportingBooks().isEmpty());
		String id = bookId(epub);
		BookInfo info = BookDatabase.getInstance().getBookInfo(id);
		assertEquals("Cover Story", info.title);
		assertEquals("Bea", info.author);
		assertEquals(2, BookDatabase.getInstance().queryChapters(id, true).size());
		// Import creates exactly one bookmark for the new book.
		assertEquals(1, BookDatabase.getInstance().queryAllBookmarks(0, id).size());
		assertTrue(new File(ReaderUtils.getBookDir(id), "OEBPS/c1.xhtml").isFile());
		// The thumbnail is made from the PNG cover named in the OPF.
		assertTrue(new File(ReaderUtils.getThumbPath(id)).length() > 0);
		assertTrue(epub.exists());
		// The library shelf, open in another activity, gains the imported book without being
		// rebuilt by the test.
		assertTrue(shelf.getAdapter().getCount() > shelfRows);
		assertEquals(0, rows(messages, R.id.tableViewImporting).size());
		// An empty badge is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, badge().getVisibility());
	}

	@Test
	public void theDownloadingTableShowsEachDownloadWithItsProgress() {
		open();
		CatalogEntry book = new CatalogEntry();
		book.source = "http://127.0.0.1:9/get?id=b001";
		book.title = "Store Book";
		book.subtitle = "Ann";
		book.progress = 0.25f;
		// One progress report is enough to add a row with title, subtitle and the 0.25 progress.
		main.onDownloadProgress(book);

		ArrayList<View> downloading = rows(messages, R.id.tableViewDownloading);
		assertEquals(1, downloading.size());
		assertEquals("Store Book", text(downloading.get(0), R.id.tableCellLabel));
		assertEquals("Ann", text(downloading.get(0), R.id.tableCellSubtitle));
		ProgressView bar = (ProgressView) downloading.get(0).findViewById(R.id.tableCellProgressView);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The progress is read by reflection from the ProgressView's private "progress" field.
		assertEquals(0.25f, (float) ReflectionHelpers.getField(bar, "progress"), 0.001f);
		assertEquals("1", ((TextView) badge()).getText().toString());

		// Aborting removes the row and hides the badge.
		main.onDownloadAborted(book);
		assertEquals(0, rows(messages, R.id.tableViewDownloading).size());
		assertEquals(View.INVISIBLE, badge().getVisibility());
	}

	@Test
	public void atMostFiveImportsRunAndAFailedOneMakesWayForTheQueue() throws IOException {
		File broken = new File(books, "broken.epub");
		broken.getParentFile().mkdirs();
		Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		ArrayList<String> paths = new ArrayList<>(Arrays.asList(broken.getPath()));
		File[] good = new File[5];
		for (int i = 0; i < 5; i++) {
			good[i] = TestSupport.makeEpub(new File(books, "book" + i + ".epub"), "Book " + i, "Ann", "text " + i);
			paths.add(good[i].getPath());
		}
		open();
		// Six books are given but only five may run at once; the broken one comes first, so its
		// failure must free a slot for the sixth.
		main.importFiles(paths, false);
		assertEquals(5, MainViewController.getImportingBooks().size());
		assertEquals(5, rows(messages, R.id.tableViewImporting).size());
		assertEquals("5", ((TextView) badge()).getText().toString());

		TestSupport.waitFor(() -> MainViewController.getImportingBooks().isEmpty());
		for (File f : good) assertTrue(f.getName(), BookDatabase.getInstance().bookExists(bookId(f)));
		// The file that is not a ZIP never reaches the database.
		assertFalse(BookDatabase.getInstance().bookExists(bookId(broken)));
		assertEquals(0, rows(messages, R.id.tableViewImporting).size());
		assertEquals(View.INVISIBLE, badge().getVisibility());
	}

	@Test
	public void aQueuedBookChosenAgainDoesNotStopTheQueue() throws IOException {
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < 7; i++) paths.add(TestSupport.makeEpub(new File(books, "book" + i + ".epub"), "Book " + i, "Ann", "text").getPath());
		open();
		// The first call queues six (five run, one waits); the second repeats book5, still queued,
		// and adds book6, which must still be imported.
		main.importFiles(new ArrayList<>(paths.subList(0, 6)), false);
		main.importFiles(new ArrayList<>(paths.subList(5, 7)), false);
		TestSupport.waitFor(() -> MainViewController.getImportingBooks().isEmpty());
		assertTrue(BookDatabase.getInstance().bookExists(bookId(new File(paths.get(6)))));
	}

	@Test
	public void booksAlreadyInTheLibraryAreSkippedUnlessTheCheckBoxAsksAgain() throws IOException {
		File a = TestSupport.makeEpub(new File(books, "a.epub"), "A", "Ann", "a");
		File b = TestSupport.makeEpub(new File(books, "b.epub"), "B", "Bob", "b");
		ReaderUtils.setPrefString("epubReaderLastImportDir", books.getPath());
		open();
		// After a.epub is imported, the selector leaves it unselected and returns only b.epub.
		importAndWait(a);

		assertEquals(Arrays.asList(b.getPath()), confirm(selector()));
		MyFileSelectorActivity again = selector();
		((CheckBox) again.findViewById(R.id.checkBox)).setChecked(true);
		assertEquals(Arrays.asList(a.getPath(), b.getPath()), confirm(again));
	}

	@Test
	public void deleteAsksFirstAndRemovesOnlyTheSelectedFilesFromDisk() throws IOException {
		File a = TestSupport.makeEpub(new File(books, "a.epub"), "A", "Ann", "a");
		File b = TestSupport.makeEpub(new File(books, "b.epub"), "B", "Bob", "b");
		new File(books, "sub").mkdirs();
		ReaderUtils.setPrefString("epubReaderLastImportDir", books.getPath());
		open();
		MyFileSelectorActivity selector = selector();
		selector.findViewById(R.id.buttonDeselectAll).performClick();
		// With nothing selected, delete shows the NoSelectedBook hint instead of a confirmation.
		selector.findViewById(R.id.buttonDelete).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals(selector.getString(R.string.NoSelectedBook), text(hint.getWindow().getDecorView(), R.id.dialog_message));
		hint.findViewById(R.id.positiveButton).performClick();

		// Rows are up_level, sub, a.epub, b.epub, so index 3 selects only b.epub.
		tapRow(selector, 3);
		selector.findViewById(R.id.buttonDelete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation appends the count in parentheses, "(1)" for one file.
		assertEquals(selector.getString(R.string.ConfirmDeleteSeletedBook) + "(1)", text(confirm.getWindow().getDecorView(), R.id.dialog_message));
		confirm.findViewById(R.id.positiveButton).performClick();
		assertFalse(b.exists());
		assertTrue(a.exists());
		// After deletion the list is rebuilt without b.epub.
		assertArrayEquals(new Object[] {"up_level", "sub", "a.epub"}, shownNames(selector).toArray());
	}
}
