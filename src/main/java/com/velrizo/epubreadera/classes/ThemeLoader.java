/*
 * Builds ThemeInfo objects from key=value info.ini files, either bundled in app assets or found
 * under the app root's themes directory, and appends them to a caller's list. readThemeInfo parses
 * both sources. loadAssetThemes walks the asset folders, and loadThemes searches the directory on
 * disk. The loaders swallow exceptions, so the list may just gain fewer entries.
 */
package com.velrizo.epubreadera.classes;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class ThemeLoader
{
	/**
	 * Returns null only when a disk file is missing; an IOException while reading still returns
	 * the theme filled so far.
	 */
	private static ThemeInfo readThemeInfo(final Context context, String path, boolean fromAssets)
	{
		ThemeInfo theme = new ThemeInfo();
		try
		{
			InputStream is = null;
			if (fromAssets)
				is = context.getAssets().open(path);
			else
			{
				// check if config file exist
				if (ReaderUtils.fileExists(path) == false)
					return null;
				is = new FileInputStream(path);
			}
			
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			while (true)
			{
				String s = r.readLine();
				if (s == null)
					break;
				// Lines that do not split into exactly two parts are skipped, e.g. "a=b=c" gives
				// three parts and "title=" gives one.
				String[] parts = s.split("=");
				if (parts.length != 2)
					continue;
				if (parts[0].equals("title"))
					theme.title = parts[1];
				else if (parts[0].equals("author"))
					theme.author = parts[1];
				else if (parts[0].equals("reading_bkg"))
				{
					String bkgFileName = parts[1];
					// A value starting with "#" is kept as written; any other is resolved against
					// the ini file's folder, e.g. themes/dark/info.ini with bg.jpg gives
					// themes/dark/bg.jpg.
					if (!bkgFileName.startsWith("#"))
					{
						int dirIndex = path.lastIndexOf("/");
						String bkgRoot = path.substring(0, dirIndex + 1);
						bkgFileName = bkgRoot + bkgFileName;
					}
					theme.backgroundPath = bkgFileName;
				}
				
				else if (parts[0].equals("reading_bkg_mode"))
				{
					String sbkgMode = parts[1];
					if (sbkgMode != null && !sbkgMode.equals(""))
						theme.backgroundMode = Integer.parseInt(sbkgMode);
				}
				else if (parts[0].equals("reading_text_color"))
					theme.textColor = parts[1];
			}
			r.close();
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return theme;
	}
	
	public static void loadAssetThemes(final Context context, String themesDir, ArrayList list) {
		try {
			String[] themes = context.getAssets().list(themesDir);
			if (themes.length > 0) {
				for (String s : themes) {
					String path = "themes/" + s + "/info.ini"; 
					ThemeInfo theme = readThemeInfo(context,  path, true);
					// Themes from assets are marked as not user themes.
					theme.userTheme = false;
					list.add(theme);
				}
			}
		}catch (Exception e){}

	}
	

	public static void loadThemes(final Context context, ArrayList list)
	{
		try
		{
			ArrayList<String> themesList = new ArrayList<String>();
			
			String themesDirPath = ReaderUtils.getAppRootDir() + "themes/";
			// If the themes directory cannot be ensured, the search runs on an empty path instead.
			if (!ReaderUtils.ensureDirectory(themesDirPath))
				themesDirPath = "";
			ReaderUtils.findFilesByExtension(themesDirPath, "info.ini", false, themesList);
			
			for (String path : themesList)
			{
				ThemeInfo theme = readThemeInfo(context, path, false);
				// Missing files give null and are left out of the list.
				if (theme != null)
					list.add(theme);
			}
			
			themesList.clear();
			
		}
		catch (Exception e)
		{
		}
	}
}
