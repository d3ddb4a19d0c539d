/*
 * Lets the user pick a reading text size and a colour in one popover, and reports both only when
 * the user confirms. The size is held in mTextSize within 10..120 and mirrored on a seek bar whose
 * progress is the size minus 10. The minus and plus buttons move it by one and resync the bar,
 * while the ColorPickerView updates mColor. Every change redraws the preview label and sets
 * mChanged. OK dismisses the popover and, if anything changed, sends tag, size and colour to the
 * delegate; Cancel only dismisses, and the edits are dropped.
 */
package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.velrizo.epubreadera.R;

import java.lang.reflect.Method;

public class PopoverTextSettingView extends PopoverView implements ColorPickerView.OnColorChangedListener {
	public interface PopoverTextSettingChangedDelegate {

		public void didTextSizeColorChange(int tag, int textSize, int color);
		
	}
	
	private PopoverTextSettingChangedDelegate delegate;
	
	private SeekBar 	seekBarTextSize;
	private TextView 	textSizeView;
	
	/**
	 * Seek bar maximum: progress 0..110 maps to sizes 10..120.
	 */
	private final int	TEXT_SIZE_RANGE = 110;
	
	/**
	 * Set by any size or colour edit; OK calls the delegate only when this is true.
	 */
	private boolean mChanged = false;
	/**
	 * Colour reported on OK. It starts as the value passed in; after a picker change it holds the
	 * alpha-lowered value stored by onColorChanged.
	 */
	private int mColor;
	private int mTextSize;
	
	private int tag;
	
	private View 		viewContainer;

	public PopoverTextSettingView(Context context, int color, int textSize, int tag){
		super(context);
		this.tag = tag;
		this.mTextSize = textSize;
		this.mColor = color;
		
		viewContainer = View.inflate(context, R.layout.main_reader_text_setting_popover, null);
		ColorPickerView colorPicker = (ColorPickerView) viewContainer.findViewById(R.id.colorPickerView);
		colorPicker.setColor(color);
		colorPicker.setOnColorChangedListener(this);
		// switch the picker to a software layer through reflection
		try {
			Method setLayerType = getClass().getMethod("setLayerType", int.class, Paint.class);
			setLayerType.invoke(colorPicker, View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initPopoverView(viewContainer);
		
		textSizeView = (TextView) viewContainer.findViewById(R.id.textSizeView);
		setTextSize();
		// Same adjustment as onColorChanged: subtracting 0x1000000 lowers the top (alpha) byte by
		// one, so 0xFF336699 is shown as 0xFE336699.
		textSizeView.setTextColor(color - 0x1000000);
		
		seekBarTextSize = (SeekBar) viewContainer.findViewById(R.id.seekBarTextSize);
		seekBarTextSize.setMax(TEXT_SIZE_RANGE);
		seekBarTextSize.setProgress(this.getProgressFromTextSize(textSize));
		// The listener is attached after the initial setProgress, so the starting value does not
		// set mChanged.
		seekBarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Also runs when the buttons call setProgress, and it recomputes the same size
				// they have just set.
				mTextSize = getTextSizeFromProgress(progress);
				setTextSize();
				
				mChanged = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		ZoomButton btnDecSize = (ZoomButton) viewContainer.findViewById(R.id.btnDecSize);
		btnDecSize.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mTextSize--;
				// Clamps at the bottom of the range, so a tap at 10 stays at 10; the plus button
				// clamps at 120 in the same way.
				if(mTextSize < 10)
					mTextSize = 10;
				setTextSize();
				
				seekBarTextSize.setProgress(getProgressFromTextSize(mTextSize));
				
				mChanged = true;
			}
		});
		ZoomButton btnIncSize = (ZoomButton) viewContainer.findViewById(R.id.btnIncSize);
		btnIncSize.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mTextSize++;
				if(mTextSize > 120)
					mTextSize = 120;
				setTextSize();
				
				seekBarTextSize.setProgress(getProgressFromTextSize(mTextSize));
				
				mChanged = true;
			}
		});
		
		Button btnOk = (Button) viewContainer.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first, then reports the values collected while the popover was open.
				dissmissPopover(false);
				
				if(mChanged){
					delegate.didTextSizeColorChange(PopoverTextSettingView.this.tag,
							PopoverTextSettingView.this.mTextSize,
							PopoverTextSettingView.this.mColor);
				}
			}
		});
		
		Button btnCancel = (Button) viewContainer.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dissmissPopover(false);
			}
		});
	}
	

	public void setDelegate(PopoverTextSettingChangedDelegate delegate){
		this.delegate = delegate;
	}
	
	/**
	 * Inverse of getTextSizeFromProgress: 10 gives 0, 24 gives 14, 120 gives 110.
	 */
	private int getProgressFromTextSize(int txtSize){
		if(txtSize < 10)
			txtSize = 10;
		
		return txtSize - 10;
	}
	
	private int getTextSizeFromProgress(int progress){
		return progress + 10;
	}
	
	public void showPopoverView(ViewGroup groupView, View fromView, Point window_size){
		Rect originRect = PopoverView.getFrameForView(fromView);
		
		this.setContentSizeForViewInPopover(window_size);
		showPopoverFromRectInViewGroup(
				groupView, originRect, 15, 
				true);
	}
	
	public void showPopoverView(ViewGroup groupView, View fromView, Point window_size, int direction){
		Rect originRect = PopoverView.getFrameForView(fromView);
		
		this.setContentSizeForViewInPopover(window_size);
		showPopoverFromRectInViewGroup(
				groupView, originRect, direction, 
				true);
	}

	@Override
	public void onColorChanged(int color) {
		// The alpha-lowered colour is both shown and stored, so the delegate receives exactly what
		// the preview displays.
		int c = color - 0x1000000;
		textSizeView.setTextColor(c);
		mColor = c;
		
		mChanged = true;
	}
	
	private void setTextSize(){
		float factor = this.getResources().getDisplayMetrics().density;
		textSizeView.setText(mTextSize + "号");
		// setTextSize(float) takes sp, so dividing by density makes the preview about mTextSize
		// pixels tall at font scale 1. For example, size 24 at a density of 2.0 becomes 12 sp,
		// which is 24 px.
		textSizeView.setTextSize(mTextSize / factor);
	}
}
