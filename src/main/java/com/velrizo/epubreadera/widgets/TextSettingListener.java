/*
 * Receives the mode, size and color that TextSettingPopover reports on Ok.
 */
package com.velrizo.epubreadera.widgets;

public interface TextSettingListener {

	public abstract void onTextSettingChanged(int mode, int size, int color);

}
