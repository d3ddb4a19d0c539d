/*
 * Static helpers shared by the Robolectric tests. freshApp marks the card as mounted and clears
 * the app's static singletons. noCrashExit removes the process-wide uncaught-exception handler.
 * waitFor pumps the main looper while background work runs on real threads, and makeEpub writes a
 * minimal EPUB 2 archive. Tests call freshApp before building any screen and noCrashExit after
 * building one, because the screens set the handler while they are created.
 */
package com.velrizo.epubreadera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.onlinecatalog.BookInfoActivity;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Shared set-up of the tests: a mounted card, fresh singletons, small EPUBs and waiting for tasks. */
public final class TestSupport {
	private TestSupport() {}

	/** Mounts the card and drops the singletons a former test left behind. */
	public static void freshApp() {
		// The mounted state is reset on every call, so storage is available before the singletons
		// are rebuilt.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Nulling each static instance field makes the class build a new instance on next use. One
		// test's or one card's state therefore does not leak into the next.
		clear(BookDatabase.class, "instance");
		clear(MainViewController.class, "instance");
		clear(LibraryViewController.class, "instance");
		clear(MessagesViewController.class, "instance");
		clear(BookInfoActivity.class, "instance");
	}

	/** The screens install CrashReporter, which ends the JVM: tests let exceptions fail instead. */
	public static void noCrashExit() {
		// Null removes any default handler, leaving exceptions to reach the test runner.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private static void clear(Class<?> type, String name) {
		try {
			// Works on private static fields. A missing or inaccessible field fails the test as an
			// AssertionError instead of being ignored.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void waitFor(BooleanSupplier done) {
		// The 20000 ms limit makes a task that never ends fail with "timed out" instead of hanging
		// the build.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Each round runs the work already posted to the main thread, then sleeps 10 ms so
			// worker threads can progress.
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		// A final idle runs callbacks posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes an EPUB with a container, an OPF, an NCX and one XHTML file per chapter text. */
	public static File makeEpub(File file, String title, String author, String... chapters) throws IOException {
		file.getParentFile().mkdirs();
		StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
		// For chapters "a","b" the loop writes manifest items c0 and c1, itemrefs to both, and
		// navPoints n0 and n1 with playOrder 1 and 2, titled Chapter 1 and Chapter 2.
		for (int i = 0; i < chapters.length; i++) {
			manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
			spine.append("<itemref idref=\"c").append(i).append("\"/>");
			nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>Chapter ")
				.append(i + 1).append("</text></navLabel><content src=\"c").append(i).append(".xhtml\"/></navPoint>");
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// The container points at OEBPS/content.opf. That file lists the NCX and the chapters
			// and reuses the title as the unique identifier.
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator>"
				+ "<dc:identifier id=\"id\">" + title + "</dc:identifier></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>" + nav + "</navMap></ncx>");
			// Chapter i is written as OEBPS/c<i>.xhtml, matching the hrefs built above, with its
			// text in one paragraph.
			for (int i = 0; i < chapters.length; i++) {
				put(zip, "OEBPS/c" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter "
					+ (i + 1) + "</title></head><body><p>" + chapters[i] + "</p></body></html>");
			}
		}
		return file;
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		// Each entry is written whole as UTF-8 and closed before the next one begins.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}
}
