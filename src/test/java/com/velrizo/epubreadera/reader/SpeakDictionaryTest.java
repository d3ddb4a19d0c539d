package com.velrizo.epubreadera.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.TestSupport;
import com.velrizo.epubreadera.classes.AppConfig;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.stubs.TranslateServer;
import com.velrizo.epubreadera.widgets.ListPopover;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

/** Looking a word up (DictionaryActivity): StarDict files through the native stand-in, and the
 * online translation through the loopback stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SpeakDictionaryTest {
	private TranslateServer server;
	private String template;

	@Before
	public void setUp() throws IOException {
		TestSupport.freshApp();
		server = new TranslateServer(0, Arrays.asList("apple|苹果|n. 苹果;苹果树|apple pie=苹果派", "walk|走"));
		template = AppConfig.youdaoUrlTemplate[0];
		AppConfig.youdaoUrlTemplate[0] = "http://127.0.0.1:" + server.getPort()
			+ "/openapi.do?keyfrom=%s&key=%s&type=data&doctype=json&version=1.1&q=%s";
	}

	@After
	public void tearDown() {
		AppConfig.youdaoUrlTemplate[0] = template;
		server.stop();
	}

	/** Writes <dicts>/<file>.ifo, .idx and .dict.dz holding the words and their entries. */
	private static void writeDictionary(String file, String name, String... wordsAndEntries) throws IOException {
		ByteArrayOutputStream idx = new ByteArrayOutputStream(), dict = new ByteArrayOutputStream();
		for (int i = 0; i < wordsAndEntries.length; i += 2) {
			byte[] entry = wordsAndEntries[i + 1].getBytes(StandardCharsets.UTF_8);
			idx.write(wordsAndEntries[i].getBytes(StandardCharsets.UTF_8));
			idx.write(new byte[] {0, 0, 0, (byte) (dict.size() >> 8), (byte) dict.size(), 0, 0, (byte) (entry.length >> 8), (byte) entry.length});
			dict.write(entry);
		}
		String base = ReaderUtils.getDictsDir() + file;
		Files.write(new File(base + ".ifo").toPath(), ("StarDict's dict ifo file\nversion=2.4.2\nwordcount=" + wordsAndEntries.length / 2
			+ "\nidxfilesize=" + idx.size() + "\nbookname=" + name + "\nsametypesequence=m\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(base + ".idx").toPath(), idx.toByteArray());
		try (GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(base + ".dict.dz"))) {
			gz.write(dict.toByteArray());
		}
	}

	private static DictionaryActivity lookUp(String selection) {
		DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class, new Intent().putExtra("srcWord", selection)).setup().get();
		TestSupport.noCrashExit();
		return activity;
	}

	private static String row(ViewGroup container, int index, int field) {
		return ((TextView) container.getChildAt(index).findViewById(field)).getText().toString();
	}

	/** The online row, once the request has come back. */
	private static String onlineResult(DictionaryActivity activity) {
		ViewGroup online = activity.findViewById(R.id.onlineResultContainer);
		String translating = activity.getString(R.string.Translating);
		TestSupport.waitFor(() -> !row(online, 0, R.id.resultView).equals(translating));
		assertEquals(activity.getString(R.string.ONLINE_DICT_YOUDAO), row(online, 0, R.id.dictNameView));
		return row(online, 0, R.id.resultView);
	}

	@Test
	public void aSelectedWordShowsItsDictionaryEntryAndItsOnlineTranslation() throws IOException {
		writeDictionary("tiny", "Tiny", "apple", "a round fruit", "walk", "to move on foot");
		DictionaryActivity activity = lookUp(" Apple ");
		assertEquals("apple", ((TextView) activity.findViewById(R.id.wordView)).getText().toString());
		ViewGroup results = activity.findViewById(R.id.resultContainer);
		assertEquals("Tiny", row(results, 0, R.id.dictNameView));
		assertEquals("a round fruit", row(results, 0, R.id.resultView));
		assertEquals("apple\t[\"苹果\"]\n\t[\"n. 苹果\",\"苹果树\"]\n网络释义：\n\t<1>apple pie\n\t   [\"苹果派\"]", onlineResult(activity));

		activity.findViewById(R.id.btnDone).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anIngFormIsFoundAsItsStemAndAMissingWordShowsNoResultAndTheServersError() throws IOException {
		writeDictionary("tiny", "Tiny", "apple", "a round fruit", "walk", "to move on foot");
		DictionaryActivity walking = lookUp("walking");
		assertEquals("to move on foot", row(walking.findViewById(R.id.resultContainer), 0, R.id.resultView));

		DictionaryActivity missing = lookUp("zebra");
		assertEquals(missing.getString(R.string.NoTranslateResult), row(missing.findViewById(R.id.resultContainer), 0, R.id.resultView));
		// Error 30: the text could not be translated.
		assertEquals("无法进行有效的翻译", onlineResult(missing));
	}

	@Test
	public void aDictionaryFolderThatCannotBeListedShowsTheImportHint() throws IOException {
		// A plain file where the dictionary folder should be.
		File dicts = new File(ReaderUtils.getAppRootDir(), "dicts");
		dicts.delete();
		assertTrue(dicts.createNewFile());
		DictionaryActivity none = lookUp("apple");
		assertEquals(none.getString(R.string.ImportDictionaryTip), row(none.findViewById(R.id.resultContainer), 0, R.id.resultView));
	}

	@Test
	public void withoutDictionaryTheImportHintShowsAndShowAllAndThePickerSwitchDictionaries() throws IOException {
		DictionaryActivity none = lookUp("apple");
		ViewGroup hint = none.findViewById(R.id.resultContainer);
		assertEquals(none.getString(R.string.NoDictionary), row(hint, 0, R.id.dictNameView));
		assertEquals(none.getString(R.string.ImportDictionaryTip), row(hint, 0, R.id.resultView));

		writeDictionary("tiny", "Tiny", "apple", "a round fruit");
		writeDictionary("other", "Other", "apple", "a tree's fruit");
		DictionaryActivity activity = lookUp("apple");
		ViewGroup results = activity.findViewById(R.id.resultContainer);
		assertEquals(1, results.getChildCount());
		String first = row(results, 0, R.id.dictNameView);
		assertEquals(ReaderUtils.getDictsDir() + first.toLowerCase() + ".ifo", ReaderUtils.getPrefString("epubReaderCurDictionaryName", ""));

		((CheckBox) activity.findViewById(R.id.cbShowAll)).setChecked(true);
		TestSupport.waitFor(() -> results.getChildCount() == 2);
		assertTrue(ReaderUtils.getPrefBool("epubReaderUseAllDictionary", false));
		assertEquals(new java.util.HashSet<>(Arrays.asList("a round fruit", "a tree's fruit")),
			new java.util.HashSet<>(Arrays.asList(row(results, 0, R.id.resultView), row(results, 1, R.id.resultView))));

		// The picker lists both; picking the other one shows only it and turns show-all off.
		activity.findViewById(R.id.btnDict).performClick();
		ViewGroup root = activity.findViewById(R.id.rootLayout);
		ListView list = ((ListPopover) root.getChildAt(root.getChildCount() - 1)).findViewById(R.id.listView);
		int other = first.equals("Tiny") ? 1 : 0;
		android.view.View item = list.getAdapter().getView(other, null, list);
		assertEquals(first.equals("Tiny") ? "Other" : "Tiny", ((TextView) item.findViewById(R.id.textLabel)).getText().toString());
		list.performItemClick(item, other, other);
		TestSupport.waitFor(() -> results.getChildCount() == 1);
		assertFalse(((CheckBox) activity.findViewById(R.id.cbShowAll)).isChecked());
		assertFalse(ReaderUtils.getPrefBool("epubReaderUseAllDictionary", true));
		assertEquals(first.equals("Tiny") ? "Other" : "Tiny", row(results, 0, R.id.dictNameView));
	}

	@Test
	public void unTickingShowAllKeepsItOffForTheNextLookUp() throws IOException {
		writeDictionary("tiny", "Tiny", "apple", "a round fruit");
		ReaderUtils.setPrefBool("epubReaderUseAllDictionary", true);
		((CheckBox) lookUp("apple").findViewById(R.id.cbShowAll)).setChecked(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ReaderUtils.getPrefBool("epubReaderUseAllDictionary", true));
	}
}
