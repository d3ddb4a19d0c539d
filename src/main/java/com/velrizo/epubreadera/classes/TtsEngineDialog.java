/*
 * Builds a dialog with one button per installed TextToSpeech engine. A tap stores the engine name
 * through TtsEngineClickListener and closes the dialog. TtsEngineDismissListener then saves the
 * checkbox preference, falls back to the default engine and calls the EngineSelectListener. Shared
 * state lives in dialog and selectedEngine, which both listener classes read.
 */
package com.velrizo.epubreadera.classes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velrizo.epubreadera.R;

import java.util.List;

public final class TtsEngineDialog
{
	Dialog dialog;
	/**
	 * An empty string means no engine was tapped, and the dismiss listener then uses the default
	 * engine.
	 */
	String selectedEngine = "";
	
	private LinearLayout engineContainer;
	
	public TtsEngineDialog(Context context, TextToSpeech textToSpeech, EngineSelectListener listener)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_select_tts_engine, null);
		engineContainer = (LinearLayout) view.findViewById(R.id.engineContainer);
		
		// Without a TextToSpeech instance, the dialog shows only the inflated layout with no
		// engine buttons.
		if ( textToSpeech != null )
		{
			List<TextToSpeech.EngineInfo> engines =  textToSpeech.getEngines();
			for( int i = 0; i < engines.size(); i ++ )
			{
				// 添加一个Button用来显示相应的引擎
				Button button = new Button(context);
				button.setBackgroundResource(R.drawable.button_common);
				LinearLayout.LayoutParams layoutParams;
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				button.setLayoutParams(layoutParams);
				TextToSpeech.EngineInfo info = engines.get(i);
				button.setText(info.label);
				try
				{
					// The icon is looked up by the engine's package name. A failure is logged and
					// the button is left without an icon.
					Drawable drawable = context.getPackageManager().getApplicationIcon(info.name);
					drawable.setBounds(0, 0, 32, 32);
					// 显示图标
					button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				button.setTag(info.name);
				button.setOnClickListener(new TtsEngineClickListener(this));
				// Sizes are converted from dp to px. At density 2 the padding is 10px and the text
				// 26px.
				float density = context.getResources().getDisplayMetrics().density;
				int px5 = (int) (5 * density);
				button.setPadding(px5, px5, px5, px5);
				int px13 = (int) (13 * density);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, px13);
				button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				
				engineContainer.addView(button);
			}
		}
		
		
		dialog = new Dialog(context, R.style.dialog);
		// The title feature must be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnDismissListener(new TtsEngineDismissListener(this, view, textToSpeech, listener));
		dialog.setContentView(view);
	}
	
	public final void show()
	{
		dialog.show();
	}
}
