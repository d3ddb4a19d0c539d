/*
 * Downloads one cover image on a background thread into the cache file whose path ReaderUtils
 * derives from the URL, then makes the book store list rebind its rows. The adapter's getView,
 * which requests these downloads, finds the file on that rebind and shows it instead of the
 * placeholder.
 */
package com.velrizo.epubreadera;

import android.os.AsyncTask;

import com.velrizo.epubreadera.classes.ReaderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class BookStoreCoverDownloadTask extends AsyncTask
{
	BookStoreCoverDownloadTask(BookStoreViewController bookStoreViewController)
    {
        this.controller = bookStoreViewController;
    }

	private static String downloadCover(String... urls) 
	{	
		String tmpUrl = urls[0];
		try 
		{						
			String cachePath = ReaderUtils.getCachePath(tmpUrl);
			File coverFile = new File(cachePath);
			HttpURLConnection connection = (HttpURLConnection) (new URL(tmpUrl)).openConnection();
			// A five-second connect timeout stops a slow image host from holding the task.
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			int responseCode = connection.getResponseCode();
			// A reply other than 200 writes no file, so the row keeps its placeholder.
			if (responseCode == HttpURLConnection.HTTP_OK) 
			{
				InputStream is = connection.getInputStream();
				FileOutputStream fileOutputStream = new FileOutputStream(coverFile);
				byte[] buffer = new byte[4096];
				int nRead;  
				while ((nRead = is.read(buffer)) != -1) 
				{    
	                fileOutputStream.write(buffer, 0, nRead);    
	           }    
				
	           is.close();
	           fileOutputStream.close();
			}			
		} 
		catch (IOException e) 
		{			
			e.printStackTrace();
		}
		
		// The URL is returned whether or not the download worked.
		return tmpUrl;
	}

	protected final Object doInBackground(Object... params) {		
		return downloadCover((String[])params);
	}

	protected final void onPostExecute(Object result) 
	{
		// The url stays in history, so a cover that failed is not requested again on this page
		isCancelled();
		controller.adapter.notifyDataSetChanged();
	}
	
	final BookStoreViewController controller;
}
