/*
 * Reads a book chapter aloud with Android text-to-speech, one paragraph at a time, highlighting
 * and scrolling to the paragraph being spoken. onCreate loads the chapter named by the intent's
 * extras into text and lines, styles the page from reader preferences and creates the TextToSpeech
 * engine; onInit picks a language, enables the controls and speaks the current paragraph. Each
 * finished utterance drives onUtteranceCompleted, which advances paragraphIndex and, at a
 * chapter's end, chapterIndex, so the speaking flag and both indexes are shared by the speech
 * callback, the button listeners and the UI thread. On back, saveAndFinish stops speech and
 * returns the chapter index and position fraction to the caller.
 */
package com.velrizo.epubreadera.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.EngineSelectListener;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.classes.TtsEngineDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class SpeakActivity extends Activity implements OnInitListener, OnUtteranceCompletedListener,EngineSelectListener {
	String bookId;
	int chapterIndex;
	float chapterPercent;
	/**
	 * Index into lines of the paragraph being spoken; lines is rebuilt by loadChapter for each
	 * chapter.
	 */
	int paragraphIndex = 0;

	private TextToSpeech tts;
	private boolean speaking = false;
	/**
	 * Gates onInit: while false, an engine's initialisation callback is ignored, which holds
	 * speech back while the engine dialog is open.
	 */
	private boolean ttsReady = false;

	private ScrollView scrollView;
	private LinearLayout readerView;

	SpannableString highlightedText;

	TextView contentView;

	Vector chapters;
	String text = "";
	int lineCount;
	String[] lines;
	int sdkVersion = android.os.Build.VERSION.SDK_INT;
	private Intent intent;

	private void bindClickListener(int buttonId, OnClickListener listener) {
		View view = findViewById(buttonId);
		view.setOnClickListener(listener);
	}

	/**
	 * Highlights paragraph i, scrolls to it and returns its text for speaking, also updating
	 * chapterPercent. The span starts at the sum of the earlier lines' lengths plus one newline
	 * each, e.g. lines ab, cde, f give paragraph 2 the offset 3 + 4 = 7, and with a text length of
	 * 8 chapterPercent becomes 0.875. Any exception, such as i outside lines or a layout not yet
	 * built, returns an empty string.
	 */
	private String highlightParagraph(int i) {
		String paragraph = "";
		try {
			paragraph = lines[i];
			highlightedText = new SpannableString(text);

			int offset = 0;
			for (int j = 0; j < i; j++) {
				offset = offset + lines[j].length() + 1;
			}
			// The scroll target comes from the first occurrence of the paragraph's text, found by
			// indexOf, and not from offset.
			int lineStart = text.indexOf(paragraph);
			int pageLine = contentView.getLayout().getLineForOffset(lineStart);
			int len = lines[i].length();
			chapterPercent = (float) offset / text.length();
			highlightedText.setSpan(
					new BackgroundColorSpan(Color.argb(200, 153, 204, 255)),
					offset, (offset + len), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentView.setText(highlightedText);
			contentView.invalidate();
			int lineTop = contentView.getLayout().getLineTop(pageLine);
			scrollView.scrollTo(0, lineTop);
		} catch (Exception e) {
			e.printStackTrace();
			paragraph = "";
		}
		return paragraph;
	}

	final String highlightParagraphText(int i) {
		return highlightParagraph(i);
	}

	/**
	 * Marks speech as playing, so onUtteranceCompleted moves on to the next paragraph.
	 */
	final void prepareReplay() {
		setPlaying(true);
	}

	private void showMessage(final CharSequence s) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(SpeakActivity.this, s, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * The five playback buttons stay disabled from onCreate until onInit succeeds.
	 */
	private void setControlsEnabled(boolean enabled) {
		runOnUiThread(new Runnable() {
			public void run() {
				findViewById(R.id.button_previous_paragraph).setEnabled(enabled);
				findViewById(R.id.button_next_paragraph).setEnabled(enabled);
				findViewById(R.id.button_pause).setEnabled(enabled);
				findViewById(R.id.button_play).setEnabled(enabled);
				findViewById(R.id.button_close).setEnabled(enabled);
			}
		});
	}

	/**
	 * Synchronized, and the button update is posted with runOnUiThread, so it may be called from
	 * any thread; pause is enabled only while playing and play only while stopped.
	 */
	private synchronized void setPlaying(boolean playing) {
		speaking = playing;
		runOnUiThread(new Runnable() {
			public void run() {
				findViewById(R.id.button_pause).setEnabled(playing);
				findViewById(R.id.button_play).setEnabled(!playing);
			}
		});
	}

	/**
	 * Puts the reached chapter index and position fraction on the launching intent and returns it
	 * with result code 1; it does not finish the activity, which onBackPressed does next.
	 */
	final void saveAndFinish() {
		stopSpeaking();
		if (tts != null) {
			tts.shutdown();
		}
		intent.putExtra("chapterIndex", chapterIndex);
		intent.putExtra("chapterPercent", chapterPercent);
		setResult(1, intent);
	}

	/**
	 * QUEUE_FLUSH drops anything still queued; the fixed utterance ID is what onUtteranceCompleted
	 * checks, so both strings must match.
	 */
	void speak(String text) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
				"epubReaderTTSPlugin");
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}

	/**
	 * Clearing speaking first makes any completion callback that still arrives fall through to
	 * setPlaying(false) instead of advancing.
	 */
	final void stopSpeaking() {
		setPlaying(false);
		if ((tts != null) && tts.isSpeaking()) {
			tts.stop();
		}
	}

	// Moves on to the next paragraph, and to the next chapter at the end of
	// one; stops after the last chapter.
	public void onUtteranceCompleted(String utteranceId) {
		if (speaking && "epubReaderTTSPlugin".equals(utteranceId)) {
			paragraphIndex++;
			// E.g. with lineCount 5, finishing paragraph 4 makes the index 5 and moves to the next
			// chapter.
			if (paragraphIndex >= lineCount) {
				chapterIndex = chapterIndex + 1;
				// After the last chapter, chapterIndex is put back on the last valid index so
				// saveAndFinish reports a real chapter.
				if (chapterIndex > (chapters.size() - 1)) {
					stopSpeaking();
					chapterIndex = chapters.size() - 1;
					return;
				} else {
					paragraphIndex = 0;
					// A zero percent skips the position search, so the new chapter starts at
					// paragraph 0.
					loadChapter(chapterIndex, 0);
					runOnUiThread(new Runnable() {
						public void run() {
							contentView.setText(highlightedText);
						}
					});
				}
			}
			runOnUiThread(new Runnable() {
				public void run() {
					String currentStr = highlightParagraph(paragraphIndex);
					speak(currentStr);
				}
			});
		} else {
			setPlaying(false);
		}
	}

	/**
	 * Turns the chapter's HTML file into plain text with one newline between paragraphs and splits
	 * it into lines. When percent is nonzero, paragraphIndex becomes the first line whose running
	 * length, summed without newlines, passes the field chapterPercent: lengths 2, 3, 1 in a text
	 * of 8 with chapterPercent 0.5 give 0.25, then 0.625, so paragraph 1. If no line passes,
	 * paragraphIndex keeps its value.
	 */
	private void loadChapter(int chapterIndex, float percent) {
		BookDatabase database = BookDatabase.getInstance();

		String chapterContent = database.getChapter(bookId, chapterIndex).filePath;
		chapterContent = ReaderUtils.readTextFile(chapterContent);
		text = Html.fromHtml(chapterContent).toString();
		text = text.replaceAll("\n{2,}", "\n");
		lines = text.split("\n");
		lineCount = lines.length;
		if (highlightedText != null) {
			highlightedText = null;
		}

		highlightedText = new SpannableString(text);
		if (percent != 0) {
			int length = text.length();
			int offset = 0;
			for (int j = 0; j < lineCount; j++) {
				offset = offset + lines[j].length();
				if (((float) offset / length) > chapterPercent) {
					paragraphIndex = j;
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs a CrashReporter as the default handler for uncaught exceptions in every thread
		// of the process.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		setContentView(R.layout.main_reader_tts);

		readerView = (LinearLayout) findViewById(R.id.readerView);
		contentView = (TextView) findViewById(R.id.contentView);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float fontSize = ReaderUtils.readIntPref("epubReaderAppearanceTextSize",
				Consts.DEFAULT_APPEARANCETEXTSIZE);
		// The saved size is divided by display density before setTextSize, which takes scaled
		// pixels; e.g. 48 at density 2.0 gives 24.
		fontSize = fontSize / metrics.density;
		contentView.setTextSize(fontSize);

		intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				bookId = bundle.getString("bookId");
				chapterIndex = bundle.getInt("chapterIndex");
				chapterPercent = bundle.getFloat("chapterPercent");
				BookDatabase database = BookDatabase.getInstance();
				chapters = database.queryChapters(bookId, true);
				loadChapter(chapterIndex, chapterPercent);
			}
		}

		if (highlightedText != null) {
			contentView.setText(highlightedText);
		}

		ReaderUtils.restoreBrightness(this);

		bindClickListener(R.id.button_previous_paragraph,
				new PreviousParagraphClickListener(this));
		bindClickListener(R.id.button_next_paragraph,
				new NextParagraphClickListener(this));
		
		bindClickListener(R.id.button_close, new CloseSpeakClickListener(this));
		bindClickListener(R.id.button_pause, new StopClickListener(this));
		bindClickListener(R.id.button_play, new ReplayClickListener(this));

		boolean useBackgroundTheme = ReaderUtils.getPrefBool(
				"epubReaderAppearanceUseDefaultBackground", true);
		int backgroundShowMode = ReaderUtils.readIntPref(
				"epubReaderAppearanceBackgroundMode", 0);
		boolean nightMode = ReaderUtils.getPrefBool("epubReaderNightMode", false);

		String defaultTextColor = ReaderUtils.getPrefString(
				"epubReaderAppearanceTextColor", "#000000");
		String nightTextColor = ReaderUtils.getPrefString(
				"epubReaderAppearanceTextColorNightMode", "#939393");
		int tempColor = ReaderUtils
				.parseColor(nightMode ? nightTextColor : defaultTextColor);

		// setTextColor reads the top byte as alpha; subtracting 0x1000000 changes only that byte,
		// wrapping 0x00 to 0xFF and lowering any other value by one.
		tempColor -= 0x1000000;
		contentView.setTextColor(tempColor);
		// Recycles the bitmap of the previous background before a new one is set; the catch
		// ignores a background that is not a BitmapDrawable.
		try {
			BitmapDrawable oldDrawable = ((BitmapDrawable) readerView
					.getBackground());
			readerView.setBackgroundResource(0);
			if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
				oldDrawable.setCallback(null);
				if (oldDrawable.getBitmap() != null)
					oldDrawable.getBitmap().recycle();
			}
		} catch (Exception e) {
		}

		// In day mode, a saved background starting with # is a color; anything else is an image
		// path, read from assets when it starts with themes/ and from the file system otherwise,
		// with the bundled bg image when the file is missing.
		if (!nightMode) {
			if (useBackgroundTheme) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.bg);
				BitmapDrawable drawable = new BitmapDrawable(getResources(),
						bitmap);
				readerView.setBackgroundDrawable(drawable);
			} else {
				BitmapDrawable drawable = null;
				String background = ReaderUtils.getPrefString(
						"epubReaderAppearanceBackground", "#ffffff");
				if (background.startsWith("#")) {
					tempColor = ReaderUtils.parseColor(background);
					tempColor -= 0x1000000;
					readerView.setBackgroundColor(tempColor);
				} else {
					background = ReaderUtils.getPrefString(
							"epubReaderAppearanceBackground", "#ffffff");
					boolean fromAssets = background.startsWith("themes/");
					if (!ReaderUtils.fileExists(background) && !fromAssets) {
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.bg);
						drawable = new BitmapDrawable(getResources(), bitmap);
					} else {
						try {
							if (fromAssets) {
								InputStream is = getAssets().open(background);
								drawable = (BitmapDrawable) BitmapDrawable
										.createFromStream(is, null);
							} else {
								drawable = (BitmapDrawable) BitmapDrawable
										.createFromPath(background);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The tiled mode repeats the image in both directions. Other modes keep the
					// drawable's default. An image that failed to open leaves no background.
					if (backgroundShowMode == Consts.BKG_MODE_TILED && drawable != null) {
						drawable.setTileModeX(Shader.TileMode.REPEAT);
						drawable.setTileModeY(Shader.TileMode.REPEAT);
					}
					readerView.setBackgroundDrawable(drawable);
				}
			}
		} else {
			// Night mode uses a fixed dark gray when the theme background is on, otherwise the
			// saved night color.
			if (useBackgroundTheme) {
				int nightBackgroundColor = Color.argb(255, 42, 42, 42);
				readerView.setBackgroundColor(nightBackgroundColor);
			} else {
				defaultTextColor = ReaderUtils.getPrefString(
						"epubReaderAppearanceBackgroundNightMode", "#2a2a2a");
				tempColor = ReaderUtils.parseColor(defaultTextColor);
				tempColor -= 0x1000000;
				readerView.setBackgroundColor(tempColor);
			}
		}
		readerView.setPadding(0, 0, 0, 0);

		bindClickListener(R.id.button_setting, new TtsSettingsClickListener(this));

		setPlaying(false);
		setControlsEnabled(false);
		try {
			// ttsReady is set here and cleared again when the engine dialog is shown, so this
			// first engine's onInit is ignored and speech waits for onEngineSelected.
			tts = new TextToSpeech(this, this);
			ttsReady=true;
			if (ReaderUtils.getPrefBool(
					"epubReaderCommonSelectTtsEngineWhenStartTts", true)) {
				// The dialog is offered only from API 14, the level that added the TextToSpeech
				// constructor taking an engine name, which onEngineSelected uses.
				if (sdkVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					ttsReady = false;
					
					TtsEngineDialog ttsEngineDialog = new TtsEngineDialog(this, tts,this);
					
					ttsEngineDialog.show();
				}
			}
		} catch (Exception e) {
			showMessage(getText(R.string.TTSNotInstalled));
		}

	}

	/**
	 * Replaces the current engine with one bound to the chosen engine; its onInit then starts
	 * speaking because ttsReady is true.
	 */
	@Override
	public void onEngineSelected(String engineName) {
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		tts = new TextToSpeech(this, this, engineName);
		ttsReady = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0: {
			// Create the engine when voice data is present, otherwise ask
			// for it to be installed.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				tts = new TextToSpeech(this, this);
			} else {
				try {
					Intent installIntent = new Intent(
							TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			break;
		// Rebuilds the engine with whatever engine was the default, before API 14 through
		// setEngineByPackageName instead of the three-argument constructor.
		case 1: {
			String engineName = "";
			if (tts != null) {
				engineName = tts.getDefaultEngine();
			}
			if (tts != null) {
				tts.shutdown();
				tts = null;
			}
			if (sdkVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				tts = new TextToSpeech(this, this, engineName);
			} else {
				tts = new TextToSpeech(this, this);
				tts.setEngineByPackageName(engineName);
			}
			ttsReady = true;
		}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tts != null) {
			tts.shutdown();
		}
	}

	@Override
	public void onBackPressed() {
		this.saveAndFinish();
		this.finish();
	}

	public void onInit(int status) {
		if (!ttsReady)
			return;
		tts.setOnUtteranceCompletedListener(this);
		try {
			Locale language = Locale.CHINESE;
			if ("other".equals(Locale.CHINESE.toString())) {
				language = Locale.getDefault();
				if (tts.isLanguageAvailable(language) < 0) {
					language = Locale.ENGLISH;
				}
				showMessage(getText(R.string.TTSLanguageNotSet).toString()
						.replace("%0", language.getDisplayLanguage()));
			} else {
				String languageCode = Locale.CHINESE.toString();
				Locale tempLocal = null;
				try {
					tempLocal = new Locale(languageCode);
				} catch (Exception e) {
				}
				// If the requested language has no voice data, the device default is used, then
				// English if that is missing too, and a message names both the requested and the
				// chosen language.
				if (tempLocal == null
						|| tts.isLanguageAvailable(tempLocal) < 0) {
					language = Locale.getDefault();
					if (tts.isLanguageAvailable(language) < 0) {
						language = Locale.ENGLISH;
					}
					languageCode = languageCode == null ? "zh" : languageCode;
					showMessage(getText(R.string.TTSNoDataForLanguage).toString()
							.replace("%0",
									(tempLocal != null ? tempLocal
											.getDisplayLanguage()
											: languageCode)).replace(
							"%1", language.getDisplayLanguage()));
				}
			}
			// On success the controls are enabled and speaking starts at paragraphIndex, which
			// loadChapter may have set from the saved position; any exception disables the
			// controls and shows TTSInitError.
			tts.setLanguage(language);
			setControlsEnabled(true);
			setPlaying(true);
			speak(highlightParagraph(paragraphIndex));
		} catch (Exception e) {
			setControlsEnabled(false);
			showMessage(getText(R.string.TTSInitError));
			e.printStackTrace();
		}
	}
}
