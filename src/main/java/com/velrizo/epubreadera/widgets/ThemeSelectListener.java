/*
 * Notified after a theme tile's choice has been saved to preferences.
 */
package com.velrizo.epubreadera.widgets;

public interface ThemeSelectListener {

	public abstract void onThemeSelected();

}
