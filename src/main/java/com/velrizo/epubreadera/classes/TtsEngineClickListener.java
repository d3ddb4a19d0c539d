/*
 * Click handler for one engine button in TtsEngineDialog: it records the chosen engine and closes
 * the dialog.
 */
package com.velrizo.epubreadera.classes;

import android.view.View;

final class TtsEngineClickListener implements View.OnClickListener
{
	final TtsEngineDialog owner;
	
	TtsEngineClickListener(TtsEngineDialog ttsEngineDialog)
	{
		owner = ttsEngineDialog;
	}
	
	@Override
	public final void onClick(View v)
	{
		if ( v != null )
		{
			// The tag is the engine package name that TtsEngineDialog stores on each button.
			owner.selectedEngine = v.getTag().toString();	// 选择好了Tts引擎引起dialog dismiss，并调用相应回调
		}
		// Dismissing triggers TtsEngineDismissListener, which reports the choice, so a null view
		// closes the dialog without changing the selection.
		owner.dialog.dismiss();
	}
}
