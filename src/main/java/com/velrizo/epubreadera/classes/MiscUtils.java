/*
 * Static helpers for an EPUB reader. They lay out folders under external storage: a documents
 * root, then books grouped by the last character of their id, plus fonts, dicts, themes, inbox and
 * caches. They also read and write typed values in one private SharedPreferences file, open HTTP
 * connections that carry a generated user agent and stored catalog credentials, and build cover
 * thumbnails and the CSS and JavaScript injected into rendered chapters. Nearly every path getter
 * goes through getDocumentsPath, which creates missing folders, so these calls change the
 * filesystem, and an empty string means failure. The preference getters need
 * MyApplication.Instance() to be non-null, and the rendering, touch-zone and brightness helpers
 * read the same preference keys that other code writes through these setters.
 */
package com.velrizo.epubreadera.classes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.velrizo.epubreadera.MyApplication;
import com.velrizo.epubreadera.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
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
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.util.EncodingUtils;

/**
 * Every member is static and the class keeps no fields of its own besides two constants. Shared
 * state lives in the preferences file and in the folder tree these methods create.
 */
public class MiscUtils
{
    /**
     * Appended to the formatted time strings in getHashCode before hashing. Changing either value
     * changes every hash in the user agent and the authkey URL parameter.
     */
    public static final String MD5_KEY1 = "ePubReaderIos";
    public static final String MD5_KEY2 = "2012";

    static public boolean isSdCardExists()
    {
        // True only when the external storage state equals MEDIA_MOUNTED, which is the read-write
        // mounted state. Read-only and absent media both give false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Despite the name, this creates the directory when it is missing and then reports whether it
     * exists. mkdir makes only one level, so a path whose parent is missing stays missing and the
     * method returns false.
     */
    static public boolean pathExists(String path)
    {
        File file = new File(path);
        if (!file.exists())
        {
            file.mkdir();
        }

        return file.exists();
    }

    static public boolean fileExists(String filePath)
    {
        boolean fExists = false;

        // Null input returns false without touching the filesystem.
        if (filePath != null && filePath != "")
        {
            File file = new File(filePath);
            fExists = file.exists();
        }

        return fExists;
    }

    /**
     * Returns 0 both for a missing file and for an empty one, so callers cannot tell the two apart
     * from the result.
     */
    static public long getFileSize(String filePath)
    {
        long fileLen = 0;

        File file = new File(filePath);
        if (file.exists())
        {
            fileLen = file.length();
        }

        return fileLen;
    }

    /**
     * Uses binary units, where 1048576 is 1024² and 1073741824 is 1024³, with two decimals. For
     * example, 1536 gives "1.50K" and 3145728 gives "3.00M". String.format uses the default
     * locale, so the decimal separator follows the locale that changeLocale sets.
     */
    static public String getSizeStr(long size)
    {
        String sizeStr = "";
        if (size < 1048576)
        {
            sizeStr = String.format("%.2fK", (size / 1024.0f));
        } else if (size < 1073741824)
        {
            sizeStr = String.format("%.2fM", (size / 1048576.0f));
        } else
        {
            sizeStr = String.format("%.2fG", (size / 1073741824.0f));
        }

        return sizeStr;
    }

    /**
     * Takes epoch milliseconds and formats them in the device's default time zone, with a 24-hour
     * clock and seconds.
     */
    static public String getDateTimeStr(long time)
    {
        Date d1 = new Date(time);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String t1 = format.format(d1);

        return t1;
    }

    /**
     * Returns false for a null or empty path, a missing file, or a failed delete. File.delete also
     * fails on a directory that still has contents; deleteDir handles that case.
     */
    static public boolean deleteFile(String filePath)
    {
        boolean ret = false;

        if (filePath != null && !filePath.equals(""))
        {
            File file = new File(filePath);
            if (file.exists())
            {
                ret = file.delete();
            }
        }

        return ret;
    }

    /**
     * Depth-first removal: children are deleted before their parent, so each directory is already
     * empty by the time its own delete runs. Every delete result is ignored, so a partial failure
     * leaves files behind without any signal.
     */
    static public void deleteDir(File dir)
    {
        if (dir.isDirectory())
        {
            File[] files = dir.listFiles();
            for (File f : files)
            {
                deleteDir(f);
            }
            dir.delete();
        } else
        {
            dir.delete();
        }
    }

    static public void deleteBookFiles(String bookId)
    {
        // getExtractedBookFilePathById creates the bucket and book folders when they are missing.
        // The folders may therefore be created here and then removed straight away.
        String bookDir = getExtractedBookFilePathById(bookId);
        File dir = new File(bookDir);
        deleteDir(dir);
    }

    /**
     * Builds <external storage>/document/epubReader/ one level at a time through pathExists, then
     * makes sure the fonts, dicts, inbox and themes subfolders exist. The result always ends with
     * '/' or is empty. It is empty when either of the first two levels cannot be created; a
     * failure to create a subfolder is ignored.
     */
    static public String getDocumentsPath()
    {
        String documentPath = Environment.getExternalStorageDirectory()
                + "/document/";
        if (!pathExists(documentPath))
        {
            documentPath = "";
        } else
        {
            documentPath = documentPath + "epubReader/";

            if (!pathExists(documentPath))
            {
                documentPath = "";
            } else
            {
                // The subfolders are created here so that later listFiles calls in
                // getExternalFontList and getExternalDictList find directories rather than missing
                // paths.
                String fontsPath = documentPath + "fonts/";
                File fontsDir = new File(fontsPath);
                if (!fontsDir.exists())
                {
                    fontsDir.mkdir();
                }

                String dictsPath = documentPath + "dicts/";
                File dictsDir = new File(dictsPath);
                if (!dictsDir.exists())
                {
                    dictsDir.mkdir();
                }
                
                String epubPath = documentPath + "inbox/";
                File inboxDir = new File(epubPath);
                if (!inboxDir.exists())
                {
                    inboxDir.mkdir();
                }

                String themesPath = documentPath + "themes/";
                File themesDir = new File(themesPath);
                if (!themesDir.exists())
                {
                    themesDir.mkdir();
                }
            }
        }

        return documentPath;
    }

    static public void createNoMediaFile(String dir)
    {
        // The name is appended straight onto dir, so dir must already end with a separator. If the
        // marker file already exists, createNewFile just returns false, and any exception is
        // printed and ignored.
        File flagFile = new File(dir + ".nomedia");
        try
        {
            flagFile.createNewFile();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    static public String getBooksPath()
    {
        // The books folder is created on demand. Results look like ".../epubReader/books/", and
        // the getters that bucket books by id build on this path.
        String booksRootPath = getDocumentsPath() + "books/";
        if (!pathExists(booksRootPath))
        {
            booksRootPath = "";
        }

        return booksRootPath;
    }

    /**
     * With autoCreate true, the folder is created if needed and "" is returned on failure. With
     * false, the path is returned without any check, although getDocumentsPath has already tried
     * to create fonts/.
     */
    static public String getFontsPath(boolean autoCreate)
    {
        String fontsPath = getDocumentsPath() + "fonts/";
        if (autoCreate)
        {
            if (!pathExists(fontsPath))
            {
                fontsPath = "";
            }
        }

        return fontsPath;
    }
    
    /**
     * Same rule as getFontsPath: autoCreate decides whether a folder that cannot be created turns
     * into an empty result.
     */
    static public String getDictsPath(boolean autoCreate)
    {
        String dictsPath = getDocumentsPath() + "dicts/";
        if (autoCreate)
        {
            if (!pathExists(dictsPath))
            {
                dictsPath = "";
            }
        }

        return dictsPath;
    }
    
    static public String getThemesPath()
    {
        // getDocumentsPath already creates themes/, so pathExists here normally only confirms it
        // exists.
        String themePath = getDocumentsPath() + "themes/";
        if (!pathExists(themePath))
        {
            themePath = "";
        }

        return themePath;
    }
    
    /**
     * Returns the path of a file named "db" inside the db/ folder, for example
     * ".../epubReader/db/db". Only the folder is created, never the file, and the result is "" if
     * the folder cannot be made.
     */
    static public String getDbFilePath()
    {
        String dbFilePath = getDocumentsPath() + "db/";
        if (!pathExists(dbFilePath))
        {
            dbFilePath = "";
        } else
        {
            dbFilePath = dbFilePath + "db";
        }

        return dbFilePath;
    }
    
    static public String getInboxPath()
    {
        // No existence check here; it relies on getDocumentsPath having created inbox/.
        String inboxPath = getDocumentsPath() + "inbox/";
        return inboxPath;
    }
    
    static public String getBkgFilePath()
    {
        // The background image lives directly in the documents root. Whether the file exists is
        // left to the caller.
        String bkgFilePath = getDocumentsPath() + "bkg.jpg";
        return bkgFilePath;
    }

    static public String getCachePath()
    {
        // The cache folder is created on first use. getCachedCatalogThumbFile names its files
        // inside it.
        String cachePath = getDocumentsPath() + "caches/";
        if (!pathExists(cachePath))
        {
            cachePath = "";
        }

        return cachePath;
    }

    static public String stripRootPath(String path)
    {
        // Returns its argument unchanged, including null.
        return path;
    }

    /**
     * Cuts at the last '#', and only when that '#' is past index 0. "ch1.html#sec2" becomes
     * "ch1.html", while "#top" is returned as is. Null becomes "".
     */
    static public String stripAnchor(String path)
    {
        if (path != null && path != "")
        {
            int idx = path.lastIndexOf("#");
            if (idx > 0)
            {
                path = path.substring(0, idx);
            }
        } else
        {
            path = "";
        }

        return path;
    }

    /**
     * The counterpart of stripAnchor: "ch1.html#sec2" gives "sec2". A leading '#' as in "#top", or
     * no '#' at all, gives "".
     */
    static public String getAnchor(String path)
    {
        String anchor = "";

        if (path != null && path != "")
        {
            int idx = path.lastIndexOf("#");

            if (idx > 0)
            {
                anchor = path.substring(idx + 1);
            }
        }

        return anchor;
    }

    static public String getCachedCatalogThumbFile(String thumbUrl)
    {
        // The cache file name is the 32-character lowercase hex MD5 of the URL, so the same URL
        // always maps to the same file. If the cache folder cannot be created, the result is just
        // the bare hash.
        String thumbMd5 = md5(thumbUrl);
        String thumbFile = getCachePath() + thumbMd5;

        return thumbFile;
    }

    /**
     * Books are spread over bucket folders named after the last character of the id. Id "abc7"
     * maps to books/7/abc7/. Both levels are created if missing. The result is "" for a null or
     * empty id or when either level cannot be made.
     */
    static public String getExtractedBookFilePathById(String bookId)
    {
        String rootPath = "";
        if (bookId != null && bookId != "")
        {
            String lastChar = bookId.substring(bookId.length() - 1,
                    bookId.length());

            rootPath = getBooksPath() + lastChar + "/";

            if (!pathExists(rootPath))
            {
                rootPath = "";
            } else
            {
                rootPath = rootPath + bookId + "/";

                if (!pathExists(rootPath))
                {
                    rootPath = "";
                }
            }
        }

        return rootPath;
    }

    /**
     * Uses the same bucket as the extracted folder: id "abc7" gives books/7/abc7.epub. Only the
     * bucket folder is created; whether the .epub file exists is not checked.
     */
    static public String getBookFileById(String bookId)
    {
        String bookFilePath = "";
        if (bookId != null && bookId != "")
        {
            String lastChar = bookId.substring(bookId.length() - 1,
                    bookId.length());

            String bookPath = getBooksPath() + lastChar + "/";

            if (!pathExists(bookPath))
            {
                bookFilePath = "";
            } else
            {
                bookFilePath = bookPath + bookId + ".epub";
            }
        }

        return bookFilePath;
    }

    static public String getClientVersion()
    {
        String app_ver = "";
        try
        {
            // Looks up this app's own package. If the lookup fails, it logs and returns "".
            PackageInfo info = MyApplication
                    .Instance()
                    .getPackageManager()
                    .getPackageInfo(MyApplication.Instance().getPackageName(),
                            0);
            app_ver = info.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.v("velrizo", e.getMessage());
        }
        return app_ver;
    }

    /**
     * Each call rebuilds the string, so its hash segment changes from second to second. Density
     * above 1.0 gives the tag "hdpi"; anything else gives "0".
     */
    static public String getUserAgent()
    {
        // epubReaderA/<version>/Android/<release>/<sdk>/<model>/<density>/<hash>
        float density = MyApplication.Instance().getResources()
                .getDisplayMetrics().density;
        String densityTag = "0";
        if (density > 1.0)
        {
            densityTag = "hdpi";
        }

        String hashCode = MiscUtils.getHashCode(true);
        String app_ver = MiscUtils.getClientVersion();

        String ua = "epubReaderA/" + app_ver + "/" + "Android" + "/"
                + android.os.Build.VERSION.RELEASE + "/"
                + android.os.Build.VERSION.SDK_INT + "/"
                + android.os.Build.MODEL + "/" + densityTag + "/" + hashCode;
        return ua;
    }

    /**
     * Both halves come from the current instant. The first half is md5_16 of the time formatted in
     * a fixed time zone, plus MD5_KEY1. The second half is md5_16 of MD5_KEY2 plus the two-digit
     * second. Both are uppercased. With needTimeHash true the result is 32 hex characters; with
     * false, only the first 16.
     */
    static public String getHashCode(boolean needTimeHash)
    {
        TimeZone timeZoneCN = TimeZone.getTimeZone("Asia/Shanghai");

        // In this pattern "mm" means minutes and "MM" means month. The order is therefore
        // day|minute|year|hour|month, so the first half changes every minute.
        SimpleDateFormat df1 = new SimpleDateFormat("dd|mm|yy|HH|MM",
                Locale.CHINA);
        df1.setTimeZone(timeZoneCN);
        Date dateCN = new Date(System.currentTimeMillis());
        String currentTimeStr = df1.format(dateCN);

        currentTimeStr += MD5_KEY1;

        // This formatter has no explicit time zone. It reads only the seconds field of the same
        // Date.
        SimpleDateFormat df2 = new SimpleDateFormat("ss", Locale.CHINA);
        String currentSecondStr = df2.format(dateCN);

        String key2 = MD5_KEY2 + currentSecondStr;

        String firstHashCode = md5_16(currentTimeStr).toUpperCase();
        String secondHashCode = md5_16(key2).toUpperCase();

        String finalHashCode = firstHashCode + secondHashCode;

        // This recomputes the same value as firstHashCode, so the result is the 16-character first
        // half alone. addAuthUrlParam uses that half as its key.
        if (!needTimeHash)
        {
            finalHashCode = md5_16(currentTimeStr).toUpperCase();
        }

        return finalHashCode;
    }

    /**
     * The TLS context is initialised with null key and trust managers, which means the platform
     * defaults, and its socket factory becomes the process-wide default for HttpsURLConnection
     * objects created afterwards. If setup throws, the previous default stays in place.
     */
    static public void initHttps()
    {
        SSLContext sc = null;

        try
        {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (sc != null)
        {
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
    }

    /**
     * Runs initHttps, opens the URL, sets 30-second connect and read timeouts plus headers, then
     * calls connect(). If opening fails, the result is null. If a later step throws, the caller
     * gets a connection that is not connected. Callers must handle both cases.
     */
    static public HttpURLConnection getConnection(String uriString,
            String method)
    {
        initHttps();

        HttpURLConnection connection = null;

        try
        {
            URL myUrl = new URL(uriString);
            // setFollowRedirects is a static switch, so it affects every HttpURLConnection in the
            // process, not only this one.
            HttpURLConnection.setFollowRedirects(true);

            connection = (HttpURLConnection) myUrl.openConnection();

            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);

            // The catalog credentials are read on every call and sent as Basic auth even when both
            // are empty. In that case the encoded text is just ":".
            String username = MiscUtils.getStringSetting(
                    "epubReaderCatalogUsername", "");
            String password = MiscUtils.getStringSetting(
                    "epubReaderCatalogPassword", "");

            connection.setRequestMethod(method);
            // Only POST enables a request body and marks it as form-urlencoded. Callers must write
            // the body before reading the response.
            if (method.equals("POST"))
            {
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
            }

            String userAgent = MiscUtils.getUserAgent();
            connection.setRequestProperty("Host", myUrl.getHost());
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Custom-User-Agent", userAgent);
            // NO_WRAP keeps Base64 from adding line breaks, which would otherwise end up inside
            // the header value.
            String enc_user_pass = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic "
                    + enc_user_pass);
            // Sends the country part of the default locale, such as "US". That part can be empty
            // for a locale set by changeLocale: for example, Locale.ENGLISH has no country.
            connection.setRequestProperty("Reader-Accept-Language", Locale
                    .getDefault().getCountry());

            connection.connect();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return connection;
    }

    /**
     * Takes everything after the first "id=" up to the end of the string. "list?id=42&p=1" gives
     * "42&p=1", and "bookid=5" also yields "5" because the match is a plain substring search.
     */
    static public String getIdFromUrl(String url)
    {
        String id = "";
        if (url != null && url != "")
        {
            int idx = url.indexOf("id=");
            if (idx >= 0)
            {
                id = url.substring(idx + 3, url.length());
            }
        }

        return id;
    }

    /**
     * All setting helpers share one private preferences file, so renaming it would leave existing
     * settings unread. With no application instance this returns "" rather than defaultValue.
     */
    static public String getStringSetting(String keyName, String defaultValue)
    {
        String value = "";

        if (MyApplication.Instance() == null)
        {
            return value;
        }

        SharedPreferences settings = MyApplication.Instance()
                .getSharedPreferences("VelrizoEpubReaderPreferrensFile",
                        Context.MODE_PRIVATE);
        value = settings.getString(keyName, defaultValue);

        return value;
    }

    /**
     * commit() writes synchronously and blocks until the value is stored. That lets a get right
     * after a set read the new value.
     */
    static public void setStringSetting(String keyName, String value)
    {

        if (MyApplication.Instance() == null)
        {
            return;
        }

        SharedPreferences settings = MyApplication.Instance()
                .getSharedPreferences("VelrizoEpubReaderPreferrensFile",
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(keyName, value);

        editor.commit();
    }

    /**
     * With no application instance this returns false, not defaultValue. As with the other
     * getters, a key stored under a different type makes SharedPreferences throw
     * ClassCastException.
     */
    static public boolean getBooleanSetting(String keyName, boolean defaultValue)
    {
        boolean result = false;

        if (MyApplication.Instance() == null)
        {
            return result;
        }

        SharedPreferences settings = MyApplication.Instance()
                .getSharedPreferences("VelrizoEpubReaderPreferrensFile",
                        Context.MODE_PRIVATE);

        result = settings.getBoolean(keyName, defaultValue);

        return result;
    }

    /**
     * Brightness and auto-brightness flags are written through this setter, and isAutoBrightness
     * reads them back.
     */
    static public void setBooleanSetting(String keyName, boolean value)
    {

        if (MyApplication.Instance() == null)
        {
            return;
        }

        SharedPreferences settings = MyApplication.Instance()
                .getSharedPreferences("VelrizoEpubReaderPreferrensFile",
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(keyName, value);

        editor.commit();
    }

    /**
     * With no application instance this returns 0, not defaultValue. applyBrightSetting treats 0
     * as "no stored brightness".
     */
    static public int getIntSetting(String keyName, int defaultValue)
    {
        int result = 0;

        if (MyApplication.Instance() == null)
        {
            return result;
        }

        SharedPreferences settings = MyApplication.Instance()
                .getSharedPreferences("VelrizoEpubReaderPreferrensFile",
                        Context.MODE_PRIVATE);

        result = settings.getInt(keyName, defaultValue);

        return result;
    }

    static public void setIntSetting(String keyName, int value)
    {

        if (MyApplication.Instance() == null)
        {
            return;
        }

        SharedPreferences settings = MyApplication.Instance()
                .getSharedPreferences("VelrizoEpubReaderPreferrensFile",
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(keyName, value);

        editor.commit();
    }

    /**
     * Hashes the string's bytes in the platform default charset and writes each digest byte as two
     * lowercase hex digits. The mask turns a signed byte into 0–255, and single digits get a
     * leading zero, so byte 0x0a becomes "0a" and the result is always 32 characters. The result
     * is "" only if MD5 is unavailable.
     */
    static public String md5(String input)
    {
        String str = "";

        try
        {
            MessageDigest md;

            md = MessageDigest.getInstance("MD5");

            md.update(input.getBytes());

            byte[] messageDigest = md.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
            {
                String tempString = Integer.toHexString(0xFF & messageDigest[i]);

                if (tempString.length() == 1)
                {
                    hexString.append("0").append(tempString);
                } else
                {
                    hexString.append(tempString);
                }
            }

            str = hexString.toString();

        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return str;
    }

    static public String md5_16(String input)
    {
        // Keeps hex characters 8 through 23 of the 32-character digest, giving 16 characters.
        return md5(input).substring(8, 24);
    }

    /**
     * Entries are read one after another and each file is streamed out through a 4 KiB buffer. The
     * result is true only if the whole archive is read without an exception. On failure, files
     * already written stay on disk.
     */
    static public boolean unZip(String unZipfileName, String mDestPath)
    {
        boolean ret = false;
        // Entry names are appended directly to the destination, so it must end with '/'.
        if (!mDestPath.endsWith("/"))
        {
            mDestPath = mDestPath + "/";
        }

        ZipEntry zipEntry = null;
        ZipInputStream zipIn = null;
        byte[] buf = new byte[4096];

        int readedBytes;

        try
        {
            zipIn = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(unZipfileName)));
            // entries that would land outside the destination are skipped
            String destRoot = new File(mDestPath).getCanonicalPath() + File.separator;

            while ((zipEntry = zipIn.getNextEntry()) != null)
            {
                File file = new File(mDestPath + zipEntry.getName());
                // An entry whose canonical target falls outside the destination, such as "../x",
                // is closed and skipped without error.
                if (!file.getCanonicalPath().startsWith(destRoot))
                {
                    zipIn.closeEntry();
                    continue;
                }
                // Parent folders are created before each file because an archive may hold file
                // entries without separate directory entries.
                if (!zipEntry.isDirectory())
                {
                    // 创建文件的上级目录
                    File parent = file.getParentFile();
                    if (!parent.exists())
                    {
                        parent.mkdirs();
                    }

                    FileOutputStream fileOut = new FileOutputStream(file);
                    // read returns -1 at the end of the current entry, which ends this loop before
                    // the next getNextEntry.
                    while ((readedBytes = zipIn.read(buf)) > 0)
                    {
                        fileOut.write(buf, 0, readedBytes);
                    }
                    fileOut.close();
                } else
                {
                    file.mkdirs();
                }

                zipIn.closeEntry();
            }

            zipIn.close();
            ret = true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns the part up to and including the last '/': "OPS/text/ch1.html" gives "OPS/text/".
     * Returns null when there is no slash or the input is null or empty.
     */
    static public String getFilePath(String fileName)
    {
        String path = null;
        if (fileName != null && fileName != "")
        {
            int end = fileName.lastIndexOf("/");
            if (end != -1)
            {
                path = fileName.substring(0, end + 1);
            }
        }

        return path;
    }

    /**
     * Returns the part after the last '/': "OPS/text/ch1.html" gives "ch1.html". A name with no
     * slash gives null, not the input.
     */
    static public String getFileName(String fileName)
    {
        String name = null;
        if (fileName != null && fileName != "")
        {
            int end = fileName.lastIndexOf("/");
            if (end != -1)
            {
                name = fileName.substring(end + 1, fileName.length());
            }
        }

        return name;
    }

    static public int getCurrentTimestamp()
    {
        // Seconds since the epoch, truncated toward zero and narrowed to int.
        int timestamp = (int) (System.currentTimeMillis() / 1000);

        return timestamp;
    }

    static public String getResourceString(int id)
    {
        return MyApplication.Instance().getResources().getString(id);
    }

    /**
     * Buckets a seconds timestamp relative to today, counting months as 30 days and years as 360.
     * Future → HistoryFuture. After today's start → HistoryToday. Within the previous 24 hours →
     * HistoryYesterday. Under 30 days → N days. Under 360 days → N months. Otherwise → N years.
     */
    static public String getDateDiffString(int timeStamp)
    {
        String ret = "";
        long currentSeconds = System.currentTimeMillis();
        // Truncating epoch milliseconds to a whole multiple of 86,400,000 gives the start of the
        // current day on the epoch (UTC) boundary, converted to seconds.
        long todayTimeStamp = (currentSeconds - (currentSeconds % (1000 * 3600 * 24))) / 1000; // 今天零点零分零秒的时间戳
        long nowTimeStamp = System.currentTimeMillis() / 1000;

        long timediff = todayTimeStamp - timeStamp;

        if (timeStamp > nowTimeStamp)
        {
            ret = getResourceString(R.string.HistoryFuture);
        } else if (timediff < 0)
        {
            ret = getResourceString(R.string.HistoryToday);
        } else if (timediff < 24 * 3600)
        {
            ret = getResourceString(R.string.HistoryYesterday);
        }

        else if (timediff < 24 * 3600 * 30)
        {
            // Integer division gives whole days: a timediff of 3 days and 5 hours (277,200 s)
            // divided by 86,400 gives 3.
            ret = String.format(
                    getResourceString(R.string.HistoryNDayBefor),
                    (int) (timediff / (24 * 3600)));
        } else if (timediff < 24 * 3600 * 30 * 12)
        {
            ret = String.format(
                    getResourceString(R.string.HistoryNMonthBefor),
                    (int) (timediff / (24 * 3600 * 30)));
        } else
        {
            ret = String.format(
                    getResourceString(R.string.HistoryNYearBefor),
                    (int) (timediff / (24 * 3600 * 30 * 12)));
        }

        return ret;
    }

    /**
     * Converts the base thumbnail size from Consts into pixels by multiplying by density and
     * truncating. For example, a base width of 100 at density 1.5 gives 150.
     */
    static public Point getThumbSize()
    {
        int width = 0, height = 0;

        float density = MyApplication.Instance().getResources()
                .getDisplayMetrics().density;
        width = (int) (Consts.THUMB_BASE_WIDTH * density);
        height = (int) (Consts.THUMB_BASE_HEIGHT * density);

        return new Point(width, height);
    }

    static public boolean isHdpi()
    {
        float density = MyApplication.Instance().getResources()
                .getDisplayMetrics().density;

        // Strictly greater than 1.0, so density 1.0 screens report false. getUserAgent uses the
        // same test.
        return density > 1.0;
    }

    /**
     * The thumbnail sits inside the extracted book folder under the name "thumb_v1", with no
     * extension.
     */
    static public String getBookThumbFileById(String bookId)
    {
        String thumbFile = "";

        if (bookId == "")
        {
            return thumbFile;
        } else
        {
            String bookPath = getExtractedBookFilePathById(bookId);

            thumbFile = bookPath + "thumb_v1";
        }

        return thumbFile;
    }

    /**
     * "thumb_v1_s" holds the shadowed image that genShadowThumb writes.
     */
    static public String getBookShadowThumbFileById(String bookId)
    {
        String shadowThumbFile = "";

        if (bookId == "")
        {
            return shadowThumbFile;
        } else
        {
            String bookPath = getExtractedBookFilePathById(bookId);

            shadowThumbFile = bookPath + "thumb_v1_s";
        }

        return shadowThumbFile;
    }

    /**
     * Checks only the fixed location OPS/images/cover.jpg. genThumbImageFile searches the whole
     * book folder when no cover path is given.
     */
    static public String getImageFileFromImagePath(String bookId)
    {
        String bookPath = getExtractedBookFilePathById(bookId);

        String coverFile = bookPath + "OPS/images/cover.jpg";
        if (!fileExists(coverFile))
        {
            coverFile = "";
        }

        return coverFile;
    }

    /**
     * With no cover path given, it searches the extracted book recursively and takes the first
     * file named cover.jpg, in any letter case. The cover is decoded, scaled to getThumbSize with
     * width and height scaled separately, and written to thumb_v1. The result is true only when
     * the file has been written.
     */
    static public boolean genThumbImageFile(String bookId, String coverFile)
    {
        boolean ret = false;
        String thumbFile = MiscUtils.getBookThumbFileById(bookId);

        if (coverFile == null || coverFile.equals(""))
        {
            ArrayList<String> coverFileList = new ArrayList<String>();
            MiscUtils.searchFile(getExtractedBookFilePathById(bookId),
                    "cover.jpg", false, coverFileList);

            if (coverFileList != null && coverFileList.size() > 0)
            {
                coverFile = coverFileList.get(0);
            }
        }

        if (coverFile != null && !coverFile.equals("")
                && MiscUtils.fileExists(coverFile))
        {
            Bitmap coverImage = BitmapFactory.decodeFile(coverFile);
            if (coverImage != null)
            {
                Point thumbSize = MiscUtils.getThumbSize();
                Bitmap thumImage = resizeImage(coverImage, thumbSize.x,
                        thumbSize.y);

                if (thumImage != null)
                {
                    try
                    {
                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(thumbFile));
                        // JPEG at quality 100. The output file has no extension, so readers decode
                        // it by content.
                        thumImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();

                        // The bitmaps are recycled only on the success path, after the stream is
                        // closed.
                        coverImage.recycle();
                        thumImage.recycle();

                        ret = true;
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * First makes sure thumb_v1 exists, creating it from bookCover if needed, and returns false if
     * it still cannot be found or decoded. It then draws the thumbnail inset on a larger
     * transparent canvas, draws the nine-patch shadow over the full canvas, and saves the result
     * as thumb_v1_s. The return value reports whether that file exists afterwards.
     */
    static public boolean genShadowThumb(Context context, String bookId,
            String bookCover)
    {
        boolean result = false;

        String thumFile = MiscUtils.getBookThumbFileById(bookId);
        if (!MiscUtils.fileExists(thumFile))
        {
            MiscUtils.genThumbImageFile(bookId, bookCover);
        }

        if (!MiscUtils.fileExists(thumFile))
        {
            return result;
        }

        Bitmap coverBitmap = BitmapFactory.decodeFile(thumFile);
        if (coverBitmap == null)
        {
            return result;
        }

        float density = MyApplication.Instance().getResources()
                .getDisplayMetrics().density;
        // Inset of 10 dp horizontally and 6 dp vertically. These are multiplied by density and
        // applied on both sides.
        int
                thumb_shadow_left = 10,
                thumb_shadow_top = 6;

        int drawLeft = (int) (thumb_shadow_left * density), drawTop = (int) (thumb_shadow_top * density);

        // At density 2 the insets are 20 and 12 px, so a 200×300 thumbnail gets a 240×324 canvas.
        int shadowWidth = coverBitmap.getWidth() + drawLeft * 2;
        int shadowHeight = coverBitmap.getHeight() + drawTop * 2;

        Paint p = new Paint();

        NinePatchDrawable shadowDrawble = (NinePatchDrawable) (context
                .getResources().getDrawable(R.drawable.thumb_shadow));

        // The nine-patch stretches to whatever bounds it is given, so it covers the whole enlarged
        // canvas.
        shadowDrawble.setBounds(0, 0, shadowWidth, shadowHeight);

        Bitmap shadowBitmap = Bitmap.createBitmap(shadowWidth, shadowHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shadowBitmap);

        canvas.drawColor(Color.TRANSPARENT);

        canvas.drawBitmap(coverBitmap, drawLeft, drawTop, p);

        // The shadow is drawn after the cover, so it sits on top of the cover's pixels rather than
        // beneath them.
        shadowDrawble.draw(canvas);

        String thumbFilePath = MiscUtils.getBookShadowThumbFileById(bookId);

        if (shadowBitmap != null)
        {
            MiscUtils.saveBitmapAsFile(shadowBitmap, thumbFilePath);
            shadowBitmap.recycle();
        }

        coverBitmap.recycle();

        System.gc();

        result = MiscUtils.fileExists(thumbFilePath);

        return result;
    }

    /**
     * PNG is lossless, so the quality argument of 80 has no effect on the result. Stream errors
     * are printed and the method returns normally.
     */
    static public void saveBitmapAsFile(Bitmap img, String localFile)
    {
        File myCaptureFile = new File(localFile);
        BufferedOutputStream bos;
        try
        {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

            img.compress(Bitmap.CompressFormat.PNG, 80, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the input itself when it is null or already the target size. Otherwise it returns a
     * new filtered bitmap scaled separately on each axis: 400×600 to 100×150 uses scales of 0.25
     * and 0.25, while 400×400 to 100×150 stretches the height. The source bitmap is not recycled.
     */
    public static Bitmap resizeImage(Bitmap srcBmp, float newWidth,
            float newHeight)
    {
        if (srcBmp != null)
        {
            int width = srcBmp.getWidth();
            int height = srcBmp.getHeight();
            if (width != (int) newWidth || height != (int) newHeight)
            {
                // 计算缩放比例
                float scaleWidth = newWidth / width;
                float scaleHeight = newHeight / height;
                // 取得想要缩放的matrix参数
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);

                srcBmp = Bitmap.createBitmap(srcBmp, 0, 0, width,
                        height, matrix, true);
            }
        }

        return srcBmp;
    }

    /**
     * Builds a <style> block and then an inline <script> holding epubreader.js, for injection into
     * each chapter. Every part comes from stored settings except the column width. The output
     * depends on the preference keys read here, so renaming a key silently brings back its
     * default.
     */
    public static String getExtCss(float clientWidth, float clientHeight,
            boolean multiColumn, boolean isNightMode)
    {
        // Both of these stay empty in every path shown; they are concatenated into the output as
        // empty strings.
        String rootCss = "";
        String verticalCss = "";

        String textColor = MiscUtils.getStringSetting(
                "epubReaderAppearanceTextColor", "default");

        // Night mode reads its own key, which has its own default colour, so day and night colours
        // are stored separately.
        if (isNightMode)
        {
            textColor = MiscUtils.getStringSetting(
                    "epubReaderAppearanceTextColorNightMode", "#939393");
        }

        String fontFaceCss = "";

        boolean loadAllFonts = MiscUtils.getBooleanSetting(
                "epubReaderAppearanceUseMultiFontfamily", false);

        String curFontFamilyName = MiscUtils.getStringSetting(
                "epubReaderAppearanceFontfamily", "default");
        String curFontFamily = "";

        // "default" means no font override. Any other name forces that family on body, p and the
        // heading/div/span rule with !important.
        if (curFontFamilyName.equals("default"))
        {
            curFontFamily = "";
        } else
        {
            curFontFamily = "font-family:'" + curFontFamilyName
                    + "' !important;";

            // In single-font mode, only the chosen family gets an @font-face, using the URL stored
            // next to it.
            if (!loadAllFonts)
            {
                String curFontFamilyUrl = MiscUtils.getStringSetting(
                        "epubReaderAppearanceFontfamilyUrl", "");

                fontFaceCss = "@font-face " + "{" + "font-family:'" + curFontFamilyName + 
                        "'; " +
                        "font-style: normal;" +
                        "src: url('"
                        + curFontFamilyUrl + "') format('truetype');" + "}\n";

            }
        }

        // In multi-font mode, every .ttf in the fonts folder gets an @font-face named after its
        // display name and pointing at its absolute path. The chosen family then only has to match
        // one of those names.
        if (loadAllFonts)
        {
            LinkedHashMap<String, String> fontList = getExternalFontList();
            for (Map.Entry<String, String> entry : fontList.entrySet())
            {
                fontFaceCss = fontFaceCss + "@font-face " + "{"
                        + "font-family:'" + entry.getKey() + "' !important; " +
                        "font-style: normal;" +
                        "src: url('" + entry.getValue()
                        + "') format('truetype') !important;" + "}\n";

            }
        }

        // Defaults: indent 2 em, paragraph gap 10 px, line height 130 %, justified text.
        int paragraphIndention = MiscUtils.getIntSetting("epubReaderLayoutParagraphIndention", 2);
        int paragraphSpacing = MiscUtils.getIntSetting("epubReaderLayoutParagraphSpacing", 10);
        int lineSpacing = MiscUtils.getIntSetting("epubReaderLayoutLineSpacing", 130);
        String textAlignment = MiscUtils.getStringSetting("epubReaderLayoutTextAlign", "justify");

        String multiColumnCss = "";
        // Setting the column width to clientWidth, rounded to whole pixels, with a zero gap makes
        // each column exactly one view wide. %% is needed because this string goes through
        // String.format.
        if (multiColumn)
        {
            multiColumnCss = String.format(
            "height: 100%% !important;"
            + "-webkit-column-gap:0.0px !important;"
            + "-webkit-column-width: %.0fpx !important;", clientWidth);
        }

        // Both placeholders may be empty, which leaves just the reset padding, border and margin.
        String htmlCss = String.format("html{padding: 0px;border:0px;margin:0px; %s %s}", multiColumnCss, verticalCss);

        // The body background is forced to transparent. The colour and font-family values are
        // inserted into the CSS verbatim.
        String bodyCss = String.format("body{" + "background:transparent !important;"
                + "color:%s !important;" + "margin:0;border:0;padding:0; %s" + "}", textColor, curFontFamily);

        boolean isBold = MiscUtils.getBooleanSetting("epubReaderAppearanceFontWeightBold", false);
        String boldCss = isBold ? "font-weight:bold;" : "";
        // The arguments fill the placeholders in order: font family for the heading/div/span rule,
        // font family for p, line height, alignment, paragraph gap, indent, colour, then line
        // height again for div,span. The later div,span rule overrides the earlier 100 % line
        // height because it has the same specificity and comes later.
        String pCss = String.format(
                "p::selection{background-color: #98d9f1;}"
                + "h1,h2,h3,h4,h5,h6,h7,div,span{" + "line-height:100%%; %s " + "} "
             + "p { %s "
             + boldCss
            + " max-width:100%%;"
            + "line-height:%d%%;"
            + "text-align: %s;" + "margin-top:0;" + "margin-bottom:%dpx;"
            + "text-indent:%dem;" + "color:%s" + "} "
            + "a{" + "text-decoration:none;" + "}"
            + "div,span{" + "line-height:%d%%;" + "}", curFontFamily, curFontFamily,
            lineSpacing, textAlignment,
            paragraphSpacing, paragraphIndention + 0, textColor, lineSpacing
            );

        // Not passed through String.format, so a single % is correct here.
        String imgCss = "img {max-width: 100%;max-height:100%;}";

        String highlightCss = String.format("highlight {background-color: yellow;}");

        String specCss = ".poem {margin-left: auto;margin-right: auto;}";
        specCss = specCss + ".poem span.i0 {margin-left: auto;padding-left: auto;}";
        
        // The asset is read again on every call, and an unreadable asset gives an empty script.
        String myJs = MiscUtils.getStringFromAssetsFile("epubreader.js");
        
        String extJs = "<script type=\"text/javascript\">" + myJs + "</script>\n";
        
        String extCss = "<style type=\"text/css\">" + fontFaceCss + rootCss + htmlCss + bodyCss + pCss + imgCss + highlightCss + specCss + "</style>\n" + extJs;

        return extCss;
    }

    /**
     * Produces a tag that loads yepnope.js, then a function that, after a 1000 ms timeout, asks
     * yepnope to load jquery, jpntext and the selection script from the app's assets. loadComplete
     * and the completion callback are empty functions.
     */
    public static String getExtJs()
    {
        String extJs = "<script type=\"text/javascript\" src=\"file:///android_asset/yepnope.js\"></script>";
        
        extJs += "<script type=\"text/javascript\">function loadComplete(){}\nfunction loadscript()\n{"; 
        extJs += "yepnope({load: [";
        extJs += "'file:///android_asset/jquery.js',";
        extJs += "'file:///android_asset/jpntext.js',";
        extJs += "'file:///android_asset/android.selection.js'],";
        
        extJs += "complete: function () {}});";
        
        extJs += "}";
        
        extJs += "\nsetTimeout(loadscript,1000);";
        extJs += "</script>\n";
        
        return extJs;
    }

    /**
     * Picks the default action for tap zones 0–8, then reads the stored action under a key built
     * from the zone code. An unknown code falls to zone 4's default but keeps its own key: zone 12
     * reads "epubReaderCommonTouchActionZone12" with zone 4's default.
     */
    public static int getActionCode(int zoneCode)
    {
        int defaultActionCode;
        switch (zoneCode)
        {
        case 0:
            defaultActionCode = Consts.DEFAULT_TOUCH_ACTION_ZONE0;
            break;
            
        case 1:
            defaultActionCode = Consts.DEFAULT_TOUCH_ACTION_ZONE1;
            break;
            
        case 2:
            defaultActionCode = Consts.DEFAULT_TOUCH_ACTION_ZONE2;
            break;
            
        case 3:
            defaultActionCode = Consts.DEFAULT_TOUCH_ACTION_ZONE3;
            break;
            
        case 4:
        // The default label shares zone 4's body. Its position among the cases does not change
        // which case matches.
        default:
            defaultActionCode = Consts.DEFAULT_TOUCH_ACTION_ZONE4;
            break;
            
        case 5:
            defaultActionCode = Consts.DEFAULT_TOUCH_ACTION_ZONE5;
            break;
            
        case 6:
            defaultActionCode = Consts.DEFAULT_TOUCH_ACTION_ZONE6;
            break;
            
        case 7:
            defaultActionCode = Consts.DEFAULT_TOUCH_ACTION_ZONE7;
            break;
            
        case 8:
            defaultActionCode = Consts.DEFAULT_TOUCH_ACTION_ZONE8;
            break;
        }

        String actKey = "epubReaderCommonTouchActionZone" + (zoneCode);
        return MiscUtils.getIntSetting(actKey, defaultActionCode);
    }

    /**
     * Does nothing unless a focused view with a window token exists. Any exception is printed
     * rather than thrown to the caller.
     */
    public static void hideKeyboard(Activity activity)
    {
        try
        {
            if (activity != null &&
                    activity.getCurrentFocus() != null &&
                    activity.getCurrentFocus().getWindowToken() != null)
            {
                ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps each font's display name to its absolute file path for getExtCss. LinkedHashMap keeps
     * the order that listFiles returns. A later file with the same display name replaces the
     * earlier entry.
     */
    public static LinkedHashMap<String, String> getExternalFontList()
    {
        String fontsPath = MiscUtils.getFontsPath(true);

        File fs = new File(fontsPath);
        File[] files = fs.listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                // The suffix test is case-insensitive and has no dot, so "Serif.TTF" matches.
                return name.toLowerCase().endsWith("ttf");
            }
        });

        LinkedHashMap<String, String> fontList = new LinkedHashMap<String, String>();
        // One parser is reused for every file, and each display name is read right after that
        // file's load call.
        FontNameReader parser = new FontNameReader();
        if (files == null)
        {
            return fontList;
        }
        for (File file : files)
        {
            String filePath = file.getAbsolutePath();
            try
            {
                parser.load(filePath);
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            fontList.put(parser.getDisplayName(), filePath);
        }

        return fontList;
    }

    /**
     * Set screen's brightness automatically
     *
     * @param activity
     */
    public static void setScreenBrightnessAuto(Activity activity)
    {
        // BRIGHTNESS_OVERRIDE_NONE removes the window's override, so the system brightness setting
        // applies.
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();

        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE; // auto
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * Set screen's brightness.
     *
     * @param activity
     * @param brightness
     *            1% - 100%
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        // The value is clamped to the Consts range, then divided by 100 because window brightness
        // runs from 0 to 1: 35 becomes 0.35. The clamped value is stored so applyBrightSetting can
        // restore it, and the auto flag is cleared.
        if (brightness < Consts.MIN_BRIGHTNESS) {
            brightness = Consts.MIN_BRIGHTNESS;
        } else if (brightness > Consts.MAX_BRIGHTNESS) {
            brightness = Consts.MAX_BRIGHTNESS;
        }

        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = (float) brightness / 100;
        activity.getWindow().setAttributes(attributes);

        setIntSetting("epubReaderScreenBrightness", brightness);

        // automatically stop auto-brightness
        stopAutoBrightness(activity);
    }

    /**
     * return 0~100
     * @param activity
     * @return
     */
    public static int getScreenBrightness(Activity activity) {
        float b = activity.getWindow().getAttributes().screenBrightness;

        // Without an override, the window reports a negative brightness, which turns into a
        // negative score here. It is clamped to 0, so 0 also means "following the system".
        int score = (int) (b * 100);
        if (score < 0) {
            score = 0;
        }

        return score;
    }

    /**
     * Stop auto-brightness mode.
     *
     * @param activity
     */
    public static void stopAutoBrightness(Activity activity)
    {
        // Only stores the flag; the activity's window is not changed.
        setBooleanSetting("epubReaderCommonAutoBright", false);
    }

    /**
     * Start auto-brightness mode.
     *
     * @param activity
     */
    public static void startAutoBrightness(Activity activity)
    {
        // The override is cleared before the flag is stored, so the window and the setting agree
        // once both calls have run.
        setScreenBrightnessAuto(activity);
        setBooleanSetting("epubReaderCommonAutoBright", true);
    }

    /**
     * Check if it is in auto-brightness mode.
     */
    public static boolean isAutoBrightness()
    {
        // Defaults to true, so with nothing stored, applyBrightSetting uses automatic brightness.
        return MiscUtils.getBooleanSetting("epubReaderCommonAutoBright", true);
    }
    
    public static Bitmap getLoacalBitmap(String url) {
        try {
             String path = url.replace("file://", "");
             FileInputStream fis = new FileInputStream(path);
             return BitmapFactory.decodeStream(fis);

          } catch (FileNotFoundException e) {
             e.printStackTrace();
             return null;
        }
     }
    
    public static int getDistance(Point point1, Point point2)
    {
        // Euclidean distance truncated to an int: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives
        // 1.
        int distance = (int) Math.sqrt(Math.abs(point1.x - point2.x)*Math.abs(point1.x - point2.x) + 
                Math.abs(point1.y - point2.y) * Math.abs(point1.y - point2.y));

        return distance;
    }
    
    /** 
     * 读取assets下的txt文件，以UTF-8格式返回字符串 
     * @param fileName 
     * @return 
     */  
    public static String getStringFromAssetsFile(String fileName)
    {  
        String result = "";  
        try {  
            InputStream in = MyApplication.Instance().getResources().getAssets().open(fileName);   
            // The buffer is sized by available() and filled by a single read call, then decoded as
            // UTF-8. Any error leaves the result as "".
            int lenght = in.available();    
            byte[]  buffer = new byte[lenght];    
            in.read(buffer);    
            result = EncodingUtils.getString(buffer, "utf-8");
        } catch (Exception e) {  
            e.printStackTrace();  
        }
   
        return result;  
    } 
    
    /**
     * Formats a duration as [HH:]MM:SS. Hours appear only when greater than 0: 3,725,000 ms gives
     * "01:02:05" and 65,000 ms gives "01:05". Whole days are subtracted and never printed, so
     * 90,000,000 ms (25 h) gives "01:00:00".
     */
    static public String formatMsecToTimeStr(Long ms) {
        int ss = 1000; 
        int mi = ss * 60; 
        int hh = mi * 60; 
        int dd = hh * 24; 
           
        long day = ms / dd; 
        long hour = (ms - day * dd) / hh; 
        long minute = (ms - day * dd - hour * hh) / mi; 
        long second = (ms - day * dd - hour * hh - minute * mi) / ss; 
        String strHour = null;
        if (hour < 10) {
            strHour = "0" + hour;
        } else {
            strHour = hour + "";
        }
        strHour += ":";
        if (hour <= 0) {
            strHour = "";
        }
        
        String strMinute = null;
        if (minute < 10) {
            strMinute = "0" + minute;
        } else {
            strMinute = minute + "";
        }
        String strSecond = null;
        if (second < 10) {
            strSecond = "0" + second;
        } else {
            strSecond = second + "";
        }
        return strHour + strMinute + ":" + strSecond;
       }

    /**
     * Adds an authkey only when both stored catalog credentials are non-empty. They are joined
     * with "|||||" and passed to DesUrlEncoder.encrypt along with the 16-character minute-based
     * hash from getHashCode(false). If encryption throws, the parameter is still appended with an
     * empty value.
     */
    public static String addAuthUrlParam(String srcUrl)
    {
        String url = srcUrl;
        String username = MiscUtils.getStringSetting("epubReaderCatalogUsername", "");
        String password = MiscUtils.getStringSetting("epubReaderCatalogPassword", "");
        
        if (username != null && !username.equals("") && password != null && !password.equals(""))
        {
            String srcKeyStr = username + "|||||" + password;
            
            String hashCode = MiscUtils.getHashCode(false);
            
            String param = "";
            try 
            {
                param = DesUrlEncoder.encrypt(hashCode, srcKeyStr.getBytes());
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }

            if (url.indexOf("?") > 0 && url.indexOf("=") > 0)
            {
                url += "&authkey=" + param;
            } else
            {
                url += "?authkey=" + param;
            }
        }
        
        return url;
    }
    
    /**
     * Returns the paths of .ifo files that have matching .idx and .dict.dz files next to them.
     * "oxford.ifo" is listed only if "oxford.idx" and "oxford.dict.dz" both exist.
     */
    public static ArrayList<String> getExternalDictList()
    {
        String dictsPath = MiscUtils.getDictsPath(true);

        File fs = new File(dictsPath);
        File[] files = fs.listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.endsWith(".ifo");
            }
        });

        ArrayList<String> dictList = new ArrayList<String>();

        if (files == null)
        {
            return dictList;
        }
        for (File file : files)
        {
            String filePath = file.getAbsolutePath();
            String basePath = filePath.replace(".ifo", "");
            
            if (fileExists(basePath + ".idx") && fileExists(basePath + ".dict.dz"))
            {
                dictList.add(filePath);
            }
        }

        return dictList;
    }
    
    /**
     * Reads key=value lines into a StarDictInfo. Keys that are not recognised are ignored, and
     * missing keys keep whatever default StarDictInfo sets.
     */
    public static StarDictInfo getDictInfo(String ifoFile)
    {
        StarDictInfo dictInfo = new StarDictInfo();
        
        try 
        {
            BufferedReader br = new BufferedReader(new FileReader(ifoFile));
            
            for (String line = br.readLine(); line != null; line = br.readLine()) 
            {
                String[] parts = line.split("=");
                // A line with no '=' or with more than one is skipped whole: a description
                // containing '=' splits into three parts and is ignored.
                if (parts.length == 2)
                {
                    if (parts[0].equals("version"))
                    {
                        dictInfo.version = parts[1];
                    }
                    else if (parts[0].equals("bookname"))
                    {
                        dictInfo.dictName = parts[1];
                    }
                    else if (parts[0].equals("author"))
                    {
                        dictInfo.author = parts[1];
                    }
                    else if (parts[0].equals("description"))
                    {
                        dictInfo.description = parts[1];
                    }
                    else if (parts[0].equals("idxfilesize"))
                    {
                        String fs = parts[1];
                        if (fs != null && !fs.equals(""))
                        {
                            // Parsed as decimal integers; empty values are skipped so the fields
                            // keep their defaults.
                            dictInfo.idxFileSize = Integer.parseInt(fs);
                        }
                    }
                    else if (parts[0].equals("wordcount"))
                    {
                        String wc = parts[1];
                        if (wc != null && !wc.equals(""))
                        {
                            dictInfo.wordCount = Integer.parseInt(wc);
                        }
                    }
                }
                
            }
            
            br.close();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }

        return dictInfo;
    }
    
    /**
     * The alpha byte is dropped and the hex is lowercase: 0xFF336699 becomes "#336699".
     */
    public static String intToColorStr(int color)
    {
        String colorStr = "";
        int r, g, b;
        r = (color & 0x00ff0000) >> 16;
        g = (color & 0x0000ff00) >> 8;
        b = (color & 0x000000ff);
        
        colorStr = String.format("#%02x%02x%02x", r, g, b);
        
        return colorStr;
    }
    
    public static int colorStrToInt(String colorStr)
    {
        int color = 0;
        
        // Only the exact form "#rrggbb" is parsed. Anything else, including "default", returns 0.
        // Bad hex digits still throw NumberFormatException from Integer.valueOf.
        if (!colorStr.startsWith("#") || colorStr.length() != 7 || colorStr.equals("default"))
        {
            return color;
        }
        
        String rgbStr = colorStr.substring(1, colorStr.length());
        // The result has no alpha bits: "#336699" gives 0x336699.
        color = Integer.valueOf(rgbStr, 16);
        
        return color;
    }
    
    public static RgbColor colorStrToRGB(String colorStr)
    {
        RgbColor rgb;
        int r = 0, g = 0, b = 0;
        if (!colorStr.startsWith("#") || colorStr.length() != 7 || colorStr.equals("default"))
        {
            rgb = new RgbColor(r, g, b);
            return rgb;
        }
        
        // After the earlier check, l is always 6, so the pairs are read from the end: "#336699"
        // gives r=51, g=102, b=153.
        String s = colorStr.substring(1, colorStr.length());
        int l = s.length();
        
        b = Integer.valueOf(s.substring(l-2, l), 16);
        g = Integer.valueOf(s.substring(l-4, l-2), 16);
        r = Integer.valueOf(s.substring(l-6, l-4), 16);
        rgb = new RgbColor(r, g, b);

        return rgb;
    }
    
    public static Point getWindowSize(Activity activity)
    {
        // Returns the default display's size in pixels, as reported by Display.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int windowHeight = display.getHeight();
        int windowWidth = display.getWidth();

        return new Point(windowWidth, windowHeight);
    }
    
    public static void saveBitmapAsJpgFile(Bitmap bmp, String localFile)
    {
        File myCaptureFile = new File(localFile);
        BufferedOutputStream bos;
        try
        {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

            // JPEG at quality 80, which is lossy, unlike the PNG that saveBitmapAsFile writes.
            bmp.compress(
                    Bitmap.CompressFormat.JPEG, 80, bos);
            
            bos.flush();
            bos.close();
        } 
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Run this to restore brightness for an activity. With the auto flag set (the default), it
     * clears the override. Otherwise it reapplies the stored level, and a stored 0 means "never
     * set", so the window is left alone.
     */
    public static void applyBrightSetting(Activity activity)
    {
        if (MiscUtils.isAutoBrightness())
        {
            MiscUtils.startAutoBrightness(activity);
        }
        else
        {
            int brightnessSetting = MiscUtils.getIntSetting("epubReaderScreenBrightness", 0);
            if (brightnessSetting != 0)
            {
                MiscUtils.setScreenBrightness(activity, brightnessSetting);
            }
        }
    }
    
    /**
    * 复制单个文件
    * 
    * @param oldPath
    *            String 原文件路径
    * @param newPath
    *            String 复制后路径
    */
    public static void copyFile(String oldPath, String newPath) 
    {
        // Copies in 1444-byte chunks and prints the running byte count after each chunk. An
        // existing destination is overwritten. A missing source makes this a silent no-op, and any
        // error is printed.
        try 
        {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) // 文件存在时
            {
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) 
                {
                    bytesum += byteread; // 字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) 
        {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }
    
    /**
     * Walks rootPath depth-first and appends the absolute path of each file whose lowercased name
     * matches spec, ignoring case. With matchExt, only the text after the last dot is compared:
     * "Style.CSS" matches "css", and a name with no dot is compared whole.
     */
    public static void searchFile(String rootPath, String spec, boolean matchExt, ArrayList<String> mFileList)
    {
        File file = new File(rootPath);

        if (file.exists())
        {
                File[] fileArray = file.listFiles();
                for (File f : fileArray)
                {
                        String fPath = f.getAbsolutePath();

                        if (fPath.startsWith("."))
                        {
                                continue;
                        }
                        
                        if (f.isFile())
                        {
                            String fileName = f.getName();
                            fileName = fileName.toLowerCase();

                            if (matchExt)
                            {
                                int dotIndex = fileName.lastIndexOf(".");
                                fileName = fileName.substring(dotIndex + 1, fileName.length());
                            }

                            if (spec.equalsIgnoreCase(fileName))
                            {
                                mFileList.add(fPath);
                            }
                        } 
                        else
                        {
                            searchFile(fPath, spec, matchExt, mFileList);
                        }
                }
        }
    }
    
    /**
     * Decodes as UTF-8. readLine drops line terminators and the lines are joined with nothing
     * between them, so "a\nb" becomes "ab". On error, whatever was read so far is returned.
     */
    public static String readFile(String filePath)
    {
        File file = new File(filePath);
        StringBuilder sb = new StringBuilder();

        try
        {
            InputStream inStream = new FileInputStream(file);
            InputStreamReader inputReader = new InputStreamReader(inStream, "UTF-8");  
            BufferedReader reader = new BufferedReader(inputReader);
            String tmpStr;

            while ((tmpStr = reader.readLine()) != null)
            {
                sb.append(tmpStr);
            }

            inputReader.close();
            inStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return sb.toString();
    }
    
    /**
     * Encodes with the platform default charset and replaces any existing file.
     */
    public static void saveFile(String content, String filePath)
    {
        try
        {
            FileOutputStream fos = new FileOutputStream(filePath);
            fos.write(content.getBytes());
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes the cssFixedFlag marker that fixCssFontFace creates in the extracted book folder.
     */
    public static void deleteCssFixedFlagFile(String bookId)
    {
        String bookRootPath = MiscUtils.getExtractedBookFilePathById(bookId);
        String cssFixedFlagFile = bookRootPath + "cssFixedFlag";

        File f = new File(cssFixedFlagFile);
        if (f.exists())
        {
            f.delete();
        }
    }
    
    public static void fixCssFontFace(String bookId)
    {
        String bookRootPath = MiscUtils.getExtractedBookFilePathById(bookId);
        String cssFixedFlagFile = bookRootPath + "cssFixedFlag";

        ArrayList<String> cssFileList = new ArrayList<String>();
        
        MiscUtils.searchFile(bookRootPath, "css", true, cssFileList);
        
        for (int i = 0; i < cssFileList.size(); i++)
        {
            String cssFilePath = cssFileList.get(i);
            String cssContent = MiscUtils.readFile(cssFilePath);
            
            // Deletes from "@font-face" through the first '}': "@font-face {src:url(a.ttf)}" is
            // removed entirely. At least one whitespace character must follow the keyword, so
            // "@font-face{…}" is left in place. Because readFile joins lines, the rewritten file
            // has no line breaks.
            cssContent = cssContent.replaceAll("@font\\-face\\s+([^\\}]*)\\s*\\}", "");
            
            File file = new File(cssFilePath);
            file.renameTo(new File(cssFilePath + ".bak"));
            
            MiscUtils.saveFile(cssContent, cssFilePath);
        }
        
        File flagFile = new File(cssFixedFlagFile);
        try
        {
            flagFile.createNewFile();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null for a null input. Otherwise it returns a new bitmap: the outer blur of the
     * source's alpha, with the source drawn on top at its matching position.
     */
    public static Bitmap drawShadow(Bitmap map, int radius)
    {
        Bitmap shadowImage;

        if (map == null) {
            return null;
        }

        BlurMaskFilter blurFilter = new BlurMaskFilter(radius,
                BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurFilter);

        int[] offsetXY = new int[2];
        // With an OUTER blur, the extracted mask is larger than the source. offsetXY reports where
        // the mask sits relative to the source, usually as negative values.
        Bitmap alphaImage = map.extractAlpha(shadowPaint, offsetXY);

        /* 创建阴影图像 */
        shadowImage = alphaImage.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(shadowImage);
        // Drawing at the negated offset lines the source up inside the halo. Offsets of (-8,-8)
        // place it at (8,8).
        canvas.drawBitmap(map, -offsetXY[0], -offsetXY[1], null);
        

        return shadowImage;
    }
    
    /**
     * Looks up the buttonBrightness field on the window's layout parameters by reflection and sets
     * it to 0 when it exists with primitive type float. A missing or inaccessible field is
     * ignored.
     */
    public static void disableButtonLight(Activity activity)
    {
        try
        {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            
            Class<?> cls = attributes.getClass();  
            Field fld = cls.getField("buttonBrightness");     
            if (fld != null && "float".equals(fld.getType().toString())) 
            {   
                fld.setFloat(attributes, 0);   
            }  
        }
        catch(NoSuchFieldException | IllegalAccessException e)
        {
            
        }
    }
    
    /**
     * Averages only the top-left block of at most 7×7 pixels. Each channel is summed while still
     * in its bit position, and the shift happens only after dividing. 49 samples of 0xFF0000 sum
     * to 818,872,320, which still fits in an int.
     */
    public static int getAverageColor(Bitmap bitmap)
    {
        int w = Math.min(bitmap.getWidth(), 7);
        int h = Math.min(bitmap.getHeight(), 7);

        int r = 0, g = 0, b = 0;

        for (int i = 0; i < w; i++)
        {
            for (int j = 0; j < h; j++)
            {
                int color = bitmap.getPixel(i, j);

                r += color & 0xff0000;
                g += color & 0x00ff00;
                b += color & 0x0000ff;
            }
        }

        r = r / (w * h);
        g = g / (w * h);
        b = b / (w * h);

        // After this shift, an average of 0x800000 becomes 0x80, so each channel is back in the
        // 0–255 range.
        r = r >> 16;
        g = g >> 8;

        return Color.rgb(r, g, b);
    }
    
    public static boolean isNumeric(String str)
    {
        // The pattern allows zero digits, so "" counts as numeric. "-1" and "1.5" do not match.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Ids 0, 1 and 2 map to English, Simplified Chinese and Traditional Chinese; any other id
     * falls back to English.
     */
    public static Locale getLocale(int id)
    {
        Locale locale;
        switch (id)
        {
        default:
        case 0:
            locale = Locale.ENGLISH;
            break;
        case 1:
            locale = Locale.SIMPLIFIED_CHINESE;
            break;
        case 2:
            locale = Locale.TRADITIONAL_CHINESE;
            break;
        }

        return locale;
    }

    /**
     * Unknown ids get the R.string.Default label, while getLocale maps the same ids to English.
     */
    public static String getLocaleStr(Context context, int id)
    {
        String string;
        switch (id)
        {
        case 0:
            string = context.getResources().getString(
                    R.string.en);
            break;
        case 1:
            string = context.getResources().getString(
                    R.string.zh_CN);
            break;
        case 2:
            string = context.getResources().getString(
                    R.string.zh_TW);
            break;
        default:
            string = context.getResources().getString(
                    R.string.Default);
            break;
        }

        return string;
    }
    
    /**
     * Sets the JVM default locale, which also changes how String.format and SimpleDateFormat
     * behave elsewhere in this class. It then updates this context's resources with a new
     * Configuration holding that locale, so later resource lookups use it.
     */
    public static void changeLocale(Context context, int localeId)
    {
        Locale locale = MiscUtils.getLocale(localeId);

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, null);
    }
}
