/*
 * Tests reading-record sync and the client update check end to end against an OpdsStandIn server
 * whose files live in a temporary folder. setUp stores the server's root URL as the book-store
 * preference before any device is built. Each device() call points external storage at a card
 * folder and resets the app singletons, so two card folders act as two devices that share only the
 * server. sync() taps the message centre's sync row and pumps the main looper until
 * MainViewController reports the sync has ended. Assertions then read the server side through
 * store.records and the device side through BookDatabase.
 */
package com.velrizo.epubreadera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.reader.PageEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import opds.OpdsStandIn;

/** Syncing reading records and the update check, against the stand-in (stubs/opds) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Gives each test its own folders, removed afterwards: one for the server's files and one per
	 * device card.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File folder;
	private OpdsStandIn store;
	/**
	 * Replaced on every device() call, so after a card switch both fields refer to the new
	 * device's screens.
	 */
	private MainViewController main;
	private MessagesViewController messages;

	@Before
	public void setUp() throws Exception {
		folder = tmp.newFolder("store");
		store = new OpdsStandIn(folder, 0);
		// Set before any device exists, so every device built later talks to this server.
		ReaderUtils.setPrefString("epubReaderCommonBookStoreUrl", store.rootUrl());
	}

	@After
	public void tearDown() {
		// Stops the server after each test so the next test starts with a new one.
		store.stop();
	}

	/** A device: its card (with its own database), the main screen and the message centre. */
	private void device(File card) {
		// The card is set before freshApp, so the singletons rebuilt afterwards are created
		// against this card.
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		TestSupport.freshApp();
		messages = ImportTest.openMessages();
		main = MainViewController.getInstance();
	}

	private ArrayList<View> rows() {
		// The tests treat row 1 as the sync row and row 3 as the import row. Row 4, when present,
		// is the update row.
		return ImportTest.rows(messages, R.id.tableViewCommon);
	}

	/** A tap on "Synchronize reading records", then the wait for its end. */
	private void sync() {
		rows().get(1).performClick();
		// Checked straight after the click, this shows the sync runs in the background rather than
		// inside the tap.
		assertTrue(main.isSyncing());
		// waitFor pumps the main looper, so the sync's completion callbacks reach the screen
		// before the asserts.
		TestSupport.waitFor(() -> !main.isSyncing());
	}

	private TextView badge() {
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// The badge is the counter on the message-centre tab indicator. It is reached through the
		// tab spec tagged with the MessageCenter string.
		return (TextView) shadowOf(shadowOf(tabHost).getSpecByTag(main.getString(R.string.MessageCenter))).getIndicatorAsView().findViewById(R.id.badgeView);
	}

	@Test
	public void aBookmarkReachesAFreshDeviceWhoseNewerPositionAndDeletionComeBack() throws Exception {
		// Two card folders give two devices with separate databases that exchange data only
		// through the server.
		File cardA = tmp.newFolder("a"), cardB = tmp.newFolder("b");
		device(cardA);
		BookDatabase db = BookDatabase.getInstance();
		db.insertBook("book1", "Alpha", "Ann", "", "", "", 1);
		db.saveReadingProgress("book1", 1, 0, 0.2f, 0.5f, "One", 100);
		// Device A owns book1 with a position in chapter 1 saved at time 100, and one bookmark
		// created at time 1000. Both are to be uploaded.
		db.insertBookmark(1, "book1", 1, 2, 0.25f, 0.5f, "One", "a marked line", "", 1000, 1000);
		sync();
		// Per the asserts, positions are keyed as book/0 and bookmarks as book/1/<creation time>,
		// so A's bookmark is book1/1/1000.
		Map<String, Map<String, String>> server = store.records("");
		assertEquals("a marked line", server.get("book1/1/1000").get("bookmarktext"));
		assertEquals("1", server.get("book1/0").get("chapterindex"));
		String time = ReaderUtils.getPrefString("epubReaderLatestSyncTime", "");
		// The time is stored as yyyy-MM-dd HH:mm:ss. Parsing it back and requiring it within 60000
		// ms of now shows this sync wrote it.
		assertTrue(time, Math.abs(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() - System.currentTimeMillis()) < 60000);
		// Four rows and an invisible badge mean no newer client was announced, so no update row
		// was added.
		assertEquals(4, rows().size());
		assertEquals(messages.getString(R.string.LatestSyncAt) + ":" + time, ImportTest.text(rows().get(1), R.id.tableCellSubtitle));
		assertEquals(View.INVISIBLE, badge().getVisibility());

		device(cardB);
		// Device B starts empty. Its sync must bring down A's bookmark together with its page
		// index 2.
		assertEquals(0, BookDatabase.getInstance().queryAllBookmarks(1, "book1").size());
		sync();
		db = BookDatabase.getInstance();
		PageEntry mark = (PageEntry) db.queryAllBookmarks(1, "book1").get(0);
		assertEquals("a marked line", mark.bookmarkText);
		assertEquals(2, mark.chapterPageIndex);
		db.insertBook("book1", "Alpha", "Ann", "", "", "", 1);
		// B's position (chapter 4, page 3, 0.8 of the book) is saved with the current time, which
		// is newer than A's time of 100.
		db.saveReadingProgress("book1", 4, 3, 0.8f, 0.1f, "Four", ReaderUtils.currentUnixTime());
		// The hidden bookmark is what the next sync must carry to the server as a deletion.
		db.hideBookmark(mark.id);
		sync();

		device(cardA);
		// Back on A, syncing must replace the old position with B's newer one and drop the
		// bookmark B hid.
		sync();
		db = BookDatabase.getInstance();
		PageEntry position = db.getFirstBookmark("book1");
		assertEquals(4, position.chapterIndex);
		assertEquals(3, position.chapterPageIndex);
		assertEquals(0.8f, position.totalPercent, 0.001f);
		assertEquals(0, db.queryAllBookmarks(1, "book1").size());
	}

	@Test
	public void aRefusedSyncAsksForTheLoginAndTheRetrySyncs() throws Exception {
		// With a login set on the server, the first unauthenticated sync is refused. No sync time
		// is saved, and a sign-in dialog opens.
		store.login = "ann:secret";
		device(tmp.newFolder("a"));
		BookDatabase.getInstance().insertBook("book1", "Alpha", "Ann", "", "", "", 1);
		BookDatabase.getInstance().saveReadingProgress("book1", 2, 0, 0.5f, 0.5f, "Two", 100);
		sync();
		assertEquals("", ReaderUtils.getPrefString("epubReaderLatestSyncTime", ""));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Sign in", ImportTest.text(dialog.getWindow().getDecorView(), R.id.dialog_title));
		((EditText) dialog.findViewById(R.id.ed_username)).setText("ann");
		((EditText) dialog.findViewById(R.id.ed_password)).setText("secret");
		// Submitting the dialog starts a new sync at once. The test therefore waits here instead
		// of calling sync(), which would tap the row again.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertTrue(main.isSyncing());
		TestSupport.waitFor(() -> !main.isSyncing());

		// The record is filed under the user ann, with chapter 2 from the progress saved above.
		assertEquals("2", store.records("ann").get("book1/0").get("chapterindex"));
		assertFalse(ReaderUtils.getPrefString("epubReaderLatestSyncTime", "").isEmpty());
	}

	@Test
	public void aRefusalWithoutTheLoginHeadersStillAsksForTheLogin() throws Exception {
		store.login = "ann:secret";
		// With authHeaders off, the refusal arrives without its login headers. The sign-in dialog
		// must still show its username field.
		store.authHeaders = false;
		device(tmp.newFolder("a"));
		TestSupport.noCrashExit();
		sync();
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ed_username).getVisibility());
	}

	@Test
	public void anImportSyncsAfterwardsUnlessTheSettingIsOff() throws Exception {
		File card = tmp.newFolder("a");
		device(card);
		Robolectric.buildActivity(LibraryViewController.class).setup();
		TestSupport.noCrashExit();
		File a = TestSupport.makeEpub(new File(card, "Books/a.epub"), "A", "Ann", "a");
		// Per the asserts below, each book is keyed by md5Hex of the file name followed by the
		// file length.
		File b = TestSupport.makeEpub(new File(card, "Books/b.epub"), "B", "Bob", "b");

		ReaderUtils.setPrefBool("epubReaderCommonAutoSync", false);
		importChosen(a);
		assertFalse(main.isSyncing());
		// With auto sync off, the import ends without any request to /opds/sync_reading_info.
		assertEquals(0, store.hits("/opds/sync_reading_info"));

		ReaderUtils.setPrefBool("epubReaderCommonAutoSync", true);
		importChosen(b);
		// With auto sync on, a sync follows the import. Its upload covers both books, including a,
		// which was imported while auto sync was off.
		TestSupport.waitFor(() -> !main.isSyncing());
		Map<String, Map<String, String>> server = store.records("");
		assertTrue(server.containsKey(ReaderUtils.md5Hex("a.epub" + a.length()) + "/0"));
		assertTrue(server.containsKey(ReaderUtils.md5Hex("b.epub" + b.length()) + "/0"));
		assertFalse(ReaderUtils.getPrefString("epubReaderLatestSyncTime", "").isEmpty());
	}

	/** "Import local books", the file chosen in the selector, then the wait for the import. */
	private void importChosen(File epub) {
		rows().get(3).performClick();
		Intent request = shadowOf(messages).getNextStartedActivityForResult().intent;
		// The selector's answer is replayed with result code 1 and the chosen path under
		// selectedFiles.
		shadowOf(messages).receiveResult(request, 1, new Intent().putStringArrayListExtra("selectedFiles", new ArrayList<>(Arrays.asList(epub.getPath()))));
		// Done once the importing queue is empty again.
		TestSupport.waitFor(() -> MainViewController.getImportingBooks().isEmpty());
	}

	@Test
	public void aNewVersionShowsTheUpdateRowWhoseTapDownloadsAndInstallsIt() throws Exception {
		// The APK bytes are arbitrary text. Only byte equality with the downloaded copy is
		// checked.
		byte[] apk = "not really an apk".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(folder, "epubReaderA-9.9.apk").toPath(), apk);
		// The update value gives the version, 9.9, and the file name the server serves from its
		// folder, separated by a semicolon.
		store.update = "9.9;epubReaderA-9.9.apk";
		device(tmp.newFolder("a"));
		sync();
		// A fifth row appears, labelled NewClientVersion with 9.9 as its subtitle, and the badge
		// shows 1.
		assertEquals(5, rows().size());
		assertEquals(messages.getString(R.string.NewClientVersion), ImportTest.text(rows().get(4), R.id.tableCellLabel));
		assertEquals("9.9", ImportTest.text(rows().get(4), R.id.tableCellSubtitle));
		assertEquals(View.VISIBLE, badge().getVisibility());
		assertEquals("1", badge().getText().toString());

		rows().get(4).performClick();
		TestSupport.waitFor(() -> MainViewController.getDownloadingBooks().isEmpty());
		// The download is saved in the inbox as epubReaderA9.9.apk, without the hyphen of the
		// served name, and its bytes are unchanged.
		File saved = new File(ReaderUtils.getInboxDir() + "epubReaderA9.9.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// After the download, the main screen asks for installation with an ACTION_VIEW intent
		// carrying the package-archive type and a file URI.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(saved), install.getData());
	}
}
