package com.velrizo.epubreadera.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.TestSupport;
import com.velrizo.epubreadera.classes.ReaderUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.Arrays;

/** Speaking a book aloud (SpeakActivity), with the TTS engine played by Robolectric's shadow. */
@RunWith(RobolectricTestRunner.class)
public class SpeakTest {
	private static final String DONE = "epubReaderTTSPlugin";
	private String bookId;

	/** A two-chapter book imported through the app's EPUB parser. Chapter texts (with their titles):
	 * "Chapter 1\nAlpha one.\nAlpha two.\n" and "Chapter 2\nBeta one.\nBeta two.\n". */
	@Before
	public void setUp() throws Exception {
		TestSupport.freshApp();
		Robolectric.buildActivity(MainViewController.class).setup();
		TestSupport.noCrashExit();
		File epub = TestSupport.makeEpub(new File(Environment.getExternalStorageDirectory(), "Download/talk.epub"),
			"Talk", "Ann", "Alpha one.</p><p>Alpha two.", "Beta one.</p><p>Beta two.");
		bookId = "talkbook1";
		assertTrue(new EpubParser(bookId, epub.getAbsolutePath(), false).parse(values -> {}));
		ReaderUtils.setPrefBool("epubReaderCommonSelectTtsEngineWhenStartTts", false);
	}

	private SpeakActivity startSpeak(Intent intent) {
		SpeakActivity speak = Robolectric.buildActivity(SpeakActivity.class, intent).setup().get();
		TestSupport.noCrashExit();
		return speak;
	}

	private static ShadowTextToSpeech engine() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	private static String highlighted(SpeakActivity speak) {
		Spanned shown = (Spanned) ((TextView) speak.findViewById(R.id.contentView)).getText();
		BackgroundColorSpan span = shown.getSpans(0, shown.length(), BackgroundColorSpan.class)[0];
		return shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)).toString();
	}

	@Test
	public void theReadersSpeakButtonSpeaksParagraphsInOrderIntoTheNextChapterAndTheReaderOpensThePlaceReached() {
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, new Intent().putExtra("bookId", bookId)).setup().get();
		TestSupport.noCrashExit();
		reader.findViewById(R.id.btnSpeak).performClick();
		ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(SpeakActivity.class.getName(), request.intent.getComponent().getClassName());
		SpeakActivity speak = startSpeak(request.intent);

		// The engine reports it is ready, then that each utterance is done (no looper idling here,
		// so the shadow's own completion posts don't run as well).
		ShadowTextToSpeech tts = engine();
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		for (int i = 0; i < 4; i++) {
			tts.getUtteranceProgressListener().onDone(DONE);
		}
		assertEquals(Arrays.asList("Chapter 1", "Alpha one.", "Alpha two.", "Chapter 2", "Beta one."), tts.getSpokenTextList());
		assertEquals("Beta one.", highlighted(speak));

		speak.findViewById(R.id.button_close).performClick();
		assertTrue(speak.isFinishing());
		assertTrue(tts.isShutdown());
		shadowOf(reader).receiveResult(request.intent, shadowOf(speak).getResultCode(), shadowOf(speak).getResultIntent());
		assertEquals(1, reader.chapterIndex);
		assertEquals(10f / 30, reader.chapterPercent, 1e-5);
	}

	@Test
	public void resumesAtThePercentGivenAndPauseNextPreviousPlayAndTheBookEndHoldThePlace() {
		SpeakActivity speak = startSpeak(new Intent().putExtra("bookId", bookId).putExtra("chapterIndex", 0).putExtra("chapterPercent", 0.5f));
		ShadowTextToSpeech tts = engine();
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("Alpha one."), tts.getSpokenTextList());

		// Paused, a late completion doesn't go on; next/previous only move the highlight.
		speak.findViewById(R.id.button_pause).performClick();
		tts.getUtteranceProgressListener().onDone(DONE);
		speak.findViewById(R.id.button_next_paragraph).performClick();
		assertEquals("Alpha two.", highlighted(speak));
		speak.findViewById(R.id.button_next_paragraph).performClick();
		assertEquals("Alpha two.", highlighted(speak));
		for (int i = 0; i < 3; i++) {
			speak.findViewById(R.id.button_previous_paragraph).performClick();
		}
		assertEquals("Chapter 1", highlighted(speak));
		assertEquals(1, tts.getSpokenTextList().size());

		// Play goes on from the highlighted paragraph to the end of the book, and stops there.
		speak.findViewById(R.id.button_play).performClick();
		for (int i = 0; i < 6; i++) {
			tts.getUtteranceProgressListener().onDone(DONE);
		}
		assertEquals(Arrays.asList("Alpha one.", "Chapter 1", "Alpha one.", "Alpha two.", "Chapter 2", "Beta one.", "Beta two."),
			tts.getSpokenTextList());
		assertFalse(speak.findViewById(R.id.button_pause).isEnabled());

		speak.onBackPressed();
		Intent result = shadowOf(speak).getResultIntent();
		assertEquals(1, shadowOf(speak).getResultCode());
		assertEquals(1, result.getIntExtra("chapterIndex", -1));
		assertEquals(20f / 30, result.getFloatExtra("chapterPercent", -1), 1e-5);
	}

	@Test
	public void theSettingsButtonOpensTheSystemSpeechSettingsAndTheEngineIsRebuiltOnReturn() {
		SpeakActivity speak = startSpeak(new Intent().putExtra("bookId", bookId).putExtra("chapterIndex", 1).putExtra("chapterPercent", 0f));
		TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
		engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);

		speak.findViewById(R.id.button_setting).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(speak).getNextStartedActivityForResult();
		assertEquals("com.android.settings.TTS_SETTINGS", settings.intent.getAction());
		assertEquals(1, settings.requestCode);

		shadowOf(speak).receiveResult(settings.intent, 0, null);
		assertTrue(shadowOf(first).isShutdown());
		assertNotSame(first, ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("Chapter 2"), engine().getSpokenTextList());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void withThePrefOnTheUserPicksTheEngineFirst() {
		ReaderUtils.setPrefBool("epubReaderCommonSelectTtsEngineWhenStartTts", true);
		ResolveInfo engineService = new ResolveInfo();
		engineService.serviceInfo = new ServiceInfo();
		engineService.serviceInfo.packageName = "org.example.voice";
		engineService.serviceInfo.name = "org.example.voice.VoiceService";
		engineService.serviceInfo.nonLocalizedLabel = "Example voice";
		engineService.serviceInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		engineService.serviceInfo.applicationInfo.packageName = "org.example.voice";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
			.addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engineService);

		SpeakActivity speak = startSpeak(new Intent().putExtra("bookId", bookId).putExtra("chapterIndex", 0).putExtra("chapterPercent", 0f));
		ShadowTextToSpeech first = engine();
		first.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(0, first.getSpokenTextList().size());

		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup engines = (ViewGroup) dialog.findViewById(R.id.engineContainer);
		assertEquals(1, engines.getChildCount());
		assertEquals("Example voice", ((TextView) engines.getChildAt(0)).getText().toString());
		assertEquals(26f, ((TextView) engines.getChildAt(0)).getTextSize(), 0.5f);
		((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
		engines.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(ReaderUtils.getPrefBool("epubReaderCommonSelectTtsEngineWhenStartTts", true));
		ShadowTextToSpeech chosen = engine();
		assertNotSame(first, chosen);
		chosen.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Arrays.asList("Chapter 1"), chosen.getSpokenTextList());
	}

	@Test
	public void aThemeBackgroundThatCannotBeOpenedLeavesThePlainBackgroundWhenTiled() {
		ReaderUtils.setPrefBool("epubReaderAppearanceUseDefaultBackground", false);
		ReaderUtils.setPrefString("epubReaderAppearanceBackground", "themes/gone/bg.png");
		ReaderUtils.setPrefInt("epubReaderAppearanceBackgroundMode", 1);
		SpeakActivity speak = startSpeak(new Intent().putExtra("bookId", bookId).putExtra("chapterIndex", 0).putExtra("chapterPercent", 0f));
		assertNull(speak.findViewById(R.id.readerView).getBackground());
	}

	@Test
	public void theEngineIsShutDownWhenTheScreenIsDestroyedWithoutBack() {
		ActivityController<SpeakActivity> controller = Robolectric.buildActivity(SpeakActivity.class,
			new Intent().putExtra("bookId", bookId).putExtra("chapterIndex", 0).putExtra("chapterPercent", 0f)).setup();
		TestSupport.noCrashExit();
		engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
		controller.pause().stop().destroy();
		assertTrue(engine().isShutdown());
	}
}
