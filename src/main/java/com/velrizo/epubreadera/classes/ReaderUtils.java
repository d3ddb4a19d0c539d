/*
 * Static helpers for the reader app: they read and write one private SharedPreferences file, build
 * file-system paths under external storage, create cover thumbnails, produce the CSS and script
 * block injected into book pages, and open HTTP connections to the catalog service. Path helpers
 * chain upward: per-book paths call getBooksDir, which calls getAppRootDir, which creates the root
 * tree on every call and returns an empty string when it cannot. Preference helpers feed the style
 * builder, the brightness helpers and the request code. Thumbnail creation goes in order:
 * createCoverThumbnail writes the plain thumbnail, and createShadowThumbnail reads it back to
 * compose the shadowed copy.
 */
package com.velrizo.epubreadera.classes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import com.velrizo.epubreadera.MyApplication;
import com.velrizo.epubreadera.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.util.EncodingUtils;

public final class ReaderUtils {
	/**
	 * 读取整数方式配置项
	 */
	public static int readIntPref(String key, int defValue) {
		// Starts at 0, so when no application context exists the caller gets 0 rather than
		// defValue; the other preference readers behave the same way with false and the empty
		// string.
		int result = 0;
		Context cntx = MyApplication.getContext();
		if (cntx != null) {
			// Every preference helper in this class uses this same file name, so a key written by
			// setPrefInt is visible to readIntPref and to no other file.
			SharedPreferences sp = cntx.getSharedPreferences("VelrizoEpubReaderPreferrensFile", Activity.MODE_PRIVATE); 
	        result = sp.getInt(key, defValue);
      	}
        return result;
	}
	
	/**
	 * 缩放图片
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float newWidth, float newHeight) {
		if (bitmap != null) {
			int newW = (int)newWidth;
			int newH = (int)newHeight;
 			int width = bitmap.getWidth();
			int height = bitmap.getHeight();  
			
			// When the size already matches, the original bitmap is returned unchanged, so callers
			// may receive the same instance they passed in. Otherwise a new bitmap is made, e.g.
			// 600x800 scaled to 120x160 uses factors 0.2 and 0.2.
			if (width != newW || height != newH) {
				float scaleWidth = newWidth / width;  
				float scaleHeight = newHeight / height;  
				Matrix matrix = new Matrix(); 
				matrix.postScale(scaleWidth, scaleHeight);
				// The float target size is used for the factors while the int copies only decide
				// whether scaling is needed, so a fractional target such as 120.5 still scales by
				// its exact ratio.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);  
			}
		}
		
		return bitmap;
	}
	
	/**
	 * 生成样式表
	 */
	public static String buildPageCss(float columnWidth, boolean multiColumn, boolean nightMode) {
		// The result is one style element followed by one script element, meant to be inlined into
		// the page's HTML; every value comes from stored preferences except the column width and
		// the two mode flags.
		boolean bold = getPrefBool("epubReaderAppearanceFontWeightBold", false);
		
		String textColor = getPrefString("epubReaderAppearanceTextColor", "default");
		if (nightMode) {
			// In night mode the day colour preference is ignored entirely and the night colour is
			// used, with its own default.
			textColor = getPrefString("epubReaderAppearanceTextColorNightMode", "#939393");
		}
		
		boolean multiFont = getPrefBool("epubReaderAppearanceUseMultiFontfamily", false);
		// 字体族
		String fontFamily = getPrefString("epubReaderAppearanceFontfamily", "default");
		String bodyFontStyle = "";
		String fontFaceCss = "";
		// A named font is forced on body, paragraphs and headings with !important so book styles
		// cannot override it; the default setting leaves the book's own fonts in place.
		if (!fontFamily.equals("default")) {
			bodyFontStyle = "font-family:'" + fontFamily + "' !important;";
			// In single-font mode one @font-face rule is emitted from the stored font URL; in
			// multi-font mode the loop below declares every installed font instead, keyed by the
			// display name that loadFontMap reads from each file.
			if (!multiFont) {
				fontFaceCss = "@font-face {" +
						"font-family:'" + fontFamily + "'; " +
						"font-style: normal;" +
						"src: url('" + getPrefString("epubReaderAppearanceFontfamilyUrl", "") + "') format('truetype');" +
						"}\n";
			}
		}
		if (multiFont) {
			LinkedHashMap<String, String> fontMap = loadFontMap();
			for (Map.Entry<String, String> entry : fontMap.entrySet()) {
				fontFaceCss += "@font-face {" +
						"font-family:'" + entry.getKey() + "' !important; " +
						"font-style: normal;" +
						"src: url('" + entry.getValue() + "') format('truetype') !important;" +
						"}\n";
			}
		}
		
		// 每段前空缩进
		int pindention = readIntPref("epubReaderLayoutParagraphIndention", 2);
		// 间距
		int pspace = readIntPref("epubReaderLayoutParagraphSpacing", 10);
		// 行高
		int lineSpace = readIntPref("epubReaderLayoutLineSpacing", 130);
		// 对齐方式
		String textAlign = getPrefString("epubReaderLayoutTextAlign", "justify");
		// html
		String html = String.format("html{padding: 0px;border:0px;margin:0px; %s %s}", 
				multiColumn ? String.format("height: 100%% !important;-webkit-column-gap:0.0px !important;" +
						"-webkit-column-width: %.0fpx !important;", columnWidth) : "",
				"");
		// body
		String body = String.format("body{background:transparent !important;color:%s !important;margin:0;border:0;padding:0; %s}",
				textColor,
				bodyFontStyle);
		// Doubled %% signs are needed because these strings pass through String.format; the image,
		// highlight and poem strings below are plain literals and keep single % signs.
		String div = String.format("p::selection{background-color: #98d9f1;}h1,h2,h3,h4,h5,h6,h7,div,span{line-height:100%%; %s }", bodyFontStyle);
		// Example with the defaults: lineSpace 130, spacing 10 and indention 2 give
		// line-height:130%, margin-bottom:10px and text-indent:2em on every paragraph.
		String p = String.format(" p { %s %s " +
				"max-width:100%%;" +
				"line-height:%d%%;" +
				"text-align: %s;" +
				"margin-top:0;" +
				"margin-bottom:%dpx;" +
				"text-indent:%dem;" +
				"color:%s} " +
				"a{text-decoration:none;}" +
				"div,span{line-height:%d%%;}",
				bodyFontStyle,
				bold ? "font-weight:bold;" : "",
				lineSpace,
				textAlign,
				pspace,
				pindention,
				textColor,
				lineSpace);
		String image = "img {max-width: 100%;max-height:100%;}";
		String highlight = "highlight {background-color: yellow;}";
		String poem = ".poem {margin-left: auto;margin-right: auto;}" +
				".poem span.i0 {margin-left: auto;padding-left: auto;}";
		// 阅读器脚本
		String jscript = "<script type=\"text/javascript\">" + readAssetText("epubreader.js") + "</script>\n";
		return "<style type=\"text/css\">" + fontFaceCss + html + body + div + p + image + highlight + poem + "</style>\n" + jscript;
	}
	
	private static String getStringRes(int id) {
		Context ctx = MyApplication.getContext();
		return ctx.getResources().getString(id);
	}
	
	/**
	 * Returns a relative label for a Unix time in seconds, compared against the start of the
	 * current day measured in UTC, because currentTimeMillis modulo one day is taken from the
	 * epoch.
	 */
	public static String formatHistoryTime(int unixTime) {
		long date = System.currentTimeMillis();
		long dayMillis = 24 * 3600000;
		
		// todayStart is midnight UTC in seconds. A negative interval means the time falls after
		// that midnight, which counts as today.
		long todayStart = (date - date % dayMillis) / 1000;
		long now = System.currentTimeMillis() / 1000;
		
		long timeInterval = todayStart - unixTime;
		
		if (unixTime > now) {
			return getStringRes(R.string.HistoryFuture);
		} else if (timeInterval < 0) {
			return getStringRes(R.string.HistoryToday);
		} else if (timeInterval < 86400) {
			return getStringRes(R.string.HistoryYesterday);
		} else if (timeInterval < 86400 * 30) {
			int ndays = (int)(timeInterval / 86400);
			
			return String.format(getStringRes(R.string.HistoryNDayBefor), ndays);
		} else if (timeInterval < 86400 * 30 * 12) {
			int nmonths = (int)(timeInterval / (30 * 86400));
			
			return String.format(getStringRes(R.string.HistoryNMonthBefor), nmonths);
		} else {		 
			int nyears = (int)(timeInterval / (86400 * 30 * 12));
			
			return String.format(getStringRes(R.string.HistoryNYearBefor), nyears);
		}
	}
	
	/**
	 * 格式化文件大小
	 */
	public static String formatFileSize(long length) {		
		// Sizes use binary units with two decimals: 1536 bytes gives "1.50K", 0 gives "0.00K", and
		// 3 GiB gives "3.00G". The decimal separator follows the default locale.
		if (length < 1024 * 1024) {
			return String.format("%.2fK", (float)length / 1024);
		} else if (length < 1024 * 1024 * 1024) {
			return String.format("%.2fM", (float)length / (1024 * 1024));
		} else {
			return String.format("%.2fG", (float)length / (1024 * 1024 * 1024));
		}
	}
	
	/**
	 * 获取语言名称
	 */
	public static String getLanguageLabel(Context ctx, int index) {
		String languageName = "";
		
		// Index 0 is English, 1 Simplified Chinese and 2 Traditional Chinese; any other value gets
		// the Default label. getLocaleForIndex uses the same numbering.
		switch (index) {
		case 0:
			languageName = ctx.getResources().getString(R.string.en);
			break;
		case 1:
			languageName = ctx.getResources().getString(R.string.zh_CN);
			break;
		case 2:
			languageName = ctx.getResources().getString(R.string.zh_TW);
			break;
		
		default:
			languageName = ctx.getResources().getString(R.string.Default);
			break;
		}
		
		return languageName;
	}
	
	/**
	 * 格式化时长(时:分:秒,不足一小时省略小时)
	 */
	public static String formatDuration(Long millis) {
		// Whole days are split off first and are never shown, so 25 hours formats as "01:00:00".
		// Passing a null Long throws when it is unboxed.
		long days = millis / 86400000L;
		long hours = (millis - 86400000L * days) / 3600000L;
		long minutes = (millis - 86400000L * days - 3600000L * hours) / 60000L;
		long seconds = (millis - days * 86400000L - 3600000L * hours - 60000L * minutes) / 1000L;
		
		String hourText = hours < 10 ? "0" + hours : "" + hours;
		// Example: 3,725,000 ms is 1 h 2 min 5 s and gives "01:02:05"; 125,000 ms has no hours and
		// gives "02:05".
		String hourPart = hours <= 0 ? "" : hourText + ":";
		String minuteText = minutes < 10 ? "0" + minutes : "" + minutes;
		String secondText = seconds < 10 ? "0" + seconds : "" + seconds;
		
		return hourPart + minuteText + ":" + secondText;
	}
	
	/**
	 * 递归删除文件或目录
	 */
	public static void deleteRecursively(File dir) {
	    if (dir.isDirectory()) {	    	
	        // Children are deleted before the directory itself, because File.delete does not
	        // remove a directory that still has entries.
	        for (File child : dir.listFiles()) {
	            deleteRecursively(child);
	        }
	    }
	    dir.delete();
	}
	
	/**
	 * 查找文件
	 */
	public static void findFilesByExtension(String dir, String extension, boolean reverse, ArrayList<String> result) {
		File cdir = new File(dir);
		if (cdir.exists()) {
			File []files = cdir.listFiles();
			
			for (File subFile : files) {
				String subDir = subFile.getAbsolutePath();
				if (!subDir.startsWith(".")) {
					if (subFile.isFile()) {
						String mdir = subFile.getName().toLowerCase();
						// With reverse set, only the text after the last dot is compared, e.g.
						// "Style.CSS" matches "css". Without it, the whole lower-cased file name
						// must equal the extension argument, which is how createCoverThumbnail
						// finds a file named exactly cover.jpg.
						if (reverse) {
							mdir = mdir.substring(mdir.lastIndexOf(".") + 1, mdir.length());
						}
						if (extension.equalsIgnoreCase(mdir)) {
							result.add(subDir);
						}
					} else {
						findFilesByExtension(subDir, extension, reverse, result);
					}
				}
			}
		}
	}
	
	/**
	 * 检查是否有存储卡
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 创建带阴影缩略图
	 */
	public static boolean createShadowThumbnail(Context context, String bookId, String coverImagePath) {
		// The plain thumbnail is made first if it is missing, because the shadowed image is
		// composed from that file rather than from the cover itself.
		String thumbPath = ReaderUtils.getThumbPath(bookId);
		
		if (!ReaderUtils.fileExists(thumbPath)) {
			ReaderUtils.createCoverThumbnail(bookId, coverImagePath);
		}
		
		if (!ReaderUtils.fileExists(thumbPath)) {
			return false;
		}		
		
		Bitmap thumbBitmap = BitmapFactory.decodeFile(thumbPath);
		if (thumbBitmap == null) {
			return false;
		}
		
		float dm = MyApplication.getContext().getResources().getDisplayMetrics().density;
		// Padding is 10 dp on each side horizontally and 6 dp vertically. At density 2 the offsets
		// are 20 and 12, so a 240x320 thumbnail becomes a 280x344 canvas.
		int OFFSET_X = (int)(dm * 10);
		int OFFSET_Y = (int)(dm * 6);
		
		int imageWidth = thumbBitmap.getWidth() + 2 * OFFSET_X;
		int imageHeigh = thumbBitmap.getHeight() + 2 * OFFSET_Y;
		
		Paint paint = new Paint();
		
		NinePatchDrawable shadow = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.thumb_shadow);
		shadow.setBounds(0, 0, imageWidth, imageHeigh);
		Bitmap image = Bitmap.createBitmap(imageWidth, imageHeigh, Bitmap.Config.ARGB_8888);				
		Canvas canvas = new Canvas(image);			
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(thumbBitmap, OFFSET_X, OFFSET_Y, paint);
		// The nine-patch shadow is drawn after the thumbnail and over the whole canvas, so it
		// frames the image and also overlays it.
		shadow.draw(canvas);
		
		String smallThumbPath = ReaderUtils.getThumbSmallPath(bookId);
		// 保存图片
        if(image != null) {  
        	File file = new File(smallThumbPath);  
            try {      
            	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));                 
            	// PNG keeps the transparent margins; the quality value is ignored because PNG is
            	// lossless.
            	image.compress(CompressFormat.PNG, 80, bos);                 
            	bos.flush();                 
            	bos.close();      
            } catch (IOException e) {    
            	e.printStackTrace();      
            }          
            image.recycle();  
        }
        
        thumbBitmap.recycle();
        
        // Both bitmaps are recycled and a collection is requested before the result is checked, to
        // release the large pixel buffers right away.
        System.gc();
        
		// Success is judged only by whether the output file exists afterwards; a write that failed
		// with an exception also returns false.
		return ReaderUtils.fileExists(smallThumbPath);
	}
	
	/**
	 * 创建目录
	 */
	public static boolean ensureDirectory(String path) {
		File folder = new File(path);
		if (!folder.exists()) {
			// mkdir creates a single level, so the parent must already exist. This is why
			// getAppRootDir creates the document folder before the app folder.
			folder.mkdir();
		}
		
		// Returns true for a directory that already existed as well as for one just created.
		return folder.exists();
	}
	
	/**
	 * 读取布林方式配置项
	 */
	public static boolean getPrefBool(String key, boolean defValue) {
		boolean result = false;
		Context cntx = MyApplication.getContext();
		if (cntx != null) {
			SharedPreferences sp = cntx.getSharedPreferences("VelrizoEpubReaderPreferrensFile", Activity.MODE_PRIVATE); 
	        result = sp.getBoolean(key, defValue);    
      	}
        return result;
	}
	
	/**
	 * 获取触摸区域
	 */
	public static int getTouchActionZone(int index) {
		// The nine zones form a 3x3 grid numbered row by row, so the left column (0, 3, 6)
		// defaults to previous page, the middle column to the menu and the right column to next
		// page; a stored value under the key with the index appended, e.g. ...TouchActionZone4,
		// overrides the default.
		int defValue = Consts.TOUCH_ACTION_MENU;
		
		switch (index) {
		case 0:
		case 3:
		case 6:
			defValue = Consts.TOUCH_ACTION_PREV_PAGE;
			break;
		case 1:
		case 4:
		case 7:
			defValue = Consts.TOUCH_ACTION_MENU;
			break;
		case 2:
		case 5:
		case 8:
			defValue = Consts.TOUCH_ACTION_NEXT_PAGE;
			break;
			
		default:
			defValue = Consts.TOUCH_ACTION_MENU;
			break;
		}

		return readIntPref("epubReaderCommonTouchActionZone" + index, defValue);  
	}
	
	/**
	 * 计算当前屏幕亮度
	 */
	public static int getScreenBrightnessPercent(Activity activity) {		
		LayoutParams lp = activity.getWindow().getAttributes();         
		float brightness = lp.screenBrightness;
		// While the window follows the system brightness its value is BRIGHTNESS_OVERRIDE_NONE
		// (-1), which gives -100 here; that is clamped to 0, so 0 means either automatic
		// brightness or fully dark.
		int result = (int)(100 * brightness);  
		if (result < 0) {
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * 程序主目录
	 */
	public static String getAppRootDir() {		
		// Each call creates any missing folders under external storage, in parent-first order, and
		// returns the app folder with a trailing slash. When a required level cannot be made, it
		// returns an empty string.
		String parentDir = Environment.getExternalStorageDirectory() + "/document/";
		if (!ensureDirectory(parentDir)) {
			return "";
			
		}
		
		String appDir = parentDir + "epubReader/";
		if (!ensureDirectory(appDir)) {
			return "";
		}
		
		// The subfolders are created without checking the result; only the two parent levels
		// decide whether the call succeeds.
		File fontsDir = new File(appDir + "fonts/");
		if (!fontsDir.exists()) {
			fontsDir.mkdir();
		}
		
		File dictsDir = new File(appDir + "dicts/");
		if (!dictsDir.exists()) {
			dictsDir.mkdir();
		}
		
		File inboxDir = new File(appDir + "inbox/");
		if (!inboxDir.exists()) {
			inboxDir.mkdir();
		}
		
		File themesDir = new File(appDir + "themes/");
		if (!themesDir.exists()) {
			themesDir.mkdir();
		}
		
		return appDir;
	}
	
	/**
	 * 字体目录
	 */
	public static String getFontsDir() {
		String fontsDir = getAppRootDir() + "fonts/";
		if (!ensureDirectory(fontsDir)) {
			return "";
		}
		
		return fontsDir;
	}
	
	/**
	 * 读取字符串方式配置项
	 */
	public static String getPrefString(String key, String defValue) {
		String result = "";
		Context cntx = MyApplication.getContext();
		if (cntx == null)
			return result;
		SharedPreferences sp = cntx.getSharedPreferences("VelrizoEpubReaderPreferrensFile", Activity.MODE_PRIVATE); 
        // When the key is absent the default is returned; when there is no context the empty
        // string is returned even if a default was passed.
        result = sp.getString(key, defValue);
        return result;
	}
	
	/**
	 * 存取整数方式配置项
	 */
	public static void setPrefInt(String key, int value) {
		Context cntx = MyApplication.getContext();
		if (cntx != null) {
			SharedPreferences sp = cntx.getSharedPreferences("VelrizoEpubReaderPreferrensFile", Activity.MODE_PRIVATE); 
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putInt(key, value);
	        // commit writes the change synchronously before returning, so a read right after this
	        // call sees the new value.
	        editor.commit();
        }
	}
	
	/**
	 * 存取布林方式配置项
	 */
	public static void setPrefBool(String key, boolean value) {
		Context cntx = MyApplication.getContext();
		if (cntx != null) {
			SharedPreferences sp = cntx.getSharedPreferences("VelrizoEpubReaderPreferrensFile", Activity.MODE_PRIVATE); 
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putBoolean(key, value);
	        editor.commit();
        }
	}
	
	/**
	 * 文件是否存在
	 */
	public static boolean fileExists(String path) {
		if (path != null && path != "") {
			File dir = new File(path);
			return dir.exists();
		}
		return false;
	}
	
	/**
	 * 文件长度
	 */
	public static long getFileLength(String path) {
		// A missing path gives 0, the same as an existing empty file.
		File dir = new File(path);
		if (dir.exists()) {
			return dir.length();
		}
		return 0;
	}
	
	/**
	 * 图书基路径
	 */
	public static String getBooksDir() {
		String bookDir = getAppRootDir() + "books/";
		if (!ensureDirectory(bookDir)) {
			return "";
		}
		
		return bookDir;
	}
	
	/**
	 * 颜色码转16进制字符串
	 */
	public static String colorToHex(int color) {
		// The alpha byte is dropped: 0xFF336699 gives "#336699", in lower-case hex digits.
		return String.format("#%02x%02x%02x", (color & 0xff0000) >> 16, (color & 0xff00) >> 8, color & 0xff);
	}
	
	/**
	 * 设置自动亮度
	 */
	public static void setAutoBrightness(Activity activity) {
		LayoutParams lp = activity.getWindow().getAttributes();
		// Clearing the window override hands brightness back to the system setting; the stored
		// flag lets restoreBrightness repeat this choice for the next window.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE ; 
		activity.getWindow().setAttributes(lp); 		
		
		setPrefBool("epubReaderCommonAutoBright", true);
	}
	
	/**
	 * 存取字符串方式配置项
	 */
	public static void setPrefString(String key, String value) {
		Context cntx = MyApplication.getContext();
		if (cntx != null) {
			SharedPreferences sp = cntx.getSharedPreferences("VelrizoEpubReaderPreferrensFile", Activity.MODE_PRIVATE); 
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putString(key, value);
	        editor.commit();
        }
	}

	
	/**
	 * 获取屏幕尺寸
	 */
	public static Point getScreenSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		// These are the sizes in the current orientation, so width and height swap when the device
		// rotates.
		int screenHeight = display.getHeight();
		int screenWidth = display.getWidth();
		
		return new Point(screenWidth, screenHeight);
	}
	
	/**
	 * 隐藏键盘
	 */
	public static void hideKeyboard(Activity activity) {	
		// Every link in the chain is checked before use because no view may have focus, or the
		// focused view may not be attached to a window yet.
		if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
			try {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * 设置屏幕亮度
	 */
	public static void setScreenBrightness(Activity activity, int percent) {		
		// Values above the maximum are clamped to it, and zero or negative values are replaced by
		// the minimum, e.g. 55 becomes 0.55 on the window.
		if (percent > 0) {
			if (percent > Consts.MAX_BRIGHTNESS) {
				percent = Consts.MAX_BRIGHTNESS;
			}
		} else {
			percent = Consts.MIN_BRIGHTNESS;
		}
		
		LayoutParams lp = activity.getWindow().getAttributes();  
		lp.screenBrightness = (float)percent / (float)100;  
		activity.getWindow().setAttributes(lp); 
		
		// The percentage is stored and the automatic flag cleared, so restoreBrightness applies
		// this level again later.
		setPrefInt("epubReaderScreenBrightness", percent);
		setPrefBool("epubReaderCommonAutoBright", false);
	}
	
	/**
	 * 按配置显示或隐藏状态栏
	 */
	public static void applyStatusBarSetting(Activity activity) {
		// The opposite flag is cleared first, because FLAG_FORCE_NOT_FULLSCREEN wins over
		// FLAG_FULLSCREEN when both are set.
		if (getPrefBool("epubReaderCommonShowStatusBar", false)) {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * 按配置恢复屏幕亮度
	 */
	public static void restoreBrightness(Activity activity) {
		// The automatic flag defaults to true, so a fresh install follows the system brightness.
		if (getPrefBool("epubReaderCommonAutoBright", true)) {
			setAutoBrightness(activity);
		} else {
			int percent = readIntPref("epubReaderScreenBrightness", 0);
			// A stored 0 means no manual level was ever saved, and the window is left as it is.
			if (percent != 0) {
				setScreenBrightness(activity, percent);
			}
		}
	}
	
	/**
	 * 建立文件
	 */
	public static void createNoMediaFile(String path) {
		// The path is joined to the name directly, so it must end with a separator, e.g.
		// "/x/books/" gives "/x/books/.nomedia". Android media scanners skip folders that contain
		// this file.
		File n = new File(path + ".nomedia");
		
		try {
			n.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * 复制文件
	 */
	public static void copyFile(String oldPath, String newPath) {
		try {   
            int bytesum = 0;   
            int byteread = 0;   
            File oldfile = new File(oldPath);   
            // A missing source file leaves the destination untouched and raises no error; copy
            // errors are caught and printed.
            if (oldfile.exists()) { //文件存在时     
            	InputStream inStream = new FileInputStream(oldPath); //读入原文件   
            	FileOutputStream fs = new FileOutputStream(newPath);   
            	byte[] buffer = new byte[1444];   
                // Copies in 1444-byte chunks and prints the running byte total after each chunk.
                while ( (byteread = inStream.read(buffer)) != -1) {   
                	bytesum += byteread; //字节数 文件大小   
                	System.out.println(bytesum);  
                	fs.write(buffer, 0, byteread);   
                }   
                inStream.close();   
                fs.close();
            }   
        } catch (Exception e) {   
            System.out.println("复制单个文件操作出错");      
            e.printStackTrace();   
        }   
	}
	
	/**
	 * 返回文件名(不带路径)
	 */
	public static String getFileName(String filePath) {
		String result = null;
		if (filePath != null && filePath != "") {
			// Splits at the last slash, e.g. "/a/b/c.epub" gives "c.epub"; a path with no slash
			// gives null, not the input.
			int spos = filePath.lastIndexOf("/");
			if (spos != -1) {
				result = filePath.substring(spos + 1, filePath.length());
			}
		}
		
		return result;
	}

	/**
	 * 获取版本名
	 */
	public static  String getAppVersionName() {
	    String versionName = "";
	    
	    try {
            // Returns the empty string when the package lookup fails. The value becomes part of
            // the user agent built below.
            versionName = MyApplication.getContext().getPackageManager().getPackageInfo(
            		MyApplication.getContext().getPackageName(), 0).versionName;                     
        } catch (NameNotFoundException e) {
            Log.v("ReaderUtils", e.getMessage()); 
        }
	    
	    return versionName;
	}
	

	/**
	 * 收件箱目录
	 */
	public static String getInboxDir() {
		return getAppRootDir() + "inbox/";		
	}
	
	/**
	 * 去fragment
	 */
	public static String stripFragment(String url) {
		String result = "";
		
		if (url != null && url != "") {
			// Cuts at the last '#', e.g. "ch1.html#sec2" gives "ch1.html". A '#' in the first
			// position is not treated as a fragment, and the whole string is kept.
			int p = url.lastIndexOf("#");
			if (p > 0) {
				result = url.substring(0, p);
			}  else {
				result = url;
			}
		}
		
		return result;
	}
	
	/**
	 * 图书目录
	 */
	public static String getBookDir(String bookId) {
		String result = "";		
		if (bookId != null && bookId != "") {
			// Books are sharded by the last character of their id, e.g. id "ab7" gives
			// books/7/ab7/. Both levels are created here, and any failure gives an empty string.
			String lastChar = bookId.substring(bookId.length() - 1, bookId.length());			
			String dir = getBooksDir() + lastChar + "/";
			
			if (!ensureDirectory(dir)) {
				return "";
			}
			
			dir += bookId + "/";
			
			if (!ensureDirectory(dir)) {
				return "";
			}
			
			result = dir;
		}
		
		return result;
	}	
	
	
	/**
	 * 背景图片文件路径
	 */
	public static String getBackgroundImagePath() {
		return getAppRootDir() + "bkg.jpg";
	}	
	
	/**
	 * 缓存文件路径(以名称的MD5为文件名)
	 */
	public static String getCachePath(String name) {
		// The file name is the MD5 hex of the name, so any string, including one with slashes,
		// maps to a 32-character file in the caches folder.
		String hash = md5Hex(name);
		String cacheDir = getAppRootDir() + "caches/";
		if (!ensureDirectory(cacheDir)) {
			cacheDir = "";
		}
		
		return cacheDir + hash;
	}

	
	/**
	 * 构造基于时间的校验串
	 */
	private static String buildAgentToken(boolean returnAll) {
		// The first part is formatted in a fixed time zone with the pattern
		// day|minute|year|hour|month (mm is minutes, MM is month), so it changes every minute.
		TimeZone tZone = TimeZone.getTimeZone("Asia/Shanghai");
		
		SimpleDateFormat format = new SimpleDateFormat("dd|mm|yy|HH|MM", Locale.CHINA);
		format.setTimeZone(tZone);
		
		Date date = new Date(System.currentTimeMillis());
		String one = format.format(date);
		// A fixed suffix is appended before hashing, and a second value is made from a fixed
		// prefix plus the current seconds.
		String all = one + "ePubReaderIos";
		
		String other = "2012" + new SimpleDateFormat("ss", Locale.CHINA).format(date);
		
		String md5One = md5Short(all);
		String md5Other = md5Short(other);
		
		String result = "";
		
		// Each hash is shortened to 16 hex characters and upper-cased, so the token is 16
		// characters long, or 32 when returnAll is set.
		if (!returnAll) {
			result = md5One.toUpperCase();
		} else {
			result = md5One.toUpperCase() + md5Other.toUpperCase();
		}
		
		return result;
	}

    
    /**
     * 查找字体
     */
	public static LinkedHashMap<String, String> loadFontMap() {
		String fontsDir = getFontsDir();
		
		// Only entries accepted by TtfFileFilter are read. A missing fonts folder makes listFiles
		// return null, which gives an empty map.
		File[] allFonts = new File(fontsDir).listFiles(new TtfFileFilter());
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		FontNameReader reader = new FontNameReader();
		if (allFonts == null) {
			return result;
		}
		
	    // The map keeps listing order, and a font whose display name repeats an earlier one
	    // replaces that earlier path.
	    for (File ttfFile : allFonts) {
	    	String fontPath = ttfFile.getAbsolutePath();
	    	try {
				reader.load(fontPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	String displayName = reader.getDisplayName();
	    	result.put(displayName, fontPath);
	    }
	    
	    return result;
	}
	
	/**
	 * 打开HTTP连接
	 */
	public static HttpURLConnection openConnection(String path, String method) {	
		SSLContext sc = null;
		
		try {
			// The socket factory is installed process-wide, so it applies to every
			// HttpsURLConnection opened afterwards, not only this one.
			TrustManager[] tm = { new BksTrustManager() };
			sc = SSLContext.getInstance("TLS");
			sc.init(null, tm, new SecureRandom());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (sc != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}

		 HttpURLConnection conn = null;
	     try {
	    	 URL url = new URL(path);
	    	 // Redirect following is also a static setting and applies to all later
	    	 // HttpURLConnection instances.
	    	 HttpURLConnection.setFollowRedirects(true);
	    	 conn = (HttpURLConnection)url.openConnection();
	    	 
	    	 conn.setConnectTimeout(30 * 1000);
	         conn.setReadTimeout(30 * 1000);
	         
	    	 String username = getPrefString("epubReaderCatalogUsername", "");  	
				
			 String password = getPrefString("epubReaderCatalogPassword", "");
			 
	    	 conn.setRequestMethod(method);
	    	 
			 // Only POST switches on output, turns off caching and sets the form-encoded content
			 // type; the caller writes the body.
			 if (method.equals("POST")) {
				 conn.setDoOutput(true); 
				 conn.setDoInput(true); 
	    		 conn.setUseCaches(false);
	    		 conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
	    	 } 
	    	 
	    	 String agent = ReaderUtils.buildUserAgent();	        	 	        	
	    	 
	    	 conn.setRequestProperty("Host", url.getHost());
	    	 conn.setRequestProperty("User-Agent", agent);	  	            	 
	    	 conn.setRequestProperty("Custom-User-Agent", agent);
	    	 // Basic credentials come from the stored catalog username and password and are sent
	    	 // even when both are empty.
	    	 conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
	
		    
			 // Sends only the country part of the default locale, e.g. "CN", not the language.
			 conn.setRequestProperty("Reader-Accept-Language", Locale.getDefault().getCountry());
	         
			 // Failures are caught and printed, so the caller may receive an unconnected
			 // connection, or null when the URL itself could not be built.
			 conn.connect();	
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }
	     
	     return conn;
	}
	
	/**
	 * 组装用户代理
	 */
	public static String buildUserAgent() {		
		String mAuthToken = ReaderUtils.buildAgentToken(true);
		
		// Example result: epubReaderA/<version>/Android/<release>/<sdk>/<model>/hdpi/<32-char
		// token>. Any density above 1 gives "hdpi", otherwise "0".
		String devDpi = MyApplication.getContext().getResources().getDisplayMetrics().density > 1 ? "hdpi" : "0";
		String packageName = "epubReaderA";
	    return packageName + "/" + ReaderUtils.getAppVersionName() + "/Android/" + 
	    		Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + 
	    		"/" + Build.MODEL + "/" + devDpi + "/" + mAuthToken; 
	}
	
	/**
	 * epub文件路径
	 */
	public static String getEpubFilePath(String bookId) {
		String result = "";
		if (bookId != null && bookId != "") {
			String lastChar = bookId.substring(bookId.length() - 1, bookId.length());			
			String dir = getBooksDir() + lastChar + "/";
			
			if (!ensureDirectory(dir)) {
				return "";
			}
			
			// The .epub file sits in the shard folder next to the book's folder, e.g.
			// books/7/ab7.epub alongside books/7/ab7/.
			result = dir + bookId + ".epub";
		}
		
		return result;
	}	
	
	/**
	 * 当前UNIX时间
	 */
	public static int currentUnixTime() {
		// Seconds since the epoch, narrowed to int; formatHistoryTime takes values in this form.
		return (int)(System.currentTimeMillis() / 1000);
	}
		
	/**
	 * 抽取ID参数
	 */
	public static String extractIdParam(String url) {
		String id = "";
		
		if (url != null && url != "") {
			// Takes everything after the first "id=" to the end of the string, so "feed?id=5&x=1"
			// gives "5&x=1", and a key such as "bookid=" also matches.
			int pos  = url.indexOf("id=");
			if (pos >= 0) {
				id = url.substring(pos + "id=".length(), url.length());
			}
		}
		
		return id;
	}	
	
	/**
	 * 封面尺寸
	 */
	public static Point getCoverSize() {
		float dm = MyApplication.getContext().getResources().getDisplayMetrics().density;
		// The base size is multiplied by screen density, so thumbnails keep the same physical size
		// on every screen.
		return new Point((int)(Consts.THUMB_BASE_WIDTH * dm), (int)(Consts.THUMB_BASE_HEIGHT * dm));
	}	
	
	/**
	 * path转bitmap
	 */
	public static Bitmap decodeBitmapFile(String path) {
		Bitmap bitmap = null;
		try {
			path = path.replace("file://", "");
			bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * 返回父路径
	 */
	public static String getParentPath(String filePath) {
		String result = null;
		if (filePath != null && filePath != "") {
			int spos = filePath.lastIndexOf("/");
			if (spos != -1) {
				// The result keeps the trailing slash, e.g. "/a/b/c.epub" gives "/a/b/"; with no
				// slash the result is null.
				result = filePath.substring(0, spos + 1);
			}
		}
		
		return result;
	}
	
	/**
	 * 封面缩略图路径
	 */
	public static String getThumbPath(String bookId) {
		String result = "";
		
		if (bookId == "") {
			return result;
		}
		
		String thumbFolder = getBookDir(bookId);
		// The plain thumbnail and the shadowed copy below share the book folder and differ only by
		// the "_s" suffix.
		result = thumbFolder + "thumb_v1";
		
		return result;
	}
	
	/**
	 * 带阴影缩略图路径
	 */
	public static String getThumbSmallPath(String bookId) {
		String result = "";
		
		if (bookId == "") {
			return result;
		}
		
		String thumbFolder = getBookDir(bookId);
		result = thumbFolder + "thumb_v1_s";
		
		return result;
	}
	
	/**
	 * 附加认证参数
	 */
	public static String appendAuthKey(String url) {
		String username = getPrefString("epubReaderCatalogUsername", "");  	
		String password = getPrefString("epubReaderCatalogPassword", "");
		
		// Without both stored credentials the URL is returned unchanged.
		if (username == null || username.equals("") || password == null || password.equals("")) {
			return url;
		}
		
		String key = username + "|||||" + password;	
		String mAuthToken = buildAgentToken(false);		

		String authKey = "";			
		try {
			// The credentials joined by a separator are encrypted together with the 16-character
			// time token. If encryption fails, authKey stays empty and an empty authkey parameter
			// is still appended.
			authKey = DesUrlEncoder.encrypt(mAuthToken, key.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A URL that already has a query joins with '&', e.g. "feed?id=3" gives
		// "feed?id=3&authkey=…"; otherwise '?' starts the query.
		if (url.indexOf("?") > 0 && url.indexOf("=") > 0) {
			url += "&authkey=" + authKey;
		} else {
			url += "?authkey=" + authKey;
		}
		
		return url;
	}
	
	/**
	 * 创建封面缩略图
	 */
	public static boolean createCoverThumbnail(String bookId, String file) {
		String thumbFile = getThumbPath(bookId);
		
		// With no cover path given, the book folder is searched for a file named exactly
		// cover.jpg, in any case, and the first match is used.
		if (file == null || file.equals("")) {
			ArrayList<String> coverFile = new ArrayList<String>();
    		ReaderUtils.findFilesByExtension(ReaderUtils.getBookDir(bookId), "cover.jpg", false, coverFile);
    		if (coverFile.size() > 0) {
    			file = coverFile.get(0);
    		}
		}
		
		if (file != null && !file.equals("") && ReaderUtils.fileExists(file)) {
			Bitmap bitmap = BitmapFactory.decodeFile(file);
			
			if (bitmap == null) {
				return false;
			}
			
			Point thumbnailSize = ReaderUtils.getCoverSize();
			Bitmap scaled = ReaderUtils.scaleBitmap(bitmap, thumbnailSize.x, thumbnailSize.y);
			
			if (scaled == null) {
				return false;
			}
			
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(thumbFile));                 
				// The thumbnail is saved as JPEG at full quality, so any transparency in the cover
				// is lost; the shadowed copy is built from this file.
				scaled.compress(CompressFormat.JPEG, 100, bos);                 
				bos.flush();                 
				bos.close();  
				
				bitmap.recycle();
				scaled.recycle();
				
				// true is returned only after the file has been written; a failed decode, scale or
				// write gives false.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}  
			
		}
		
		return false;
	}

	/**
	 * 删除文件
	 */
	public static boolean deleteFile(String filePath) {
		if (filePath != null && !filePath.equals("")) {
			File file = new File(filePath);
			if (file.exists()) {
				return file.delete();
			}
		}
		
		return false;
	}

	/**
	 * 获取字典列表
	 */
	public static ArrayList<String> listDictionaries() {
		String dctName = "";
		String dicDir = ReaderUtils.getDictsDir();
		File[] ifoFiles = new File(dicDir).listFiles(new IfoFileFilter());	
		ArrayList<String> dictFiles = new ArrayList<String>();
		if (ifoFiles == null) {
			return dictFiles;
		}
		
		for (File ifoFile : ifoFiles) {
			String fullName = ifoFile.getAbsolutePath();
			
			// A dictionary is listed only when its .idx and .dict.dz files sit beside the .ifo
			// file with the same base name; the returned entries are the .ifo paths.
			dctName = fullName.replace(".ifo", "");
			if (ReaderUtils.fileExists(dctName + ".idx") && ReaderUtils.fileExists(dctName + ".dict.dz")) {
				dictFiles.add(fullName);
			}
		}
		
		return dictFiles;
	}

	
	/**
	 * 字典目录
	 */
	public static String getDictsDir() {
		String dictsDir = getAppRootDir() + "dicts/";
		if (!ensureDirectory(dictsDir)) {
			return "";
		}
		
		return dictsDir;
	}
	
	/**
	 * 语言代码转区域值
	 */
	public static Locale getLocaleForIndex(int index) {
		// Indexes 1 and 2 select Simplified and Traditional Chinese; 0 and every other value give
		// English.
		Locale locale = Locale.ENGLISH;
		
		switch (index) {
		case 1:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 2:
			locale = Locale.TRADITIONAL_CHINESE;
			break;
			
		default:			
			break;
		}
		
		return locale;
	}
	

	/**
	 * 文件内容读出为字符串
	 */
	public static String readTextFile(String path) { 
		InputStream inputStream = null;
	    File file = new File(path);
	    StringBuilder text = new StringBuilder();
	    
        try {
            inputStream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";             
            while ((line = buffreader.readLine()) != null) { 
            	// Lines are joined without any separator, so line breaks are dropped from the
            	// returned text. A read error returns whatever was read before it.
            	text.append(line);                          
            }
            
            inputreader.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return text.toString();          
	}
	
	/**
	 * css修复
	 */
	public static void fixCssFonts(String book) {
		String bookDir = getBookDir(book);
		String flagPath = bookDir + "cssFixedFlag";
		
		ArrayList<String> cssFiles = new ArrayList<String>();
		ReaderUtils.findFilesByExtension(bookDir, "css", true, cssFiles);
		
		for (int i=0; i<cssFiles.size(); i++) {
			String cssPath = cssFiles.get(i);
			// Removes every @font-face block, from "@font-face" plus whitespace up to the first
			// closing brace, so the book's own fonts cannot override the reader's font settings.
			String aNewCss = readTextFile(cssPath).replaceAll("@font\\-face\\s+([^\\}]*)\\s*\\}", "");
			// The original is renamed to .bak before the stripped text is written under the old
			// name, so the unmodified stylesheet is kept.
			new File(cssPath).renameTo(new File(cssPath + ".bak"));	
			
			try {
				FileOutputStream outputStream = new FileOutputStream(cssPath);
				outputStream.write(aNewCss.getBytes());
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The marker file is created after the loop even if some writes failed; its presence
		// records that this book has already been processed.
		File aFlagFile = new File(flagPath);
		try {
			aFlagFile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * 读取字典信息文件
	 */
	public static DictionaryInfo readDictInfo(String infoFile) {	
		DictionaryInfo result = new DictionaryInfo();
		
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(infoFile));
			String inputLine;
			while((inputLine = reader.readLine()) != null){
				// Lines are split on '='. A line with more than one '=' gives more than two parts
				// and is skipped, e.g. "description=a=b" is ignored.
				String []nvp = inputLine.split("=");
				if (nvp.length == 2) {
					if (nvp[0].equals("version")) {
						result.version = nvp[1];
					} else if (nvp[0].equals("bookname")) {
						result.name = nvp[1];
					} else if (nvp[0].equals("author")) {
						result.author = nvp[1];
					} else if (nvp[0].equals("description")) {
						result.description = nvp[1];
					} else if (nvp[0].equals("idxfilesize")) {
						String idxFileSize = nvp[1];
						if (idxFileSize != null && !idxFileSize.equals("")) {
							// Only IOException is caught, so a count that is not a number throws
							// NumberFormatException to the caller.
							result.idxFileSize = Integer.parseInt(idxFileSize);
						}
					} else if (nvp[0].equals("wordcount")) {
						String wordCount = nvp[1];
						if (wordCount != null && !wordCount.equals("")) {
							result.wordCount = Integer.parseInt(wordCount);
						}
					}
				}
			}
			
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}	

	
	/**
	 * html颜色字符串转整数
	 */
	public static int parseColor(String value) { 
		int result = 0;
		// Only "#rrggbb" is accepted, e.g. "#336699" gives 0x336699 with a zero alpha byte; any
		// other form gives 0. Non-hex digits throw NumberFormatException.
		if(value.startsWith("#") && value.length() == 7 && !value.equals("default")) {  		
			result = (Integer.valueOf(value.substring(1, value.length()), 16));  
		}

		return result;
	}
	
	/**
	 * html颜色字符串转RGB
	 */
	public static RgbColor parseRgb(String value) {
		RgbColor result;
		
		if(value.startsWith("#") && value.length() == 7 && !value.equals("default")) 
		{  
			value = value.substring(1, value.length()); 
			int vl = value.length();
			// The pairs are read from the end: "#336699" gives r 51, g 102, b 153. Any other form
			// yields black.
			int  b = (Integer.valueOf(value.substring(vl - 2, vl), 16));  
			int  g = (Integer.valueOf(value.substring(vl - 4, vl - 2), 16));  
			int  r = (Integer.valueOf(value.substring(vl - 6, vl - 4), 16));  
			
			result = new RgbColor(r, g, b);
		} else {
			result = new RgbColor(0, 0, 0);
		}
		
		return result;
	}
	
	/**
	 * MD5digest转字符串
	 */
	public static String md5Hex(String origin) { 
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(origin.getBytes());  
			String result = "";
			byte[] digest;
			digest = md.digest();
			int b;
			StringBuffer buf = new StringBuffer();
			// Java bytes are signed, so negative values are shifted into 0–255 and single-digit
			// values are padded with a zero, which always gives 32 lower-case hex characters.
			for (int i = 0; i < digest.length; i++) {
				b = digest[i];
				if (b < 0) {
					b += 256;
				}
				if (b < 16) {
					buf.append("0").append(Integer.toHexString(b));
				} else {
					buf.append(Integer.toHexString(b));
				}
			}
			result = buf.toString();

			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 取简单MD5
	 */
	private static String md5Short(String origin) {
		String result = md5Hex(origin);
		// Keeps the 16 characters from index 8 up to 24, the middle half of the 32-character
		// digest.
		result = result.substring(8, 24);
		
		return result;
	}
	
	/**
	 * 读取文本资源
	 */
	private static String readAssetText(String assetName) {
		String result = "";
		
		try {
			Resources res = MyApplication.getContext().getResources(); 
			InputStream in = res.getAssets().open(assetName);
			int length = in.available();  
			byte [] buffer = new byte[length];  
			in.read(buffer);
			// The asset bytes are decoded as UTF-8; any failure leaves the empty string, and
			// buildPageCss then embeds an empty script.
			result = EncodingUtils.getString(buffer, "utf-8");  
		} catch (Exception e) {
			e.printStackTrace();
		}  
	    
	    return result;
	}
}
