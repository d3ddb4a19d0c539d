package com.velrizo.epubreadera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.locallibrary.WiFiTansportActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Wi-Fi transfer: the screen starts the server on port 8888; the test is the browser. */
@RunWith(RobolectricTestRunner.class)
public class WiFiTransferTest {
	/**
	 * Kept from openTransfer so the first test can later hand the screen's result back to the
	 * message centre.
	 */
	private MessagesViewController messages;
	private Intent request;

	@Before
	public void setUp() {
		TestSupport.freshApp();
	}

	/** From the message centre's Wi-Fi row to a running transfer screen. */
	private ActivityController<WiFiTansportActivity> openTransfer() {
		messages = ImportTest.openMessages();
		ImportTest.rows(messages, R.id.tableViewCommon).get(2).performClick();
		request = shadowOf(messages).getNextStartedActivity();
		// The started intent is reused to build the screen, so the screen gets whatever the
		// message centre put in it.
		ActivityController<WiFiTansportActivity> screen = Robolectric.buildActivity(WiFiTansportActivity.class, request).setup();
		TestSupport.noCrashExit();
		return screen;
	}

	/** One HTTP/1.0 exchange; returns the status line and the body (bytes as ISO-8859-1 text). */
	private static String[] http(String method, String path, String contentType, byte[] body) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", 8888)) {
			// A 10-second read timeout stops a server that never closes the connection from
			// hanging the test. readAllBytes ends only when the server closes the connection.
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			String head = method + " " + path + " HTTP/1.0\r\nHost: 127.0.0.1:8888\r\n";
			// Content-Type and Content-Length are sent only with a body. The blank line written
			// next ends the head.
			if (body != null) head += "Content-Type: " + contentType + "\r\nContent-Length: " + body.length + "\r\n";
			out.write((head + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			if (body != null) out.write(body);
			out.flush();
			// ISO-8859-1 maps each byte to one char, so binary bodies survive the round trip.
			String reply = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			int end = reply.indexOf("\r\n\r\n");
			// Returns [0] the status line, [1] the body after the first blank line, and [2] the
			// whole head including the status line. A reply without a blank line makes end -1, and
			// the substring throws.
			return new String[] {reply.substring(0, reply.indexOf("\r\n")), reply.substring(end + 4), reply.substring(0, end)};
		}
	}

	/** A browser's multipart upload of the given files under the field "file". */
	private static byte[] upload(Object... nameAndBytes) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Arguments alternate name and bytes, e.g. ("a.epub", bytes, "f.ttf", bytes). An odd count
		// fails at index i + 1.
		for (int i = 0; i < nameAndBytes.length; i += 2) {
			body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + nameAndBytes[i]
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write((byte[]) nameAndBytes[i + 1]);
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The closing --XyZ-- marks the last part. MULTIPART must announce the same boundary.
		body.write("--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		return body.toByteArray();
	}

	private static final String MULTIPART = "multipart/form-data; boundary=XyZ";

	@Test
	public void aBrowserUploadsListsDownloadsAndDeletesAndTheInboxIsImportedOnLeaving() throws IOException {
		// The EPUB is made on the card before the screen opens and then read back as the bytes to
		// upload.
		File made = TestSupport.makeEpub(new File(Environment.getExternalStorageDirectory(), "made/book.epub"), "Sent", "Sam", "Sent over Wi-Fi.");
		byte[] epub = Files.readAllBytes(made.toPath());
		byte[] font = "font bytes".getBytes(StandardCharsets.UTF_8);
		String root = ReaderUtils.getAppRootDir();
		ActivityController<WiFiTansportActivity> screen = openTransfer();
		try {
			String url = ImportTest.text(screen.get().getWindow().getDecorView(), R.id.urlText);
			// The shown address must be a dotted IPv4 address on port 8888.
			assertTrue(url, url.matches("http://\\d+\\.\\d+\\.\\d+\\.\\d+:8888"));

			String[] page = http("GET", "/", null, null);
			assertEquals("HTTP/1.0 200 OK", page[0]);
			assertTrue(page[2].contains("Content-Type: text/html"));
			// The page holds a multipart upload form and a _method field, the same field the
			// delete request below sends.
			assertTrue(page[1].contains("enctype=\"multipart/form-data\"") && page[1].contains("_method"));

			// One request carries three files. The asserts and the listing show they are sorted by
			// extension: .epub into inbox, .ifo into dicts, .ttf into fonts.
			String[] sent = http("POST", "/files", MULTIPART, upload("book.epub", epub, "font.ttf", font, "words.ifo", new byte[] {7}));
			assertEquals("HTTP/1.0 200 OK", sent[0]);
			assertTrue(new File(root + "inbox/book.epub").isFile());
			assertTrue(new File(root + "dicts/words.ifo").isFile());

			String list = http("GET", "/files", null, null)[1];
			// Entries come in this order with sizes in bytes and ids counted from 0. The .ifo has
			// 1 byte and "font bytes" has 10. Keys and values use single quotes.
			assertEquals("[{'name':'dicts/words.ifo','size':1,'id':0},{'name':'fonts/font.ttf','size':10,'id':1},"
				+ "{'name':'inbox/book.epub','size':" + epub.length + ",'id':2}]", list);
			assertEquals("font bytes", http("GET", "/files/fonts/font.ttf", null, null)[1]);

			// Deletion is a POST to the file's own path with the _method=delete form field, not an
			// HTTP DELETE.
			String[] deleted = http("POST", "/files/fonts/font.ttf", "application/x-www-form-urlencoded", "_method=delete".getBytes(StandardCharsets.UTF_8));
			assertEquals("HTTP/1.0 200 OK", deleted[0]);
			assertFalse(new File(root + "fonts/font.ttf").exists());
		} finally {
			// Leaving the screen must stop the server: the connect attempt below has to be
			// refused.
			screen.pause().stop().destroy();
		}
		try {
			new Socket("127.0.0.1", 8888).close();
			fail("the server still answers after leaving the screen");
		} catch (ConnectException expected) {
		}

		// A cancelled result from the transfer screen makes the message centre import the inbox.
		// The upload becomes a book keyed by md5Hex of its name plus length, and the file leaves
		// the inbox.
		shadowOf(messages).receiveResult(request, Activity.RESULT_CANCELED, null);
		TestSupport.waitFor(() -> MainViewController.getImportingBooks().isEmpty());
		assertTrue(BookDatabase.getInstance().bookExists(ReaderUtils.md5Hex("book.epub" + epub.length)));
		assertFalse(new File(root + "inbox/book.epub").exists());
	}

	@Test
	public void theServerKeepsToItsFoldersAndAnswers404ForMissingFiles() throws IOException {
		// A file on the card that the paths with .. below refer to. It must still exist after the
		// delete request.
		File secret = new File(Environment.getExternalStorageDirectory(), "document/secret.txt");
		String root = ReaderUtils.getAppRootDir();
		Files.write(secret.toPath(), "secret".getBytes(StandardCharsets.UTF_8));
		ActivityController<WiFiTansportActivity> screen = openTransfer();
		try {
			// A path with a .. segment gets 404 for reading and for deleting alike. An absent file
			// and an unknown page get 404 as well.
			assertEquals("HTTP/1.0 404 Not Found", http("GET", "/files/../secret.txt", null, null)[0]);
			assertEquals("HTTP/1.0 404 Not Found", http("POST", "/files/../secret.txt", "application/x-www-form-urlencoded",
				"_method=delete".getBytes(StandardCharsets.UTF_8))[0]);
			assertTrue(secret.exists());
			assertEquals("HTTP/1.0 404 Not Found", http("GET", "/files/inbox/missing.epub", null, null)[0]);
			assertEquals("HTTP/1.0 404 Not Found", http("GET", "/missing.html", null, null)[0]);

			// An upload whose name contains ../ still gets 200, but nothing is written into the
			// app root.
			assertEquals("HTTP/1.0 200 OK", http("POST", "/files", MULTIPART, upload("../escaped.epub", new byte[] {1}))[0]);
			assertFalse(new File(root + "escaped.epub").exists());
			// a type that has no folder is not written at all (it went to the working folder)
			assertEquals("HTTP/1.0 200 OK", http("POST", "/files", MULTIPART, upload("notes.txt", new byte[] {1}))[0]);
			assertFalse(new File("notes.txt").exists());
		} finally {
			// Runs even when an assert fails, since notes.txt would sit in the JVM's working
			// folder.
			new File("notes.txt").delete();
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void aLongNameWithAQuoteIsListedWholeSoThePageCanFetchIt() throws Exception {
		// The apostrophe must not cut the name short in the single-quoted listing. The spaces are
		// sent as %20 when fetching.
		String name = "inbox/Tom's Long Journey Through The Northern Mountains And Back Home.epub";
		ActivityController<WiFiTansportActivity> screen = openTransfer();
		try {
			// substring(6) drops "inbox/", so only the file name is uploaded. The .epub type puts
			// it back into inbox.
			http("POST", "/files", MULTIPART, upload(name.substring(6), new byte[] {5}));
			String list = http("GET", "/files", null, null)[1];
			// the page reads the list as JSON once its single quotes are turned into double quotes
			assertEquals(name, new JSONArray(list.replace('\'', '"')).getJSONObject(0).getString("name"));
			assertEquals("HTTP/1.0 200 OK", http("GET", "/files/" + name.replace(" ", "%20"), null, null)[0]);
		} finally {
			screen.pause().stop().destroy();
		}
	}
}
