/*
 * Runs two network steps for a catalog item on a background thread. First, a GET to the store's
 * checkupdate address, built from the encoded user agent, returns a body that is reported through
 * publishProgress as the latest version when it is not empty. Then a GET probe of the sync address
 * must answer 200 before a POST sends local reading data from DbUtils. The bookmarks in the JSON
 * reply are queued back into DbUtils. onPostExecute reads the status and HeaderMessage set in the
 * background to choose the controller callback.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.net.Uri;
import android.os.AsyncTask;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.classes.DbUtils;
import com.velrizo.epubreadera.classes.MiscUtils;
import com.velrizo.epubreadera.reader.Bookmark;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONObject;

public class ReadingInfoSynchronizer extends AsyncTask<CatalogItem, Integer, String> {
  private CatalogItem item;
  
  private final int STATUS_SUCCESS = 1;
  private final int STATUS_FAILED = 0;
  private final int STATUS_AUTH = 2;
  
  private int status = STATUS_FAILED;
  private HeaderMessage headerMessage;
  private String latesVersion = "";
  
  @Override
  protected String doInBackground(CatalogItem... params) {
    item = params[0];
    
    String userAgent = MiscUtils.getUserAgent();
    // The store address comes from a setting, with a built-in default when it is unset.
    String bookStoreUrl = MiscUtils.getStringSetting("epubReaderCommonBookStoreUrl", "https://www.bookstore.example/opds");
    // Percent-encoding lets the whole user agent fit into one path segment of the update URL.
    userAgent = Uri.encode(userAgent).replace("+", "%20"); 
    String checkUpdateUrl = bookStoreUrl + "/checkupdate/" + userAgent;
    String syncUrl = bookStoreUrl + "/sync_reading_info";
    
    // Check update
    try {
      HttpURLConnection conn = MiscUtils.getConnection(checkUpdateUrl, "GET");
      InputStreamReader in = new InputStreamReader(conn.getInputStream());
      BufferedReader buffer = new BufferedReader(in);
      String inputLineString  = null;
      String resultString = "";
      
      while ((inputLineString = buffer.readLine()) != null) {
        // Lines are joined with their breaks dropped, so the lines "1.2" and "" give "1.2".
        resultString += inputLineString;
      }
      buffer.close();
      in.close();
      conn.disconnect();
      
      if (!resultString.equals("")) {
        latesVersion = resultString;
        // No values are passed, because onProgressUpdate reads latesVersion directly on the UI
        // thread.
        publishProgress();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    // Sync reading info
    try {
      // The probe's response code alone decides whether the POST is made. Its body is not read.
      HttpURLConnection conn = MiscUtils.getConnection(syncUrl, "GET");
      int responseCode = conn.getResponseCode();
      
      switch (responseCode) {
        case HttpURLConnection.HTTP_OK:
          conn.disconnect();
          
          // A new connection is opened for the POST, because the probe connection has already been
          // disconnected.
          HttpURLConnection connSync = MiscUtils.getConnection(syncUrl, "POST");
          String resultData = "";
          OutputStreamWriter out = new OutputStreamWriter(connSync.getOutputStream());
          DbUtils db = DbUtils.Instance();
          String localJsonStr = db.prepareReadingInfoSyncData();
          // OutputStreamWriter is created without a charset, so it uses the platform default
          // encoding.
          out.write(localJsonStr);
          out.flush();
          out.close();
          BufferedReader reader = new BufferedReader(new InputStreamReader(connSync.getInputStream()));
          String inputLine = null;
          while ((inputLine = reader.readLine()) != null) {
            resultData += inputLine;
          }          
          reader.close();
          connSync.disconnect();
          
          // handleJsonResult catches its own exceptions, so a malformed reply still ends with a
          // success status.
          handleJsonResult(resultData);
          
          status = STATUS_SUCCESS;
          break;
          
        case HttpURLConnection.HTTP_UNAUTHORIZED: // Read the authentication message sent by the server.
          try {
            headerMessage = new HeaderMessage();
            // The same ISO-8859-1 to UTF-8 re-decoding as in FileDownloader is used. A missing
            // header throws, and the message falls back to "Error!".
            headerMessage.message = new String(conn.getHeaderField("Velrizo-Authentication-Reason").getBytes("ISO-8859-1"), "utf8");
            headerMessage.title = new String(conn.getHeaderField("Velrizo-Authentication-Title").getBytes("ISO-8859-1"), "utf8");
            headerMessage.type = Integer.parseInt(conn.getHeaderField("Velrizo-Authentication-Type"));
          }
          catch (Exception e) {
            headerMessage.message = "Error!";
            e.printStackTrace();
          }
          conn.disconnect();
          status = STATUS_AUTH;
          break;
          
        default:
          status =  STATUS_FAILED;
          break;
      }
    } catch (IOException e) {
      e.printStackTrace();
      status =  STATUS_FAILED;
    }
    
    return syncUrl;
  }
  
  @Override
  protected void onPostExecute(String url) {
    if (isCancelled()) {
      // Cancellation is reported through the same controller callback that FileDownloader uses.
      MainViewController.Instance().didCancelDownloadBook(item);
    }
    else {
      switch (status) {
        case STATUS_FAILED:
          MainViewController.Instance().didSyncError(item);
          break;
          
        case STATUS_SUCCESS:
          MainViewController.Instance().didFinishSync(item);
          break;
          
        case STATUS_AUTH:
          MainViewController.Instance().didSyncAuthError(item, headerMessage);
          break;
      }
    }
  }
  
  @Override
  protected void onProgressUpdate(Integer... values) {
    // Called once at most, and only when the update check returned a non-empty body.
    MainViewController.Instance().didFinishCheckUpdate(latesVersion);
  }
  
  private void handleJsonResult(String json) {
    // Null, empty, "[]" and "{}" replies are skipped. Otherwise the reply must be an object whose
    // values are objects with bookmark fields, and the keys are ignored. For example, {"k":{...}}
    // gives one bookmark.
    if (json != null && !json.equals("") && !json.equals("[]") && !json.equals("{}")) {
      try {
        JSONObject jsonObj = new JSONObject(json);
        Iterator<String> it = jsonObj.keys();
        while (it.hasNext()) {
          String key = it.next().toString();
          JSONObject jsonObject = jsonObj.getJSONObject(key);
          Bookmark bookmark = new Bookmark();
          bookmark.bookmarkType = jsonObject.getInt("bookmarktype");
          bookmark.bookId = jsonObject.getString("bookid");
          bookmark.chapterIndex = jsonObject.getInt("chapterindex");
          bookmark.chapterPageIndex = jsonObject.getInt("chapterpageindex");
          bookmark.totalPercent = (float)jsonObject.getDouble("totalpercent");
          bookmark.chapterPercent = (float)jsonObject.getDouble("chapterpercent");
          bookmark.chapterTitle = jsonObject.getString("chaptertitle");
          bookmark.bookmarkText = jsonObject.getString("bookmarktext");
          bookmark.noteText = jsonObject.getString("notetext");
          bookmark.addTime = jsonObject.getInt("addtime");
          bookmark.status = jsonObject.getInt("status");
          bookmark.updateTime = jsonObject.getInt("updatetime");
          
          DbUtils db = DbUtils.Instance();
          // Each bookmark is queued right after it is parsed. If a later value lacks a field, the
          // exception ends the loop, and the bookmarks queued before it stay queued.
          db.updateBookmarkForSyncInQueue(bookmark);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
