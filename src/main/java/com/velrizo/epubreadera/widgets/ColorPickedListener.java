package com.velrizo.epubreadera.widgets;

/**
 * The listener interface for receiving colorPicked events.
 *
 */
public interface ColorPickedListener {
	
	/**
	 * On color picked.
	 *
	 * @param colorIndex the color index
	 * @param color the color
	 */
	public void onColorPicked(int colorIndex, int color);
}
