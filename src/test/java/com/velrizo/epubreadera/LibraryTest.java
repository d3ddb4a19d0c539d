/*
 * Robolectric tests for LibraryViewController in its two shelf styles: style 1 is the
 * LocalLibraryView list and style 2 the LibraryShelfView grid. The style is saved in the
 * epubReaderLibraryStyle pref. Books are inserted straight into BookDatabase, or imported through
 * MainViewController when a test needs files on disk, and each screen is rebuilt with Robolectric
 * so it reads the prefs afresh. List rows are found by their textLabel title, starting at position
 * 1 because position 0 is the filter bar. Grid cells are found inside each row's rowContainer by
 * their book-id tag. Dialogs and popovers are answered through the latest shadow dialog or the
 * last view added to the screen.
 */
package com.velrizo.epubreadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.ConfirmCallback;
import com.velrizo.epubreadera.classes.ConfirmDialog;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.HintDialog;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.locallibrary.ChangeSubjectActivity;
import com.velrizo.epubreadera.locallibrary.LibraryShelfView;
import com.velrizo.epubreadera.locallibrary.LocalLibraryView;
import com.velrizo.epubreadera.reader.BookInfo;
import com.velrizo.epubreadera.reader.ReaderActivity;
import com.velrizo.epubreadera.widgets.ProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Library tab (LibraryViewController with the list and the grid shelf) and its subject screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private BookDatabase db;

	@Before
	public void setUp() {
		TestSupport.freshApp();
		db = BookDatabase.getInstance();
		// Tables are created after freshApp so each test starts with an empty database.
		db.createTables();
	}

	// ---- books and screens ----

	private void book(String id, String title, String author, String subject, int daysAgo) {
		// Days become seconds before subtracting: daysAgo 2 gives now minus 172800. The insert
		// must report success or the test fails here.
		assertTrue(db.insertBook(id, title, author, subject, "", "", ReaderUtils.currentUnixTime() - daysAgo * 86400));
	}

	/** The main screen, which imports; auto-sync after an import is off (no network here). */
	private static MainViewController main() {
		ReaderUtils.setPrefBool("epubReaderCommonAutoSync", false);
		MainViewController main = Robolectric.buildActivity(MainViewController.class).setup().get();
		TestSupport.noCrashExit();
		return main;
	}

	/** Imports an EPUB as the file selector's import does; the book id is md5 of file name and size. */
	private static String importEpub(MainViewController main, String name, String title, String author) throws Exception {
		// Imported books are written under Download, not the Books folder the file selector tests
		// use.
		File epub = TestSupport.makeEpub(new File(Environment.getExternalStorageDirectory(), "Download/" + name), title, author, "Text.");
		main.importFiles(list(epub.getPath()), false);
		TestSupport.waitFor(() -> MainViewController.getImportingBooks().isEmpty());
		// Same id rule as the importer: "story.epub" of 900 bytes hashes "story.epub900".
		return ReaderUtils.md5Hex(name + epub.length());
	}

	private static LibraryViewController library() {
		LibraryViewController screen = Robolectric.buildActivity(LibraryViewController.class).setup().get();
		TestSupport.noCrashExit();
		return screen;
	}

	private static LibraryViewController library(int style) {
		// Set before the screen is built, because the style is read when the screen is set up.
		ReaderUtils.setPrefInt("epubReaderLibraryStyle", style);
		return library();
	}

	private static ArrayList<String> list(String... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	private static List<String> ids(List<?> books) {
		List<String> ids = new ArrayList<>();
		for (Object book : books) ids.add(((BookInfo) book).bookId);
		return ids;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
	}

	/**
	 * The progress is read by reflection from ProgressView's private field on the row's or cell's
	 * progressView.
	 */
	private static float progress(View root) throws ReflectiveOperationException {
		Field field = ProgressView.class.getDeclaredField("progress");
		field.setAccessible(true);
		return field.getFloat(root.findViewById(R.id.progressView));
	}

	private static void click(LibraryViewController screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void answer(String input) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputEditText)).setText(input);
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	private static void assertReader(LibraryViewController screen, String bookId) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bookId, next.getStringExtra("bookId"));
	}

	// ---- the shelf's rows: list rows by title, grid cells by book id ----

	private static ListView shelfList(LibraryViewController screen) {
		return (ListView) screen.findViewById(R.id.listView);
	}

	private static View row(LibraryViewController screen, int position) {
		ListView list = shelfList(screen);
		// A null convertView makes the adapter build a fresh view each call, so assertions always
		// see the current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> titles(LibraryViewController screen) {
		List<String> titles = new ArrayList<>();
		// Position 0 is skipped, and so are items with no textLabel.
		for (int i = 1; i < shelfList(screen).getAdapter().getCount(); i++) {
			TextView label = (TextView) row(screen, i).findViewById(R.id.textLabel);
			if (label != null) titles.add(label.getText().toString());
		}
		return titles;
	}

	private static int rowOf(LibraryViewController screen, String title) {
		for (int i = 1; i < shelfList(screen).getAdapter().getCount(); i++) {
			TextView label = (TextView) row(screen, i).findViewById(R.id.textLabel);
			if (label != null && label.getText().toString().equals(title)) return i;
		}
		throw new AssertionError("no row " + title);
	}

	private static void tap(LibraryViewController screen, String title) {
		int position = rowOf(screen, title);
		// Clicks with the freshly built row view, so listeners that read the view get a real one.
		shelfList(screen).performItemClick(row(screen, position), position, 0);
	}

	private static List<View> cells(LibraryViewController screen) {
		List<View> cells = new ArrayList<>();
		for (int i = 1; i < shelfList(screen).getAdapter().getCount(); i++) {
			ViewGroup shelfRow = (ViewGroup) row(screen, i).findViewById(R.id.rowContainer);
			for (int j = 0; j < shelfRow.getChildCount(); j++) {
				// Children tagged with an empty string are skipped; every other tag is a book id.
				if (!"".equals(shelfRow.getChildAt(j).getTag())) cells.add(shelfRow.getChildAt(j));
			}
		}
		return cells;
	}

	private static List<Object> cellIds(LibraryViewController screen) {
		List<Object> ids = new ArrayList<>();
		for (View cell : cells(screen)) ids.add(cell.getTag());
		return ids;
	}

	private static View cell(LibraryViewController screen, String bookId) {
		for (View cell : cells(screen)) if (bookId.equals(cell.getTag())) return cell;
		throw new AssertionError("no cell " + bookId);
	}

	/** Picks a name in the subject or author popover the filter button opened. */
	private static void pick(LibraryViewController screen, String name) {
		ViewGroup host = (ViewGroup) screen.findViewById(R.id.viewsContainer);
		// The popover opened by the filter button is the last child added to viewsContainer.
		ListView popover = (ListView) host.getChildAt(host.getChildCount() - 1).findViewById(R.id.listView);
		ListAdapter adapter = popover.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, popover);
			if (text(item, R.id.textLabel).equals(name)) {
				popover.performItemClick(item, i, i);
				return;
			}
		}
		throw new AssertionError("no popover item " + name);
	}

	// ---- one test per job ----

	@Test
	public void theShelfShowsTheBooksWithAuthorCoverAndProgressInTheSavedStyle() throws Exception {
		book("a1", "Alpha", "Ann", "", 0);
		// The 0.5 saved here is the progress both the grid cell and the list row must show.
		db.saveReadingProgress("a1", 2, 0, 0.5f, 0.1f, "", ReaderUtils.currentUnixTime());

		// No style pref has been set yet, so the grid is the default style.
		LibraryViewController grid = library();
		assertTrue(((ViewGroup) grid.findViewById(R.id.containerView)).getChildAt(0) instanceof LibraryShelfView);
		View cell = cell(grid, "a1");
		assertTrue(((ImageView) cell.findViewById(R.id.thumbImageView)).getDrawable() != null);
		assertEquals(0.5f, progress(cell), 0.001f);

		LibraryViewController list = library(1);
		assertTrue(((ViewGroup) list.findViewById(R.id.containerView)).getChildAt(0) instanceof LocalLibraryView);
		View row = row(list, rowOf(list, "Alpha"));
		assertEquals("Ann", text(row, R.id.detailTextLabel));
		assertTrue(((ImageView) row.findViewById(R.id.imageView)).getDrawable() != null);
		assertEquals(0.5f, progress(row), 0.001f);
	}

	@Test
	public void theListAndGridButtonsSaveTheStyleAndRebuildTheShelf() {
		book("a1", "Alpha", "Ann", "", 0);
		LibraryViewController screen = library(2);
		click(screen, R.id.btnList);
		// Each check reads with the other style as its default, so a pref that was never written
		// would fail the assertion.
		assertEquals(1, ReaderUtils.readIntPref("epubReaderLibraryStyle", 2));
		assertEquals(Arrays.asList("Alpha"), titles(screen));
		click(screen, R.id.btnGrid);
		assertEquals(2, ReaderUtils.readIntPref("epubReaderLibraryStyle", 1));
		assertEquals(Arrays.asList("a1"), cellIds(screen));
	}

	@Test
	public void theFilterSegmentRegroupsTheListAndAWrongPasswordKeepsTheFilter() {
		book("p1", "Odes", "Keats", "Poetry", 0);
		book("n1", "Novel", "Austen", "Prose", 1);
		db.updateLastReadingTime("n1", ReaderUtils.currentUnixTime());
		book("s1", "Secret", "Me", "", 2);
		db.updateBookPrivate(list("s1"), 1);
		LibraryViewController screen = library(1);
		// The private book stays off the first segment.
		assertEquals(Arrays.asList("Odes", "Novel"), titles(screen));

		click(screen, R.id.button_two);
		// The second segment keeps only the book that has a last reading time.
		assertEquals(Arrays.asList("Novel"), titles(screen));

		click(screen, R.id.button_three);
		pick(screen, "Poetry");
		// The picked subject is saved so it can be restored later.
		assertEquals("Poetry", ReaderUtils.getPrefString("epubReaderLastSubject", ""));
		assertEquals(Arrays.asList("Odes"), titles(screen));

		click(screen, R.id.button_five);
		answer("1234");
		// A wrong password shows a toast and leaves the previous segment checked, with its list.
		assertEquals(screen.getString(R.string.WrongPassword), ShadowToast.getTextOfLatestToast());
		assertTrue(((RadioButton) screen.findViewById(R.id.button_three)).isChecked());
		assertEquals(Arrays.asList("Odes"), titles(screen));

		click(screen, R.id.button_five);
		answer("8888");
		// The right password shows only the private book.
		assertEquals(Arrays.asList("Secret"), titles(screen));
	}

	@Test
	public void searchShowsTheMatchingBooksAndATapOpensTheOneTapped() {
		book("a1", "Alpha", "Zed", "", 0);
		book("b1", "Beta", "Ann", "", 3);
		book("c1", "Annals", "Bob", "", 4);
		LibraryViewController screen = library(1);
		click(screen, R.id.btnSearch);
		assertEquals(View.VISIBLE, screen.searchBar.getVisibility());
		screen.searchEditText.setText("Ann");
		screen.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Search matches title or author: Beta matches by author, Annals by title.
		assertEquals(Arrays.asList("Beta", "Annals"), titles(screen));
		// the results are one group: the second result is not the second book of the shelf's first group
		tap(screen, "Annals");
		assertReader(screen, "c1");

		click(screen, R.id.btnCancelSearch);
		assertEquals(View.GONE, screen.searchBar.getVisibility());
		assertEquals(Arrays.asList("Alpha", "Beta", "Annals"), titles(screen));
	}

	@Test
	public void editTapsToggleBooksAndALongPressStartsTheSelectionWithThatBook() {
		book("a1", "Alpha", "Ann", "", 0);
		book("b1", "Beta", "Bob", "", 0);
		LibraryViewController screen = library(1);
		ListView list = shelfList(screen);
		int alpha = rowOf(screen, "Alpha");
		// Calls the long-click listener directly, with the row and its position.
		list.getOnItemLongClickListener().onItemLongClick(list, row(screen, alpha), alpha, 0);
		assertEquals(View.VISIBLE, screen.editBar.getVisibility());
		assertEquals(list("a1"), screen.shelf.getSelectedBooks());
		ImageView check = (ImageView) row(screen, alpha).findViewById(R.id.accessoryView);
		assertEquals(R.drawable.check_selected, shadowOf(check.getDrawable()).getCreatedFromResId());

		tap(screen, "Beta");
		tap(screen, "Alpha");
		// Taps in edit mode toggle, so Beta is added and Alpha removed.
		assertEquals(list("b1"), screen.shelf.getSelectedBooks());

		click(screen, R.id.btnCancelEdit);
		assertEquals(View.VISIBLE, screen.titleBar.getVisibility());
		click(screen, R.id.btnEdit);
		assertEquals(View.VISIBLE, screen.editBar.getVisibility());
		// Entering edit mode again starts with an empty selection.
		assertTrue(screen.shelf.getSelectedBooks().isEmpty());
	}

	@Test
	public void theSubjectScreenMovesTheSelectedBooksAndTheShelfRegroups() {
		book("a1", "Alpha", "Ann", "", 0);
		book("b1", "Beta", "Bob", "", 0);
		LibraryViewController screen = library(1);
		click(screen, R.id.button_three);
		// With no subject picked yet, both subjectless books are listed; once Alpha moves to
		// Poetry only Beta stays.
		assertEquals(Arrays.asList("Alpha", "Beta"), titles(screen));
		click(screen, R.id.btnEdit);
		tap(screen, "Alpha");
		click(screen, R.id.btnSubject);
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ChangeSubjectActivity.class.getName(), request.intent.getComponent().getClassName());

		ChangeSubjectActivity subjects = Robolectric.buildActivity(ChangeSubjectActivity.class, request.intent).setup().get();
		subjects.findViewById(R.id.btnAddSubject).performClick();
		answer("Poetry");
		ListView names = (ListView) subjects.findViewById(R.id.listView);
		View first = names.getAdapter().getView(0, null, names);
		assertEquals("Poetry", text(first, R.id.textLabel));
		names.performItemClick(first, 0, 0);
		// Choosing the new subject writes it to the selected book at once and finishes the subject
		// screen.
		assertEquals(Arrays.asList("a1"), ids(db.queryBooks(2, "Poetry")));
		assertTrue(subjects.isFinishing());

		// The subject screen's own result code and intent are passed back to the library.
		shadowOf(screen).receiveResult(request.intent, shadowOf(subjects).getResultCode(), shadowOf(subjects).getResultIntent());
		assertEquals(Arrays.asList("Beta"), titles(screen));
		assertEquals(View.VISIBLE, screen.titleBar.getVisibility());
	}

	@Test
	public void deleteRemovesTheSelectedBooksRowsAndFolder() throws Exception {
		// Imported rather than inserted, so the book has a folder, chapters and a bookmark to
		// delete.
		String id = importEpub(main(), "story.epub", "Story", "Ann");
		book("k1", "Keep", "Bob", "", 0);
		File dir = new File(ReaderUtils.getBookDir(id));
		assertFalse(db.queryChapters(id, true).isEmpty());
		LibraryViewController screen = library(2);
		click(screen, R.id.btnEdit);
		cell(screen, id).performClick();
		click(screen, R.id.btnDelete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.ConfirmDeleteSeletedBook), message(confirm));
		confirm.findViewById(R.id.positiveButton).performClick();
		// The folder is removed asynchronously, so the test waits for it before checking the
		// database.
		TestSupport.waitFor(() -> !dir.exists());
		assertFalse(db.bookExists(id));
		assertTrue(db.queryChapters(id, true).isEmpty());
		assertTrue(db.queryAllBookmarks(0, id).isEmpty());
		assertEquals(Arrays.asList("k1"), cellIds(screen));
		assertEquals(View.VISIBLE, screen.titleBar.getVisibility());
	}

	@Test
	public void aDialogReportsTheButtonTappedOnceAndBackAsCancel() {
		LibraryViewController screen = library(1);
		List<String> answers = new ArrayList<>();
		ConfirmCallback callback = new ConfirmCallback() {
			@Override public void onConfirm(int index) { answers.add("confirm" + index); }
			@Override public void onCancel(int index) { answers.add("cancel" + index); }
		};
		// The last argument is the index the callback reports back.
		new ConfirmDialog(screen, callback, "Confirm", "Sure?", 1).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		new ConfirmDialog(screen, callback, "Confirm", "Sure?", 2).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		new ConfirmDialog(screen, callback, "Confirm", "Sure?", 3).show();
		// Cancelling, as Back does, reports onCancel with the dialog's index.
		ShadowDialog.getLatestDialog().cancel();
		// Idled so that callbacks posted to the main looper run before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		new HintDialog(screen, index -> answers.add("hint" + index), "Hint", "Done.", 4).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("confirm1", "cancel2", "cancel3", "hint4"), answers);
	}

	@Test
	public void privateTakesTheSelectedBooksOffTheShelf() {
		book("a1", "Alpha", "Ann", "", 0);
		book("b1", "Beta", "Bob", "", 0);
		LibraryViewController screen = library(1);
		click(screen, R.id.btnEdit);
		tap(screen, "Alpha");
		click(screen, R.id.btnPrivate);
		// The book moved to private is now returned by queryBooks(4, "") and has left the shelf.
		assertEquals(Arrays.asList("a1"), ids(db.queryBooks(4, "")));
		assertEquals(Arrays.asList("Beta"), titles(screen));
		assertEquals(View.VISIBLE, screen.titleBar.getVisibility());
	}

	@Test
	public void aTapInTheGridOrTheListOpensTheBook() {
		book("a1", "Alpha", "Ann", "", 0);
		LibraryViewController grid = library(2);
		cell(grid, "a1").performClick();
		assertReader(grid, "a1");
		LibraryViewController list = library(1);
		// the filter bar above the rows is the list's first item: a tap or a long press there does nothing
		shelfList(list).performItemClick(row(list, 0), 0, 0);
		assertFalse(shelfList(list).getOnItemLongClickListener().onItemLongClick(shelfList(list), row(list, 0), 0, 0));
		// Neither the tap nor the long press on position 0 starts any activity.
		assertNull(shadowOf(list).getNextStartedActivity());
		tap(list, "Alpha");
		assertReader(list, "a1");
	}

	@Test
	public void theLastBookOpensAtStartOnlyWhenAutoOpenIsOn() {
		book("a1", "Alpha", "Ann", "", 0);
		ReaderUtils.setPrefString(Consts.KEY_LASTREADINGBOOKID, "a1");
		ReaderUtils.setPrefBool("epubReaderCommonAutoOpenLastReading", true);
		// Building the screen with auto-open on starts the reader for the saved last book id.
		assertReader(library(), "a1");
		ReaderUtils.setPrefBool("epubReaderCommonAutoOpenLastReading", false);
		assertNull(shadowOf(library()).getNextStartedActivity());
	}

	@Test
	public void anImportOrASyncReloadsTheShelf() throws Exception {
		MainViewController main = main();
		LibraryViewController screen = library(1);
		importEpub(main, "story.epub", "Story", "Ann");
		assertEquals(Arrays.asList("Story"), titles(screen));

		book("s2", "Synced", "Bob", "", 1);
		// A book inserted directly appears only after onSyncComplete makes the shelf reload.
		main.onSyncComplete();
		assertEquals(Arrays.asList("Story", "Synced"), titles(screen));
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void withNothingSelectedTheEditButtonsShowTheHint() {
		book("a1", "Alpha", "Ann", "", 0);
		LibraryViewController screen = library(2);
		click(screen, R.id.btnEdit);
		for (int button : new int[] {R.id.btnSubject, R.id.btnDelete, R.id.btnPrivate}) {
			// Each button shows the NoSelectedBook hint and does nothing else.
			click(screen, button);
			Dialog hint = ShadowDialog.getLatestDialog();
			assertEquals(screen.getString(R.string.NoSelectedBook), message(hint));
			hint.dismiss();
		}
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(Arrays.asList("a1"), ids(db.queryBooks(0, "")));
	}

	@Test
	public void theSubjectScreenRefusesAnEmptyNameAndCancelKeepsTheSelection() {
		book("a1", "Alpha", "Ann", "", 0);
		LibraryViewController screen = library(2);
		click(screen, R.id.btnEdit);
		cell(screen, "a1").performClick();
		click(screen, R.id.btnSubject);
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		ChangeSubjectActivity subjects = Robolectric.buildActivity(ChangeSubjectActivity.class, request.intent).setup().get();
		subjects.findViewById(R.id.btnAddSubject).performClick();
		// An empty name shows the NullInput toast and adds no item to the list.
		answer("");
		assertEquals(subjects.getString(R.string.NullInput), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ListView) subjects.findViewById(R.id.listView)).getAdapter().getCount());
		subjects.findViewById(R.id.btnCancelSubject).performClick();
		// Cancel returns result code 0, and the library keeps edit mode and its selection.
		assertEquals(0, shadowOf(subjects).getResultCode());

		shadowOf(screen).receiveResult(request.intent, 0, shadowOf(subjects).getResultIntent());
		assertEquals(View.VISIBLE, screen.editBar.getVisibility());
		assertEquals(list("a1"), screen.shelf.getSelectedBooks());
		assertEquals(Arrays.asList("a1"), ids(db.queryBooks(2, "")));
	}

	@Test
	public void theGridFiltersByAuthorAndItsPrivateFilterListsUnreadBooksAndMakesThemPublic() {
		book("p1", "Odes", "Keats", "Poetry", 0);
		book("n1", "Novel", "Austen", "Prose", 1);
		book("s1", "Secret", "Me", "", 2);
		db.updateBookPrivate(list("s1"), 1);
		LibraryViewController screen = library(2);
		click(screen, R.id.button_four);
		pick(screen, "Keats");
		assertEquals("Keats", ReaderUtils.getPrefString("epubReaderLastAuthor", ""));
		assertEquals(Arrays.asList("p1"), cellIds(screen));
		// Row 1's tagView names the author picked.
		assertEquals("Keats", text(row(screen, 1), R.id.tagView));

		click(screen, R.id.button_five);
		answer("8888");
		// The private filter lists only the private book; Private on it makes it public, so it
		// leaves this filter and shows up in queryBooks(0, "").
		assertEquals(Arrays.asList("s1"), cellIds(screen));
		click(screen, R.id.btnEdit);
		cell(screen, "s1").performClick();
		click(screen, R.id.btnPrivate);
		assertTrue(cellIds(screen).isEmpty());
		assertTrue(ids(db.queryBooks(0, "")).contains("s1"));
	}

	@Test
	public void searchInTheGridMatchesTitleOrAuthorAndFocusLossEndsIt() {
		book("a1", "Alpha", "Zed", "", 0);
		book("b1", "Beta", "Ann", "", 1);
		LibraryViewController screen = library(2);
		click(screen, R.id.btnSearch);
		screen.searchEditText.setText("");
		// An empty search lists every book.
		screen.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("a1", "b1"), cellIds(screen));
		screen.searchEditText.setText("Ann");
		screen.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("b1"), cellIds(screen));

		// Losing focus ends search: the search bar goes, the title bar returns and the full shelf
		// is shown again.
		screen.searchEditText.getOnFocusChangeListener().onFocusChange(screen.searchEditText, false);
		assertEquals(View.GONE, screen.searchBar.getVisibility());
		assertEquals(View.VISIBLE, screen.titleBar.getVisibility());
		assertEquals(Arrays.asList("a1", "b1"), cellIds(screen));
	}

	@Test
	public void theThumbnailsAreMadeFromTheBooksCoverImage() throws Exception {
		File cover = new File(ReaderUtils.getBookDir("c1"), "cover.png");
		try (FileOutputStream out = new FileOutputStream(cover)) {
			// A real PNG is written to the book folder so the cover path given to insertBook
			// points to a decodable image.
			Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(db.insertBook("c1", "Covered", "Ann", "", "", cover.getPath(), ReaderUtils.currentUnixTime()));
		// Building the grid cells makes the small thumbnail; building the list rows recreates the
		// full thumbnail after it is deleted.
		cells(library(2));
		assertTrue(new File(ReaderUtils.getThumbSmallPath("c1")).exists());
		new File(ReaderUtils.getThumbPath("c1")).delete();
		titles(library(1));
		assertTrue(new File(ReaderUtils.getThumbPath("c1")).exists());
	}
}
