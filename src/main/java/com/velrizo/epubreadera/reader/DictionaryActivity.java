/*
 * Looks up one word, taken from the launching intent, in the locally installed dictionaries
 * through Stardict and in each online provider listed in AppConfig, and shows each answer in its
 * own inflated row. Local rows go into resultContainer, either one per dictionary or only one for
 * the current dictionary; that mode and the current dictionary's name are kept in preferences,
 * read in onCreate and changed by onItemClick. Online rows go into onlineResultContainer: onCreate
 * starts one TranslateTask per provider, and onResult later matches each returned URL back to its
 * row through the parallel lists pendingRequests and resultViews.
 */
package com.velrizo.epubreadera.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.AppConfig;
import com.velrizo.epubreadera.classes.DictionaryInfo;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.classes.Stardict;
import com.velrizo.epubreadera.widgets.ItemClickListener;

import java.net.URLEncoder;
import java.util.ArrayList;

public class DictionaryActivity extends Activity implements TranslateCallback,
		ItemClickListener {
	/**
	 * Obtained in onCreate before the first call to addResultView, which uses it for every local
	 * lookup.
	 */
	private Stardict stardict = null;

	private TextView wordView;
	private String searchWord;
	private Button doneButton;
	private Intent intent;

	/**
	 * Parallel lists filled in onCreate: slot i of pendingRequests holds the request URL of the
	 * i-th online provider, and slot i of resultViews holds the TextView that shows its answer.
	 */
	private ArrayList pendingRequests = null;
	private ArrayList resultViews = null;

	private LinearLayout onlineResultContainer;

	LinearLayout resultContainer;

	Button dictButton;

	RelativeLayout rootLayout;

	private CheckBox showAllCheckBox;

	String currentDictionary;

	ArrayList dictionaryNames;

	Handler handler = new DictionaryHandler(this);

	/**
	 * Rebuilds the local results with one row per installed dictionary, in list order; clearing
	 * first keeps earlier rows from staying on screen.
	 */
	final void showAllResults() {
		resultContainer.removeAllViews();
		for (int i = 0; i < dictionaryNames.size(); i++) {
			String dictName = (String) dictionaryNames.get(i);
			addResultView(dictName);
		}
	}

	/**
	 * Inflates one row for the dictionary file dictName and fills it by calling translateWord for
	 * the word as given, then for stemmed forms, each tried only while nothing has been found yet.
	 * The title comes from the dictionary's info record, while the lookup uses the name without
	 * its .ifo suffix.
	 */
	final void addResultView(String dictName) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.main_reader_dictionary_item, null, false);

		TextView dictNameView = (TextView) layout
				.findViewById(R.id.dictNameView);
		TextView resultView = (TextView) layout.findViewById(R.id.resultView);

		String dictDisplayName = this.getResources().getString(
				R.string.NoDictionary);
		// An empty name means no dictionary is installed, as onCreate then leaves
		// currentDictionary empty, so the row shows the import tip under the NoDictionary title.
		if (!dictName.equals("")) {
			DictionaryInfo dictInfo = ReaderUtils.readDictInfo(dictName);
			dictDisplayName = dictInfo.name;
			dictName = dictName.replace(".ifo", "");
			String translateResult = stardict.translateWord(dictName,
					dictInfo.idxFileSize, dictInfo.wordCount, searchWord);
			// Retry with simple English inflections stripped
			if (!isNonEmpty(translateResult)) {
				// Drops a trailing s, e.g. studies becomes studie.
				if (searchWord.endsWith("s")) {
					String tempWord = searchWord.substring(0,
							searchWord.length() - 1);
					translateResult = stardict.translateWord(dictName,
							dictInfo.idxFileSize, dictInfo.wordCount, tempWord);
				}
			}
			if (!isNonEmpty(translateResult)) {
				// Turns ies into y, e.g. studies becomes study; this runs only after the plain s
				// form found nothing.
				if (searchWord.endsWith("ies")) {
					String tempWord = searchWord
							.substring(0, searchWord.length() - 3);
					tempWord = tempWord + "y";
					translateResult = stardict.translateWord(dictName,
							dictInfo.idxFileSize, dictInfo.wordCount, tempWord);
				}
			}
			if (!isNonEmpty(translateResult)) {
				if (searchWord.endsWith("ied")) {
					String tempWord = searchWord
							.substring(0, searchWord.length() - 3);
					tempWord = tempWord + "y";
					translateResult = stardict.translateWord(dictName,
							dictInfo.idxFileSize, dictInfo.wordCount, tempWord);
				}
			}
			if (!isNonEmpty(translateResult)) {
				// Drops ed, e.g. walked becomes walk; tried also reaches this step as tri when try
				// found nothing.
				if (searchWord.endsWith("ed")) {
					String tempWord = searchWord
							.substring(0, searchWord.length() - 2);
					translateResult = stardict.translateWord(dictName,
							dictInfo.idxFileSize, dictInfo.wordCount, tempWord);
				}
			}
			if (!isNonEmpty(translateResult)) {
				if (searchWord.endsWith("ing")) {
					String tempWord = searchWord
							.substring(0, searchWord.length() - 3);
					translateResult = stardict.translateWord(dictName,
							dictInfo.idxFileSize, dictInfo.wordCount, tempWord);
				}
			}

			// A null or empty result after every fallback shows the NoTranslateResult text.
			resultView
					.setText(isNonEmpty(translateResult) ? translateResult
							: getResources().getString(
									R.string.NoTranslateResult));
		} else {
			resultView.setText(getResources().getString(
					R.string.ImportDictionaryTip));
		}
		dictNameView.setText(dictDisplayName);
		resultContainer.addView(layout);
	}

	private static boolean isNonEmpty(String s) {
		return s != null && !s.equals("");
	}

	@Override
	public final void onItemClick(int id, int position) {
		// Picking a dictionary switches to single-dictionary mode: the chosen row replaces all
		// local rows, and both the mode and the name are saved so the next opening of this screen
		// starts the same way.
		currentDictionary = (String) dictionaryNames.get(position);
		resultContainer.removeAllViews();
		addResultView(currentDictionary);

		// setChecked notifies the checkbox's change listener only when the box was checked before.
		showAllCheckBox.setChecked(false);
		ReaderUtils.setPrefBool("epubReaderUseAllDictionary", false);
		ReaderUtils.setPrefString("epubReaderCurDictionaryName",
				currentDictionary);
	}

	@Override
	public final void onResult(String url, int returnCount, String result) {
		if (pendingRequests != null) {
			// Answered slots hold null, so when two providers share a URL, indexOf finds the
			// earliest slot still waiting.
			int index = pendingRequests.indexOf(url);

			// A returnCount of 1 shows the returned text; any other count shows NoTranslateResult.
			if (returnCount == 1) {
				((TextView) resultViews.get(index)).setText(result);
			} else {
				((TextView) resultViews.get(index)).setText(getResources()
						.getString(R.string.NoTranslateResult));
			}
			// The slot is cleared, not removed, so later indexes still match resultViews.
			pendingRequests.set(index, null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_reader_dictionary);

		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		onlineResultContainer = (LinearLayout) findViewById(R.id.onlineResultContainer);
		resultContainer = (LinearLayout) findViewById(R.id.resultContainer);
		showAllCheckBox = (CheckBox) findViewById(R.id.cbShowAll);
		showAllCheckBox
				.setOnCheckedChangeListener(new DictionaryToggleListener(this));
		wordView = (TextView) findViewById(R.id.wordView);
		dictButton = (Button) findViewById(R.id.btnDict);
		dictButton.setOnClickListener(new DictionaryLookupListener(this));
		doneButton = (Button) findViewById(R.id.btnDone);
		doneButton.setOnClickListener(new DictionaryCloseListener(this));

		intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				searchWord = bundle.getString("srcWord");
				// The word is trimmed and lowercased before any lookup, so Running and the suffix
				// fallbacks all work on running.
				searchWord = searchWord.trim();
				searchWord = searchWord.toLowerCase();
				wordView.setText(searchWord);
			}
		}

		dictionaryNames = ReaderUtils.listDictionaries();
		currentDictionary = "";
		String tempName = ReaderUtils.getPrefString("epubReaderCurDictionaryName", "");
		// The saved dictionary is kept only if it is still listed; otherwise the first listed
		// dictionary becomes current and is saved, and with none installed currentDictionary stays
		// empty.
		if (tempName.equals("")
				|| dictionaryNames == null
				|| dictionaryNames.size() <= 0
				|| (dictionaryNames.indexOf(tempName) < 0)) {
			if (dictionaryNames.size() > 0) {
				currentDictionary = (String) dictionaryNames.get(0);
				ReaderUtils.setPrefString("epubReaderCurDictionaryName",
						currentDictionary);
			}
		} else {
			currentDictionary = tempName;
		}

		boolean showAllDict = ReaderUtils.getPrefBool("epubReaderUseAllDictionary", false);
		showAllCheckBox.setChecked(showAllDict);

		stardict = Stardict.getInstance();

		resultContainer.removeAllViews();
		if (showAllDict) {

			showAllResults();
		} else {
			addResultView(currentDictionary);
		}

		ReaderUtils.restoreBrightness(this);

		pendingRequests = new ArrayList();
		resultViews = new ArrayList();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// youdaoUrlTemplate is indexed by the same i as dictProviders, so the two arrays must line
		// up entry for entry.
		for (int i = 0; i < AppConfig.dictProviders.length; i++) {
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.main_reader_dictionary_item, null, false);

			TextView dictNameView = (TextView) layout
					.findViewById(R.id.dictNameView);
			TextView resultView = (TextView) layout
					.findViewById(R.id.resultView);
			resultView.setText(getResources().getString(R.string.Translating));
			onlineResultContainer.addView(layout);
			resultViews.add(resultView);

			// Providers other than the one checked below are requested with their template text as
			// the URL unchanged.
			String url = AppConfig.youdaoUrlTemplate[i];
			String dictProvider = AppConfig.dictProviders[i];

			String dictDisplayName = "";
			if (dictProvider.equals("ONLINE_DICT_YOUDAO")) {
				dictDisplayName = getResources().getString(
						R.string.ONLINE_DICT_YOUDAO);
				// Picks a random index into appIds, e.g. 0.7 times a length of 3 truncates to 2;
				// siteNames is read at the same index, so it needs at least as many entries as
				// appIds.
				int usingIndex = (int) (Math.random() * AppConfig.appIds.length);
				String key = AppConfig.appIds[usingIndex];
				String keyFrom = AppConfig.siteNames[usingIndex];

				String encodeword = searchWord;
				// If encoding throws, the raw word is put into the URL.
				try {
					encodeword = URLEncoder.encode(searchWord, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The template's placeholders are filled in the order site name, key, encoded
				// word.
				url = String.format(AppConfig.youdaoUrlTemplate[i], keyFrom,
						key, encodeword);
			}

			dictNameView.setText(dictDisplayName);

			TranslateTask translateTask = new TranslateTask();
			translateTask.setListener(this);
			translateTask.execute(new String[] { url });
			pendingRequests.add(url);
		}
	}
}
