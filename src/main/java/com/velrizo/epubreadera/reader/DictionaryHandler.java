package com.velrizo.epubreadera.reader;

import android.os.Handler;
import android.os.Message;

import com.velrizo.epubreadera.classes.ReaderUtils;

/**
 * Message 0 shows the current dictionary's result only and saves the use-all-dictionaries
 * preference as false. Message 1 shows all results and saves it as true.
 */
final class DictionaryHandler extends Handler {
    final DictionaryActivity activity;

    DictionaryHandler(DictionaryActivity activity)
    {
        this.activity = activity;
    }

    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 0:
			this.activity.resultContainer.removeAllViews();
			this.activity.addResultView(this.activity.currentDictionary);
			ReaderUtils.setPrefBool("epubReaderUseAllDictionary", false);
			break;
        case 1:
			this.activity.showAllResults();
			ReaderUtils.setPrefBool("epubReaderUseAllDictionary", true);
			break;
        }
    }
}
