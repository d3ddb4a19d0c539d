package com.velrizo.epubreadera.widgets;

/**
 * The listener interface for receiving color events.
 *
 */
public interface ColorListener {
	
	/**
	 * On color change.
	 *
	 * @param color the color
	 */
	public void onColorChange(int color);
}
