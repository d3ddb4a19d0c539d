/*
 * Holds one theme's title, author, background and text color parsed from an info.ini file.
 */
package com.velrizo.epubreadera.classes;

public final class ThemeInfo
{
	public String title;
	public String author;
	public String backgroundPath;
	public int backgroundMode = 0;
	public String textColor;
	public boolean userTheme = false;
}
