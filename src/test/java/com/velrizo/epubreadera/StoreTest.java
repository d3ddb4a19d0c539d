/*
 * Tests the book-store tab against an OpdsStandIn OPDS server on a local port. That server serves
 * three generated EPUBs two per page, with optional login, extra feed XML and request counts.
 * setUp writes the books, starts the server, points the store-URL preference at it and builds the
 * main screen. openStore then builds a BookStoreViewGroup under that screen, and its root page
 * fills from the feed on background threads. The ShadowPages shadow lets the group's child pages
 * actually run, keeps them by id and reports the current one. page() reads that current page after
 * each navigation. Exceptions thrown by background tasks are collected in background and rethrown
 * in tearDown.
 */
package com.velrizo.epubreadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.onlinecatalog.BookInfoActivity;
import com.velrizo.epubreadera.onlinecatalog.WebViewActivity;
import com.velrizo.epubreadera.reader.ReaderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opds.OpdsStandIn;

/** The book store tab against the OPDS stand-in (stubs/opds) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreTest.ShadowPages.class)
public class StoreTest {
	/**
	 * Robolectric can't start an ActivityGroup's children (ActivityThread.startActivityNow); this
	 * starts them the way LocalActivityManager does: created with the group as parent, resumed,
	 * kept under their id, their window handed back.
	 */
	@Implements(LocalActivityManager.class)
	public static class ShadowPages {
		/**
		 * The shadowed manager, read for its mParent field, which is the group that owns the
		 * pages.
		 */
		@RealObject LocalActivityManager real;
		/**
		 * Pages that are still alive, keyed by the id the group gave them; destroyActivity removes
		 * them.
		 */
		final Map<String, ActivityController<? extends Activity>> pages = new HashMap<>();
		/**
		 * The id most recently started, which getCurrentActivity resolves.
		 */
		String current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> page = pages.get(id);
			if (page == null || page.get().getIntent() != intent) {
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				// The class is loaded through the group's class loader, so the page is the same
				// class the app code uses.
				page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName(), true,
					parent.getClassLoader()).asSubclass(Activity.class), intent);
				shadowOf(page.get()).setParent(parent);
				// postCreate is called with null because no saved state is ever restored here.
				page.create().start().postCreate(null).resume();
				// A page's creation can install CrashReporter as the default handler, so the
				// collecting handler is put back right after.
				catchBackground();
				pages.put(id, page);
			}
			current = id;
			return page.get().getWindow();
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			ActivityController<? extends Activity> page = pages.remove(id);
			page.pause().stop().destroy();
			return page.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) { return pages.get(id).get(); }

		@Implementation
		protected Activity getCurrentActivity() { return getActivity(current); }
	}

	/** What a background task threw (screens install CrashReporter, which would end the JVM). */
	static volatile Throwable background;

	static void catchBackground() {
		// Replaces the JVM-wide default handler, so it has to run again after each screen that
		// installs its own.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> background = e);
	}

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File folder;
	private OpdsStandIn store;
	private MainViewController main;
	private BookStoreViewGroup group;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		// The field is static, so a failure left over from an earlier test must not fail this one.
		background = null;
		folder = tmp.newFolder("books");
		TestSupport.makeEpub(new File(folder, "alpha.epub"), "Alpha Tales", "Ann Lee", "Once.");
		TestSupport.makeEpub(new File(folder, "beta.epub"), "Beta Stories", "Bob Ray", "Twice.");
		TestSupport.makeEpub(new File(folder, "gamma.epub"), "Gamma Notes", "Ann Lee", "Thrice.");
		store = new OpdsStandIn(folder, 0);
		// With two books per page, the root's first page holds its two navigation entries plus
		// Alpha and Beta, and Gamma only comes with the next page.
		store.pageSize = 2;
		ReaderUtils.setPrefString("epubReaderCommonBookStoreUrl", store.rootUrl());
		// The main screen is built after the store URL is saved, and the collecting handler is
		// installed after it because the screen replaces it.
		main = Robolectric.buildActivity(MainViewController.class, new Intent()).setup().get();
		catchBackground();
	}

	@After
	public void tearDown() {
		store.stop();
		// A failure on a background thread only becomes a test failure here, after the server is
		// stopped.
		if (background != null) throw new AssertionError("a background task failed", background);
	}

	/** The BookStore tab: the group, which starts the root page. */
	private BookStoreViewController openStore() {
		// The group gets the main screen as parent before setup, the way it sits as a tab, and
		// setup makes it start its root page.
		ActivityController<BookStoreViewGroup> controller = Robolectric.buildActivity(BookStoreViewGroup.class);
		shadowOf(controller.get()).setParent(main);
		group = controller.setup().get();
		catchBackground();
		return (BookStoreViewController) page();
	}

	private Activity page() {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	private static BookStoreViewController loaded(Activity activity) {
		BookStoreViewController page = (BookStoreViewController) activity;
		// Done means a load finished at least once (loadState left 0) and none is running; loading
		// happens on background threads.
		TestSupport.waitFor(() -> page.loadState != 0 && !page.isLoading);
		return page;
	}

	/** Lays the list out and reads each row's title. */
	private static List<String> rows(BookStoreViewController page) {
		// The list only has child views after Robolectric lays out its items, so this must run
		// before any getChildAt.
		shadowOf(page.listView).populateItems();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < page.listView.getChildCount(); i++) {
			titles.add(text(page.listView.getChildAt(i), R.id.textLabel));
		}
		return titles;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String loadedHtml(Activity bookPage) {
		// Reads the HTML last given to the page's WebView through loadDataWithBaseURL.
		return shadowOf((WebView) bookPage.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	private static void click(Activity activity, int id) {
		// Clicking succeeds on a hidden view too, so visibility is checked first to match what a
		// user could press.
		assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		activity.findViewById(id).performClick();
	}

	@Test
	public void theRootFeedIsListedWithCoversAndCheckMarks() {
		// Beta already in the database should get the selected check mark, while Alpha, which is
		// not there, keeps the chevron.
		BookDatabase.getInstance().insertBook("beta", "Beta Stories", "Bob Ray", "", "", "", 0);
		BookStoreViewController root = loaded(openStore());
		assertEquals(root.getString(R.string.BookStore), text(root.getWindow().getDecorView(), R.id.Title));
		// The first two rows are the root feed's navigation entries; the books follow in the order
		// given.
		assertEquals(Arrays.asList("All books", "About this store", "Alpha Tales", "Beta Stories"), rows(root));

		View alpha = root.listView.getChildAt(2), beta = root.listView.getChildAt(3);
		assertEquals("Ann Lee", text(alpha, R.id.detailTextLabel));
		assertEquals(R.drawable.chevron, shadowOf(((ImageView) alpha.findViewById(R.id.accessoryView)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.check_selected, shadowOf(((ImageView) beta.findViewById(R.id.accessoryView)).getDrawable()).getCreatedFromResId());

		// covers load one after the other: once beta's file is there, alpha's is complete
		String betaCover = ReaderUtils.getCachePath(store.rootUrl() + "/cover/beta.png");
		TestSupport.waitFor(() -> new File(betaCover).exists());
		rows(root);
		ImageView image = (ImageView) root.listView.getChildAt(2).findViewById(R.id.imageView);
		// After re-laying out the rows, Alpha's image must have moved off the placeholder to the
		// downloaded cover.
		assertNotEquals(R.drawable.placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void scrollingToTheLastRowAppendsTheNextPage() {
		BookStoreViewController root = loaded(openStore());
		assertEquals(4, rows(root).size());
		// The scroll listener is fired directly with the idle state; with the last row already
		// shown, this asks for the next page.
		shadowOf(root.listView).getOnScrollListener().onScrollStateChanged(root.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Two navigation entries plus three books make five items once Gamma's page is appended.
		TestSupport.waitFor(() -> root.catalogItems.size() == 5 && !root.isLoading);
		assertEquals(Arrays.asList("All books", "About this store", "Alpha Tales", "Beta Stories", "Gamma Notes"), rows(root));
	}

	@Test
	public void rowsOpenASubFeedABookPageOrAWebPage() throws Exception {
		BookStoreViewController root = loaded(openStore());
		rows(root);
		shadowOf(root.listView).performItemClick(0);
		BookStoreViewController all = loaded(page());
		assertEquals("All books", text(all.getWindow().getDecorView(), R.id.Title));
		assertEquals(Arrays.asList("Alpha Tales", "Beta Stories", "Gamma Notes"), rows(all));
		click(all, R.id.btnLeft);
		// Back returns to the very same root page object, kept alive by ShadowPages.
		assertEquals(root, page());

		TestSupport.makeEpub(new File(folder, "aaron.epub"), "Aaron Book", "Al Bo", "New.");
		// On the root page the left button reloads the feed, so the book added just before shows
		// up.
		click(root, R.id.btnLeft);
		loaded(root);
		// Aaron sorts before Alpha, so it takes row 2, and Alpha moves to row 3, which is clicked
		// next.
		assertEquals("Aaron Book", rows(root).get(2));

		shadowOf(root.listView).performItemClick(3);
		Activity bookPage = page();
		assertTrue(bookPage instanceof BookInfoActivity);
		assertTrue(loadedHtml(bookPage).contains("<div class=\"title\">Alpha Tales</div>"));
		assertTrue(loadedHtml(bookPage).contains("<div class=\"author\">Ann Lee</div>"));
		click(bookPage, R.id.btnLeft);

		rows(root);
		// The list is laid out again because returning from the book page leaves it without fresh
		// child views.
		shadowOf(root.listView).performItemClick(1);
		Activity webPage = page();
		assertTrue(webPage instanceof WebViewActivity);
		assertEquals(store.rootUrl() + "/about.html", shadowOf((WebView) webPage.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void theSearchBarLoadsTheFeedsSearchTemplate() {
		BookStoreViewController root = loaded(openStore());
		click(root, R.id.btnRight);
		// Searching swaps the title bar for the search bar; cancelling swaps them back.
		assertEquals(View.VISIBLE, root.findViewById(R.id.searchBar).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.titleBar).getVisibility());
		root.findViewById(R.id.btnCancelSearch).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.titleBar).getVisibility());

		click(root, R.id.btnRight);
		EditText words = (EditText) root.findViewById(R.id.editTextSearch);
		words.setText("ann lee");
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Submitting brings the title bar back at once, before the result page has loaded.
		assertEquals(View.VISIBLE, root.findViewById(R.id.titleBar).getVisibility());
		BookStoreViewController found = loaded(page());
		assertEquals(root.getString(R.string.SearchBooks), text(found.getWindow().getDecorView(), R.id.Title));
		// The search for "ann lee" matches the two books by that author.
		assertEquals(Arrays.asList("Alpha Tales", "Gamma Notes"), rows(found));

		click(found, R.id.btnRight);
		// Losing focus on the search field is delivered directly to its listener, and this also
		// hides the search bar.
		found.findViewById(R.id.editTextSearch).getOnFocusChangeListener().onFocusChange(found.findViewById(R.id.editTextSearch), false);
		assertEquals(View.VISIBLE, found.findViewById(R.id.titleBar).getVisibility());
	}

	@Test
	public void theBookPageDownloadsImportsAndOpensTheBook() {
		BookStoreViewController root = loaded(openStore());
		rows(root);
		shadowOf(root.listView).performItemClick(2);
		Activity bookPage = page();
		// The open button stays hidden until the book is in the database.
		assertEquals(View.GONE, bookPage.findViewById(R.id.btnOpen).getVisibility());
		click(bookPage, R.id.btnDownload);
		assertEquals(View.VISIBLE, bookPage.findViewById(R.id.progressView).getVisibility());
		assertEquals(View.GONE, bookPage.findViewById(R.id.btnDownload).getVisibility());

		// The download is done only when the book is stored and nothing is left in the import
		// list.
		TestSupport.waitFor(() -> BookDatabase.getInstance().bookExists("alpha") && MainViewController.getImportingBooks().isEmpty());
		click(bookPage, R.id.btnOpen);
		Intent reader = shadowOf(bookPage).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("alpha", reader.getStringExtra("bookId"));

		String html = loadedHtml(bookPage);
		// The offset 6 is the length of "href='", so the link runs from there to the next single
		// quote.
		int start = html.indexOf("href='") + 6;
		String link = html.substring(start, html.indexOf('\'', start));
		WebView webView = (WebView) bookPage.findViewById(R.id.webView);
		// The link is routed through the page's WebViewClient, which opens it as a new store page
		// and does not load it in the WebView.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
		BookStoreViewController more = loaded(page());
		assertEquals("More by Ann Lee", text(more.getWindow().getDecorView(), R.id.Title));
		assertEquals(Arrays.asList("Alpha Tales", "Gamma Notes"), rows(more));
	}

	@Test
	public void aDownloadStartedOnTheWebPageIsQueuedAndImported() {
		ReaderUtils.setPrefString("epubReaderCatalogUsername", "reader");
		ReaderUtils.setPrefString("epubReaderCatalogPassword", "secret");
		BookStoreViewController root = loaded(openStore());
		rows(root);
		shadowOf(root.listView).performItemClick(1);
		WebView webView = (WebView) page().findViewById(R.id.webView);
		// With saved credentials, the web page URL carries an authkey query parameter.
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(store.rootUrl() + "/about.html?authkey="));

		// A download from the web page is expected to be listed under its URL in the downloading
		// map before the import completes.
		shadowOf(webView).getDownloadListener().onDownloadStart(store.rootUrl() + "/get?id=beta", "", "", "application/epub+zip", 0);
		assertTrue(MainViewController.getDownloadingBooks().containsKey(store.rootUrl() + "/get?id=beta"));
		TestSupport.waitFor(() -> BookDatabase.getInstance().bookExists("beta") && MainViewController.getImportingBooks().isEmpty());
	}

	@Test
	public void aStoreLoginIsAskedForSavedAndSentWithTheRetry() {
		// The server now requires these credentials, so the first feed request is refused and the
		// login dialog appears.
		store.login = "reader:secret";
		BookStoreViewController root = openStore();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals("Sign in", ((TextView) login.findViewById(R.id.dialog_title)).getText().toString());
		((EditText) login.findViewById(R.id.ed_username)).setText("reader");
		((EditText) login.findViewById(R.id.ed_password)).setText("secret");
		login.findViewById(R.id.positiveButton).performClick();
		// Confirming saves the typed password to preferences before the request is retried.
		assertEquals("secret", ReaderUtils.getPrefString("epubReaderCatalogPassword", ""));
		loaded(root);
		assertEquals(4, rows(root).size());
	}

	@Test
	public void aDownloadLoginIsAskedForAndTheDownloadRetried() {
		BookStoreViewController root = loaded(openStore());
		rows(root);
		shadowOf(root.listView).performItemClick(2);
		// The login is required only after the root feed has loaded, so just the download is
		// refused.
		store.login = "reader:secret";
		click(page(), R.id.btnDownload);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.ed_username)).setText("reader");
		((EditText) login.findViewById(R.id.ed_password)).setText("secret");
		login.findViewById(R.id.positiveButton).performClick();
		TestSupport.waitFor(() -> BookDatabase.getInstance().bookExists("alpha") && MainViewController.getImportingBooks().isEmpty());
	}

	@Test
	public void aMessageOnlyReplyShowsOkAndGoesBackAndAnOkCancelReplyShowsNoFields() {
		store.login = "reader:secret";
		// Auth type 1 makes the reply a plain message, so the dialog hides the fields and the OK
		// button and relabels cancel as Ok.
		store.authType = 1;
		BookStoreViewController root = openStore();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog message = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, message.findViewById(R.id.ed_username).getVisibility());
		assertEquals(View.GONE, message.findViewById(R.id.positiveButton).getVisibility());
		assertEquals(root.getString(R.string.Ok), ((TextView) message.findViewById(R.id.negativeButton)).getText().toString());

		store.authType = 2;
		// The left button reloads the root, which gets the auth type 2 reply: OK and cancel, still
		// with no fields.
		root.findViewById(R.id.btnLeft).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != message);
		Dialog okCancel = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, okCancel.findViewById(R.id.ed_password).getVisibility());
		assertEquals(View.VISIBLE, okCancel.findViewById(R.id.positiveButton).getVisibility());
		okCancel.findViewById(R.id.negativeButton).performClick();
		// Cancelling on the root page asks whether to leave the app.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(root.getString(R.string.msgConfirmExitApp), ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void backOnTheRootAsksBeforeLeaving() {
		loaded(openStore());
		// Both key-down and key-up are sent; back is acted on only once the full press arrives.
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(group.getString(R.string.msgConfirmExitApp), ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
		confirm.findViewById(R.id.positiveButton).performClick();
		assertTrue(group.isFinishing());
	}

	@Test
	public void rowsTellAnEmptyCatalogueAConnectionErrorAndAParseError() throws Exception {
		BookStoreViewController root = loaded(openStore());
		click(root, R.id.btnRight);
		EditText words = (EditText) root.findViewById(R.id.editTextSearch);
		words.setText("nobody");
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList(root.getString(R.string.NullCatalog)), rows(loaded(page())));

		// The socket is opened and closed only to obtain a local port that nothing is listening
		// on.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		ReaderUtils.setPrefString("epubReaderCommonBookStoreUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/opds");
		assertEquals(Arrays.asList(root.getString(R.string.ConnectError)), rows(loaded(openStore())));
		// An address that is not a URL gives the same connection-error row as a closed port.
		ReaderUtils.setPrefString("epubReaderCommonBookStoreUrl", "no address");
		assertEquals(Arrays.asList(root.getString(R.string.ConnectError)), rows(loaded(openStore())));
		// A PNG served as the feed cannot be parsed, which gives the parse-error row.
		ReaderUtils.setPrefString("epubReaderCommonBookStoreUrl", store.rootUrl() + "/cover/alpha.png");
		assertEquals(Arrays.asList(root.getString(R.string.CatalogParseError)), rows(loaded(openStore())));
	}

	@Test
	public void aCoverThatFailsIsAskedForOnce() throws Exception {
		BookStoreViewController root = loaded(openStore());
		// Deleting the file is expected to make the server fail Alpha's cover request.
		assertTrue(new File(folder, "alpha.epub").delete());
		rows(root);
		TestSupport.waitFor(() -> store.hits("/opds/cover/alpha.png") == 1 && store.hits("/opds/cover/beta.png") == 1);
		// Five more layouts with the looper drained would ask again if a failed cover were
		// retried; the hit count must stay at one.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			rows(root);
		}
		assertEquals(1, store.hits("/opds/cover/alpha.png"));
	}

	@Test
	public void feedLinksWithoutRelOrTypeAndAnAbsoluteLinkAreRead() {
		// The extra XML adds a link that has only a type and an entry whose href is absolute, and
		// that entry is listed first.
		store.more = "<link type=\"text/html\" href=\"/opds/about.html\"/><entry><title>Every book</title><link href=\"" + store.rootUrl() + "/all\"/></entry>";
		BookStoreViewController root = loaded(openStore());
		assertEquals("Every book", rows(root).get(0));
		// Cleared before the click, so the sub-feed lists only the three real books.
		store.more = "";
		shadowOf(root.listView).performItemClick(0);
		assertEquals(Arrays.asList("Alpha Tales", "Beta Stories", "Gamma Notes"), rows(loaded(page())));
	}

	@Test
	public void aBookPageWithoutCoverKeepsTheQuotesOfADescriptionLinkInItsTarget() {
		store.more = "<entry><title>Notes</title><author><name>Al</name></author><content type=\"html\">&lt;a href='notes \"one\".html'&gt;notes&lt;/a&gt;</content></entry>";
		BookStoreViewController root = loaded(openStore());
		rows(root);
		shadowOf(root.listView).performItemClick(0);
		// The single quotes of the link become double quotes, so the inner double quotes have to
		// be escaped as &quot;.
		assertTrue(loadedHtml(page()).contains("<a href=\"notes &quot;one&quot;.html\">notes</a>"));
	}

	@Test
	public void aBookPageFollowsTheDownloadOfItsBookStartedOnAnotherPage() {
		BookStoreViewController root = loaded(openStore());
		rows(root);
		shadowOf(root.listView).performItemClick(0);
		BookStoreViewController all = loaded(page());
		rows(all);
		shadowOf(all.listView).performItemClick(0);
		store.login = "reader:secret";
		click(page(), R.id.btnDownload);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Both pages are left while the login dialog for Alpha's download is still open.
		click(page(), R.id.btnLeft);
		click(all, R.id.btnLeft);
		rows(root);
		// Alpha is opened again from the root and becomes a new book page that is not the one that
		// started the download.
		shadowOf(root.listView).performItemClick(2);
		Activity bookPage = page();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.ed_username)).setText("reader");
		((EditText) login.findViewById(R.id.ed_password)).setText("secret");
		login.findViewById(R.id.positiveButton).performClick();
		TestSupport.waitFor(() -> BookDatabase.getInstance().bookExists("alpha") && MainViewController.getImportingBooks().isEmpty());
		// The new page follows that download and shows its open button once the import is done.
		assertEquals(View.VISIBLE, bookPage.findViewById(R.id.btnOpen).getVisibility());
	}

	@Test
	public void aStoreRefusalWithoutTheLoginHeadersStillAsksForTheLogin() {
		store.login = "reader:secret";
		// The refusal comes without its login headers, yet the dialog must still show the username
		// field.
		store.authHeaders = false;
		openStore();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ed_username).getVisibility());
	}

	@Test
	public void aDownloadRefusalWithoutTheLoginHeadersStillAsksForTheLogin() {
		BookStoreViewController root = loaded(openStore());
		rows(root);
		shadowOf(root.listView).performItemClick(2);
		store.login = "reader:secret";
		store.authHeaders = false;
		click(page(), R.id.btnDownload);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Same as the store case, but for a refused book download.
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ed_username).getVisibility());
	}
}
