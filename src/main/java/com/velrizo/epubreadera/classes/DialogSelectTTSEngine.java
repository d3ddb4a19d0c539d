/*
 * Lists the installed text-to-speech engines as buttons and reports the chosen engine's name to
 * the delegate when the dialog closes. Each button carries its engine name as its tag. A shared
 * click listener stores that tag and dismisses the dialog, and the dismiss listener then saves the
 * checkbox setting and calls the delegate. Closing without a choice falls back to the TextToSpeech
 * default engine.
 */
package com.velrizo.epubreadera.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.EngineInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velrizo.epubreadera.R;

import java.util.List;

public class DialogSelectTTSEngine {
	
	private Dialog myDialog;
	private LinearLayout engineContainer;
	/**
	 * Starts empty. If it is still empty on dismissal, no button was pressed, and the default
	 * engine is used instead.
	 */
	private String selectedEngeine = "";
	
	public interface TTSEngineDialogDelegate {
		void onSelectTTSEngine(int tag, String engineName);
	}
	
	/**
	 * A new instance is attached to each button, but all of them write the same field.
	 */
	private class MyClickListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				if (v != null) {
					selectedEngeine = v.getTag().toString();
				}
				myDialog.dismiss();
			}
		
	}
	
	public DialogSelectTTSEngine(Context context, final TextToSpeech tts, final TTSEngineDialogDelegate delegate, final int tag) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.dialog_select_tts_engine, null);
		engineContainer = (LinearLayout)view.findViewById(R.id.engineContainer);
		
		// With a null tts no buttons are added and no default can be looked up, so the delegate
		// later receives an empty engine name.
		if (tts != null) {
			List<EngineInfo> ttsList = tts.getEngines();
			for (EngineInfo ttsInfo : ttsList) {
				Button aButton = new Button(context);
				aButton.setBackgroundResource(R.drawable.button_common);
				aButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				aButton.setText(ttsInfo.label);
				// The icon is looked up by the engine's package name. If the lookup throws, the
				// button is still added, just without an icon.
				try {
					PackageManager pk = context.getPackageManager();
					Drawable d = pk.getApplicationIcon(ttsInfo.name);
					d.setBounds(0, 0, 32, 32);
					aButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				aButton.setTag(ttsInfo.name);
				aButton.setOnClickListener(new MyClickListener());
				
				// The padding is 5 scaled by screen density. For example, at density 2.0, pad is
				// (int)(5.0 × 2.0) = 10 pixels on each side.
				float density = context.getResources().getDisplayMetrics().density;
				int pad = (int) (5.0f * density);
				aButton.setPadding(pad, pad, pad, pad);
				int txtSize = (int)(13.0f * density);
				aButton.setTextSize(txtSize);
				aButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				
				engineContainer.addView(aButton);
			}
		}
		
		myDialog = new Dialog(context, R.style.dialog);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The checkbox is read only when the dialog closes. The stored setting is its
				// negation, so a checked box saves false for
				// epubReaderCommonSelectTtsEngineWhenStartTts.
				CheckBox cb = (CheckBox)view.findViewById(R.id.checkBox);
				MiscUtils.setBooleanSetting("epubReaderCommonSelectTtsEngineWhenStartTts", !cb.isChecked());
				if (selectedEngeine.equals("") && tts != null) {
					selectedEngeine = tts.getDefaultEngine();
				}
				if (delegate != null) {
					// This runs on every kind of dismissal, including the back key, so the
					// delegate is always called exactly once.
					delegate.onSelectTTSEngine(tag, selectedEngeine);
				}
			}
		});
		myDialog.setContentView(view);
	}
	
	public void show() {
		myDialog.show();
	}

}
