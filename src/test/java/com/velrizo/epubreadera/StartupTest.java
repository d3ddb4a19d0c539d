/*
 * Drives the app's start-up paths under Robolectric. These are a plain launch, an EPUB handed in
 * by another app, missing external storage, a saved language, and a crash. Each test begins from
 * TestSupport.freshApp(). Most tests go through startFrom, which checks that the splash hands over
 * to the main screen and then builds that screen. Tab indicators are looked up by their label
 * string, which is also each TabSpec's tag.
 */
package com.velrizo.epubreadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.locallibrary.BugReportActivity;
import com.velrizo.epubreadera.reader.ReaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	/**
	 * The splash must both start MainViewController and finish itself; the returned screen is
	 * already set up. noCrashExit runs after setup, so start-up failures surface here rather than
	 * in each test.
	 */
	private MainViewController startFrom(Intent launch) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainViewController.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		MainViewController main = Robolectric.buildActivity(MainViewController.class, next).setup().get();
		TestSupport.noCrashExit();
		return main;
	}

	/**
	 * The tag is the localized label, so under another locale the same resource id still finds the
	 * tab.
	 */
	private static View tabIndicator(MainViewController main, int labelId) {
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(main.getString(labelId));
		return shadowOf(spec).getIndicatorAsView();
	}

	@Test
	public void launcherOpensTheMainScreenWithItsThreeTabs() {
		MainViewController main = startFrom(new Intent(Intent.ACTION_MAIN));
		for (int labelId : new int[] {R.string.Library, R.string.BookStore, R.string.MessageCenter}) {
			TextView label = (TextView) tabIndicator(main, labelId).findViewById(R.id.tabsText);
			assertEquals(main.getString(labelId), label.getText().toString());
		}
		// With no messages yet, the Message Center badge is hidden but keeps its space.
		assertEquals(View.INVISIBLE, tabIndicator(main, R.string.MessageCenter).findViewById(R.id.badgeView).getVisibility());
	}

	@Test
	public void anEpubOpenedFromAnotherAppIsImportedAndOpened() throws Exception {
		// The file sits under the external storage's Download folder, the way another app would
		// hand it over as a file URI.
		File epub = TestSupport.makeEpub(new File(Environment.getExternalStorageDirectory(), "Download/story.epub"), "Story", "Ann", "Once upon a time.");
		MainViewController main = startFrom(new Intent(Intent.ACTION_VIEW, Uri.fromFile(epub)));
		// The VIEW intent switches the main screen to tab index 2 before the import finishes.
		assertEquals(2, main.getTabHost().getCurrentTab());
		TestSupport.waitFor(() -> MainViewController.getImportingBooks().isEmpty());

		// The book id is the MD5 hex of the file name followed by its length. For a 1234-byte
		// file, the hashed text would be "story.epub1234".
		String bookId = ReaderUtils.md5Hex("story.epub" + epub.length());
		assertTrue(BookDatabase.getInstance().bookExists(bookId));
		// Once imported, the book is opened at once, so the next started activity is the reader
		// with that id.
		Intent reader = shadowOf(main).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(bookId, reader.getStringExtra("bookId"));
	}

	@Test
	public void withoutExternalStorageTheHintShowsAndOkFinishes() {
		// With storage reported as removed, the main screen is built directly, without the splash.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainViewController main = Robolectric.buildActivity(MainViewController.class, new Intent()).setup().get();
		TestSupport.noCrashExit();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.SdCardNotExists), ((TextView) hint.findViewById(R.id.dialog_message)).getText().toString());
		hint.findViewById(R.id.positiveButton).performClick();
		assertTrue(main.isFinishing());
	}

	/**
	 * Preference value 1 is expected to select simplified Chinese for both the default locale and
	 * the resource configuration.
	 */
	@Test
	public void theSavedLanguageIsAppliedAtStart() {
		ReaderUtils.setPrefInt("epubReaderCommonLocale", 1);
		MainViewController main = startFrom(new Intent(Intent.ACTION_MAIN));
		assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
		assertEquals(Locale.SIMPLIFIED_CHINESE, main.getResources().getConfiguration().locale);
		// The tab label proves the resources were reloaded in the new locale, not only that the
		// Locale object changed.
		assertEquals("书库", ((TextView) tabIndicator(main, R.string.Library).findViewById(R.id.tabsText)).getText().toString());
		// The default locale is JVM-wide, so it is reset here to keep later tests in US English.
		Locale.setDefault(Locale.US);
	}

	@Test
	public void aCrashOpensTheBugReportWithItsStackTrace() {
		// checkActivities makes starting an activity that the manifest does not declare fail, so
		// the bug-report intent must resolve.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		SplashActivity screen = Robolectric.buildActivity(SplashActivity.class).create().get();
		SecurityManager previous = System.getSecurityManager();
		// Only exit is blocked; checkPermission allows everything else, including putting the
		// previous manager back. If the reporter calls System.exit, the JVM survives because
		// checkExit throws instead.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			new CrashReporter(screen).uncaughtException(Thread.currentThread(), new IllegalStateException("broken shelf"));
		} catch (SecurityException expected) {
		} finally {
			// Restored in finally so a failing reporter cannot leave exits blocked for the other
			// tests.
			System.setSecurityManager(previous);
		}
		assertTrue(screen.isFinishing());
		Intent report = shadowOf(screen).getNextStartedActivity();
		assertEquals(BugReportActivity.class.getName(), report.getComponent().getClassName());

		BugReportActivity bugReport = Robolectric.buildActivity(BugReportActivity.class, report).setup().get();
		String shown = ((TextView) bugReport.findViewById(R.id.bugReportText)).getText().toString();
		// The report text begins with the exception's toString, so the class name and message come
		// first.
		assertTrue(shown.startsWith("java.lang.IllegalStateException: broken shelf"));
		bugReport.findViewById(R.id.btnCloseBugReport).performClick();
		assertTrue(bugReport.isFinishing());
	}
}
