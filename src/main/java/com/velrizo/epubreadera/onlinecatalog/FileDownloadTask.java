/*
 * Downloads a catalog entry's EPUB from its epubUrl to its savePath on a background thread and
 * reports to MainViewController on the UI thread. The read loop publishes progress after each
 * chunk, which onProgressUpdate writes into the entry. The outcome is kept in state: 200 means
 * success, 401 fills an AuthInfo from the response headers, and any other status or an IOException
 * counts as an error. onPostExecute maps that state to the complete, aborted or auth-error
 * callback, or removes the entry if the task was cancelled.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.os.AsyncTask;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.classes.ReaderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class FileDownloadTask extends AsyncTask{
	private CatalogEntry download;
    private final int stateSuccess = 1;
    private final int stateError = 0;
    private final int stateAuthRequired = 2;
    /**
     * Written only on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private int state = stateError;
    private AuthInfo authInfo;

    
    /**
     * Only params[0] is used. The returned url is passed to onPostExecute, which does not read it.
     */
    private String download(CatalogEntry... params) {
    	this.download = params[0];
        String url = download.epubUrl;
        String filename = download.savePath;
        try {
                File file = new File(filename);
                HttpURLConnection c = ReaderUtils.openConnection(url, "GET");
                switch (c.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                        InputStream is = c.getInputStream();
                        int fullSize = c.getContentLength();
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] buffer = new byte[8096];
                        int downloaded = 0;
                        while (true) {
                                int nread = is.read(buffer);
                                if (nread == -1)
                                        break;
                                fos.write(buffer, 0, nread);
                                downloaded += nread;
                                // The two ints are boxed to Integer and unboxed in
                                // onProgressUpdate, which runs on the UI thread.
                                publishProgress(fullSize, downloaded);
                        }
                        is.close();
                        fos.close();
                        c.disconnect();
                        state = stateSuccess;
                        break;
    			case HttpURLConnection.HTTP_UNAUTHORIZED:
    				try
    				{
    					authInfo = new AuthInfo();
    					// HttpURLConnection exposes header bytes as ISO-8859-1 characters; turning
    					// them back into bytes and decoding those as UTF-8 recovers header text
    					// that the server sent in UTF-8.
    					authInfo.authReason = new String(c.getHeaderField("Velrizo-Authentication-Reason").getBytes("ISO-8859-1"), "utf8");
    					authInfo.authTitle= new String(c.getHeaderField("Velrizo-Authentication-Title").getBytes("ISO-8859-1"), "utf8");
    					authInfo.authType= Integer.parseInt(c.getHeaderField("Velrizo-Authentication-Type"));
    				} catch (Exception e) {
    					authInfo.authReason = "Error!";
    					e.printStackTrace();
    				}
    				state = stateAuthRequired;
    				break;
                default:
                        state = stateError;
                        break;
                }
        } catch (IOException e) {
        	e.printStackTrace();
            state = stateError;
        }
        return url;
    }

	@Override
	protected Object doInBackground(Object... params) {
		return download((CatalogEntry)params[0]);
	}
    protected void onPostExecute(Object result) {
        // Checked first, so a cancelled task never reaches the completion callbacks.
        if (isCancelled()) {
        	MainViewController.getInstance().removeDownloadingBook(download);
            return;
        }
        switch (state) {
        case stateSuccess:
        	MainViewController.getInstance().onDownloadComplete(download);
                break;
        case stateError:
        	MainViewController.getInstance().onDownloadAborted(download);
                break;
        case stateAuthRequired:
                MainViewController.getInstance().onDownloadError(download, authInfo);
                break;
        }
    }
    protected void onProgressUpdate(Object... progress) {
    	int fullSize = (Integer)progress[0];
    	int downloaded = (Integer)progress[1];
    	download.downloadedSize = downloaded;
    	download.totalSize = fullSize;
    	// For example, 512 bytes of 2048 gives a progress of 0.25.
    	download.progress = ((float)downloaded) / fullSize;
        download.progressText = ReaderUtils.formatFileSize(downloaded) + "/" + ReaderUtils.formatFileSize(fullSize);
        MainViewController.getInstance().onDownloadProgress(download);
    }
}
