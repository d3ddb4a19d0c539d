package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.epubreadera.R;

import java.lang.reflect.Method;

/**
 * Popover View for Color Picker
 *
 */
public final class ColorPickerPopover extends PopoverView implements ColorListener {
	private ColorPickedListener colorListener;
	private int colorIndex;
	
	/**
	 * Instantiates a new color picker popover.
	 *
	 * @param context the context
	 * @param initColor the initial color for popover
	 * @param colorIdx the color index
	 */
	public ColorPickerPopover(Context context, int initColor, int colorIdx) {
		super(context);
		
		// The index is passed back unchanged with every color, so one listener can tell several
		// pickers apart.
		this.colorIndex = colorIdx;
		
		View popoverView = inflate(context, R.layout.common_popover_color_picker, null);
		ColorPickerView cpView = (ColorPickerView) popoverView.findViewById(R.id.colorPickerView);
		cpView.setColor(initColor);
		cpView.setColorListener(this);
		
		// Invoked reflectively on the picker view. Any failure is only printed, and the picker
		// keeps its default layer type.
		try {
			Method m = this.getClass().getMethod("setLayerType", int.class, Paint.class);
			m.invoke(cpView, View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		setContentView(popoverView);
	}
	
	/**
	 * Sets the color listener.
	 *
	 * @param listener the new color listener
	 */
	public final void setColorListener(ColorPickedListener listener) {
		colorListener = listener;
	}

	/* (non-Javadoc)
	 * @see com.velrizo.epubreadera.widgets.ColorListener#onColorChange(int)
	 */
	@Override
	public final void onColorChange(int color) {
		// pass the changed color to listener
		colorListener.onColorPicked(colorIndex, color);
	}
	
	/**
	 * Show the popover at the anchor point.
	 *
	 * @param superView the group on which the popover is shown
	 * @param targetView the target view
	 * @param contentSize the preferred content size
	 */
	public final void showAtAnchor(ViewGroup superView, View targetView, Point contentSize) {
		Rect targetRect = getScreenRect(targetView);
		setContentSize(contentSize);
		show(superView, targetRect, 2);
	}
}
