/*
 * Runs when the TTS engine dialog closes, whether by a tap or by cancelling. It stores whether to
 * ask again next time, fills in the default engine if none was chosen, and passes the result to
 * the listener.
 */
package com.velrizo.epubreadera.classes;

import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;

import com.velrizo.epubreadera.R;

final class TtsEngineDismissListener implements DialogInterface.OnDismissListener
{
	final TtsEngineDialog owner;
	
	private final View view;
	private final TextToSpeech textToSpeech;
	private final EngineSelectListener listener;
	private final int index = 0;
	
	TtsEngineDismissListener(TtsEngineDialog ttsEngineDialog, View view, TextToSpeech textToSpeech, EngineSelectListener listener)
	{
		owner = ttsEngineDialog;
		this.view = view;
		this.textToSpeech = textToSpeech;
		this.listener = listener;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		// A checked box turns off the pick-engine prompt, so the preference stores the inverse of
		// the checkbox state.
		ReaderUtils.setPrefBool("epubReaderCommonSelectTtsEngineWhenStartTts", !(checkBox.isChecked()));		
		// If the dialog is cancelled or no button is tapped, the system default engine is used.
		// The value stays empty when there is no TextToSpeech.
		if ( owner.selectedEngine.equals("") && textToSpeech != null )
		{
			owner.selectedEngine = textToSpeech.getDefaultEngine();
		}
		if ( listener != null )
		{
			listener.onEngineSelected(owner.selectedEngine);
		}
	}
}
