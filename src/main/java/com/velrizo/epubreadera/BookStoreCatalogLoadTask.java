/*
 * Fetches a catalog URL on a background thread and reports the outcome on the UI thread.
 * loadCatalog writes the open connection, the loading flag and the parsed data into shared
 * controller fields. onPostExecute then either opens a login dialog with the collected AuthInfo,
 * or merges pending page entries into the list and refreshes it.
 */
package com.velrizo.epubreadera;

import android.os.AsyncTask;
import android.view.View;

import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.onlinecatalog.AuthInfo;

import java.net.HttpURLConnection;

final class BookStoreCatalogLoadTask extends AsyncTask
{		
	BookStoreCatalogLoadTask(BookStoreViewController bookStoreViewController)
    {
        this.controller = bookStoreViewController;
    }

	private String loadCatalog(String... urls) 
	{		
		// Set before the request starts; onPostExecute clears it once the result is handled.
		controller.isLoading = true;
		try {			
			controller.connection = ReaderUtils.openConnection(urls[0], "GET");
			switch (controller.connection.getResponseCode()) {

			case HttpURLConnection.HTTP_OK: {
				controller.parseCatalog();
				controller.connection.disconnect();
				return "OK";
			}
			case HttpURLConnection.HTTP_MOVED_PERM:
			case HttpURLConnection.HTTP_MOVED_TEMP: {
				String newUrl = controller.connection.getHeaderField("location");
				controller.loadCatalog(newUrl);
				BookStoreViewController.markLoadFailed(controller);
				break;
			}
			case HttpURLConnection.HTTP_UNAUTHORIZED: {
				if (controller.connection != null) {					
					try {
						authInfo = new AuthInfo();
						// Each header value is turned back into its ISO-8859-1 bytes and decoded
						// as UTF-8. A missing header makes getBytes or parseInt throw, and the
						// catch keeps the AuthInfo with the reason "Error!".
						authInfo.authReason = new String(controller.connection.getHeaderField("Velrizo-Authentication-Reason").getBytes("ISO-8859-1"),"utf8");
						authInfo.authTitle = new String(controller.connection.getHeaderField("Velrizo-Authentication-Title").getBytes("ISO-8859-1"),"utf8");
						authInfo.authType  = Integer.parseInt(controller.connection.getHeaderField("Velrizo-Authentication-Type"));
						
					} catch (Exception e) {
						authInfo.authReason = "Error!";
						e.printStackTrace();						
					}					
				}

				// Returned even when the headers could not be read, so a 401 always leads to the
				// login dialog.
				return "AUTH";

			}									
			default: {
				BookStoreViewController.markLoadFailed(controller);
			}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			BookStoreViewController.markLoadFailed(controller);
			return "OK";
		} finally {
			if (controller.connection != null)
				controller.connection.disconnect();
		}
		return "OK";
	}

	protected final Object doInBackground(Object... params) {		
		// Only the first parameter is used, as the URL.
		return loadCatalog((String)params[0]);
	}	

	protected final void onPostExecute(Object result) {
		String state = (String)result;
		if(state.equals("AUTH")) {
			controller.isLoading = false;
			BookStoreViewController.showLoginDialog(controller, authInfo);					
		}
		else {
			// Appends the entries of the page just loaded and clears the holder, so the same page
			// is not added again by a later run.
			if (controller.pageEntries != null) {
				controller.catalogItems.addAll(controller.pageEntries);
				controller.pageEntries = null;
			}
			// The search button is shown only when the catalog has a search URL.
			if(controller.catalogItems != null && controller.catalog.searchUrl != null && state.equals("OK")) {
				controller.rightButton.setVisibility(View.VISIBLE);
			}
			
			controller.adapter.notifyDataSetChanged();
		}
		controller.isLoading = false;
	}
	
	private AuthInfo authInfo;
	final BookStoreViewController controller;
}
