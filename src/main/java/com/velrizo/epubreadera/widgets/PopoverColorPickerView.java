/*
 * Wraps a ColorPickerView in a popover that starts on a given colour and forwards each colour
 * change to a delegate, tagged with a caller-chosen int. The constructor inflates the layout,
 * registers this object as the picker's listener and passes the view to initPopoverView. Either
 * showPopoverView overload then takes the anchor view's frame, sets the content size and shows the
 * popover.
 */
package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.epubreadera.R;

import java.lang.reflect.Method;

public class PopoverColorPickerView extends PopoverView implements ColorPickerView.OnColorChangedListener {
	public interface PopoverColorPickerDelegate {

		public void didColorChange(int tag, int color);
		
	}
	
	private int tag;
	
	private PopoverColorPickerDelegate delegate;
	public void setDelegate(PopoverColorPickerDelegate delegate){
		this.delegate = delegate;
	}
	
	public PopoverColorPickerView(Context context, int color, int tag){
		super(context);
		this.tag = tag;
		
		View viewContainer = View.inflate(context, R.layout.common_popover_color_picker, null);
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
	}
	
	/**
	 * Same as the four-argument overload, but with a fixed direction value of 15.
	 */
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
		// Passes the picked colour on unchanged, with this popover's tag. A delegate has to be set
		// before the picker reports its first change.
		delegate.didColorChange(tag, color);
	}
}
