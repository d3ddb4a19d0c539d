/*
 * Downloads a catalog item's file over HTTP on a background thread, writes it to the item's local
 * path, and reports the outcome to the main view controller. doInBackground records a status of
 * success, failure or authentication error, and the UI-thread callbacks read it. For each chunk
 * read, onProgressUpdate copies the byte counts and a ratio into the item. onPostExecute picks the
 * controller callback that matches the status. A 401 reply carries the server's reason, title and
 * type headers to the controller in a HeaderMessage.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.os.AsyncTask;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.classes.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class FileDownloader extends AsyncTask<CatalogItem, Integer, String> {
  private CatalogItem item;
  
  private final int STATUS_SUCCESS = 1;
  private final int STATUS_FAILED = 0;
  private final int STATUS_AUTH = 2;
  
  /**
   * Starts as failed, so any path that does not set a status is reported as a download error.
   */
  private int status = STATUS_FAILED;
  private HeaderMessage headerMessage;
  
  @Override
  protected String doInBackground(CatalogItem... params) {
    item = params[0];
    String fileUrl = item.fileUrl;
    String localFilePath = item.localPath;
    try {
    File file = new File(localFilePath);
      HttpURLConnection conn = MiscUtils.getConnection(fileUrl, "GET");
      int responseCode = conn.getResponseCode();
      switch (responseCode) {
        case HttpURLConnection.HTTP_OK:
          InputStream is = conn.getInputStream();
          int totalSize = conn.getContentLength();//Get the size of the file
          // The output file is opened only on a 200 reply, so other responses leave nothing at
          // localPath.
          FileOutputStream fos = new FileOutputStream(file);
          // Each read of up to 8096 bytes is written at once and publishes a progress update. If
          // every read fills the buffer, a 20000-byte file reports 8096, 16192 and then 20000.
          byte[] buffer = new byte[8096];
          int len = 0;
          int downloadedSize = 0;
          while ((len = is.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            downloadedSize += len;
            publishProgress(totalSize, downloadedSize);
          }
          is.close();
          fos.close();
          conn.disconnect();
          status = STATUS_SUCCESS;
          break;
          
        case HttpURLConnection.HTTP_UNAUTHORIZED: // Get loged in message, used for check o ePub file can be downloaded by current user.
          try {
            headerMessage = new HeaderMessage();
            // The connection returns header values decoded as ISO-8859-1. Turning them back into
            // those bytes and decoding as UTF-8 recovers text the server sent as raw UTF-8. A
            // missing header makes getHeaderField return null, and the call then throws.
            headerMessage.message = new String(conn.getHeaderField("Velrizo-Authentication-Reason").getBytes("ISO-8859-1"), "utf8");
            headerMessage.title = new String(conn.getHeaderField("Velrizo-Authentication-Title").getBytes("ISO-8859-1"), "utf8");
            headerMessage.type = Integer.parseInt(conn.getHeaderField("Velrizo-Authentication-Type"));
          }
          catch (Exception e) {
            // Fields set before the failure are kept. If the type header could not be read, type
            // stays 0.
            headerMessage.message = "Error!";
            e.printStackTrace();
          }
          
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
    
    // The URL goes to onPostExecute, which decides by status and item and does not use it.
    return fileUrl;
  }
  
  @Override
  protected void onPostExecute(String url) {
    if (isCancelled()) {
      MainViewController.Instance().didCancelDownloadBook(item);
    }
    else {
      switch (status) {
        case STATUS_FAILED:
          MainViewController.Instance().didDownloadBookError(item);
          break;
          
        case STATUS_SUCCESS:
          MainViewController.Instance().didFinishDownloadBook(item);
          break;
          
        case STATUS_AUTH:
          MainViewController.Instance().didDownloadAuthError(item, headerMessage);
          break;
      }
    }
  }
  
  @Override
  protected void onProgressUpdate(Integer... values) {
    int totalSize = values[0];
    int downloadedSize = values[1];
    item.downloadedSize = downloadedSize;
    item.totalSize = totalSize;
    // The ratio comes from the latest counts, so 4096 of 16384 bytes gives 0.25.
    float prog = (float)  downloadedSize / totalSize;
    item.progress = prog;
    item.progressStr = MiscUtils.getSizeStr(downloadedSize) + "/" + MiscUtils.getSizeStr(totalSize);
    MainViewController.Instance().updateDownloadProgress(item);
  }
}
