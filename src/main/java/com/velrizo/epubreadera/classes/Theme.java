/*
 * Holds one reading theme's settings, filled from an info.ini file by ThemeUtils.getThemeInfo.
 */
package com.velrizo.epubreadera.classes;

public class Theme {
	public String title;
	public String author;
	public int reading_bkg_mode = 0;
	public String reading_bkg;// 相对路径或者"#FFDFDFDF"格式的颜色值
	public String reading_text_color;
	public String reading_high_light_color;

	public boolean isExternal;
}
