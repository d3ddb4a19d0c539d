/*
 * Loads reading themes from info.ini files, either bundled in assets or found under the external
 * themes path, and appends them to a list the caller passes in. getThemeInfo parses one file for
 * both sources.
 */
package com.velrizo.epubreadera.classes;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ThemeUtils {

	public static void getInternalTheme(Context context, String path,
			ArrayList<Theme> themes) {
		try {
			// Each entry name under path is read from themes/<entry>/info.ini; an exception ends
			// the loop silently and keeps the themes added so far.
			String[] themelists = context.getAssets().list(path);

			if (themelists.length > 0) {
				for (String file : themelists) {
					String inifile = "themes/" + file + "/info.ini";
					Theme theme = getThemeInfo(context, inifile, true);
					theme.isExternal = false;
					themes.add(theme);
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Returns null only for a missing external file; an IOException while reading still returns
	 * the fields parsed so far.
	 */
	public static Theme getThemeInfo(Context context, String inifile,
			boolean isInternal) {
		Theme theme = new Theme();
		try {
			InputStream myInput;
			if (isInternal) {
				myInput = context.getAssets().open(inifile);
			} else {
				if (!MiscUtils.fileExists(inifile)) {
					return null;
				}

				myInput = new FileInputStream(inifile);
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(
					myInput));

			String line = br.readLine();
			while (line != null) {
				// Only lines that split into exactly two parts count. A value containing '=' is
				// skipped, as is an empty one (title= splits into one part), and unknown keys are
				// ignored.
				String[] ss = line.split("=");
				if (ss.length == 2) {
					if (ss[0].equals("title")) {
						theme.title = ss[1];
					} else if (ss[0].equals("author")) {
						theme.author = ss[1];
					} else if (ss[0].equals("reading_bkg")) {

						String imgPath = ss[1];
						// Image paths are made relative to the ini's folder, e.g.
						// themes/dark/info.ini with bg.png gives themes/dark/bg.png; values
						// starting with # are kept as is.
						if (!imgPath.startsWith("#")) {
							String themeDir = inifile.substring(0,
									inifile.lastIndexOf("/") + 1);
							imgPath = themeDir + imgPath;
						}

						theme.reading_bkg = imgPath;
					} else if (ss[0].equals("reading_bkg_mode")) {

						String mode = ss[1];
						if (mode != null && !mode.equals(""))
							theme.reading_bkg_mode = Integer.parseInt(mode);
					} else if (ss[0].equals("reading_text_color")) {
						theme.reading_text_color = ss[1];
					}
				}

				line = br.readLine();
			}
			br.close();
			myInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return theme;
	}

	public static void getExteralTheme(Context context,
			ArrayList<Theme> themes) {
		try {
			ArrayList<String> mFileList = new ArrayList<String>();
			// Collects every info.ini under the themes path; a null from getThemeInfo is skipped.
			MiscUtils.searchFile(MiscUtils.getThemesPath(), "info.ini", false,
					mFileList);

			for (String filename : mFileList) {
				Theme theme = ThemeUtils.getThemeInfo(context, filename, false);
				if (theme != null)
					themes.add(theme);
			}

			mFileList.clear();

		} catch (Exception e) {
		}
	}
}
