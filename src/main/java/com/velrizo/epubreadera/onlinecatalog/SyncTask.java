/*
 * Runs a two-step sync with the catalog server on a background thread. First it fetches
 * check-update text from the catalog root plus "/checkupdate/" and the encoded user agent; any
 * non-empty text is handed to MainViewController.setUpdateInfo through publishProgress. Then it
 * probes the sync URL with a GET, and on 200 POSTs the exported bookmarks JSON and saves the
 * bookmarks the server returns. The state field, set only by the second step, decides whether
 * onPostExecute reports completion, resets the sync state or passes an AuthInfo to onSyncError.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.net.Uri;
import android.os.AsyncTask;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.reader.PageEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONObject;

public final class SyncTask extends AsyncTask{
	private CatalogEntry entry;
	/**
	 * Holds the check-update text read by onProgressUpdate. The POST reply goes into a local
	 * variable of the same name, so this field is left unchanged.
	 */
	private String syncResult;
    private final int stateSuccess = 1;
    private final int stateError = 0;
    private final int stateAuthRequired = 2;
    private int state = stateError;
    private AuthInfo authInfo;

    public SyncTask()
    {
    	syncResult = "";
    }
    
	private String sync(CatalogEntry... params) {
		entry = params[0];
		String userAgent = ReaderUtils.buildUserAgent();
		String catalogRootUrl = ReaderUtils.getPrefString("epubReaderCommonBookStoreUrl", "https://bookstore.example/opds");
		// Percent-encoding lets the user agent string sit in the URL as a single path segment.
		userAgent = Uri.encode(userAgent).replace("+","%20");
		String checkupdateUrl = catalogRootUrl +  "/checkupdate/" + userAgent;
		String syncUrl = catalogRootUrl + "/sync_reading_info";
		
		// Failures in the check-update step are only logged; they do not change state, and the
		// sync step still runs.
		try {
	        HttpURLConnection c = ReaderUtils.openConnection(checkupdateUrl, "GET");
	        InputStreamReader inputStreamReader = new InputStreamReader(c.getInputStream());
	        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	        String line = "";
	        String checkUpdateResult = "";
	        while ((line = bufferedReader.readLine()) != null) {
	        	checkUpdateResult += line;
	        }
	        bufferedReader.close();
	        inputStreamReader.close();
			c.disconnect();
			
			// An empty reply publishes nothing, so setUpdateInfo is not called.
			if(checkUpdateResult.equals(""))
				;
			else
			{
				syncResult = checkUpdateResult;
				publishProgress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
            // This GET is used only for its status code; its body is not read.
            HttpURLConnection c = ReaderUtils.openConnection(syncUrl, "GET");
            switch (c.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
            	c.disconnect();
            	// The probing connection was just disconnected, so a new one is opened for the
            	// POST.
            	c = ReaderUtils.openConnection(syncUrl, "POST");
            	String syncResult = "";
            	OutputStreamWriter writer = new OutputStreamWriter(c.getOutputStream());
            	writer.write(BookDatabase.getInstance().exportBookmarksJson());
                writer.flush();
                writer.close();
            	BufferedReader rd = new BufferedReader(new InputStreamReader ((c.getInputStream()))); 
            	String line;
            	while ((line = rd.readLine()) != null) {
            		syncResult += line;
            	}
            	rd.close();
    			c.disconnect();
    			// saveBookmarks handles its own exceptions, so a reply it cannot parse still ends
    			// in stateSuccess.
    			saveBookmarks(syncResult);
                state = stateSuccess;
                break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				try
				{
					authInfo = new AuthInfo();
					// Decoded the same way as in FileDownloadTask: the header characters are taken
					// back to ISO-8859-1 bytes and read as UTF-8. A missing or malformed header
					// leaves authReason as "Error!".
					authInfo.authReason = new String(c.getHeaderField("Velrizo-Authentication-Reason").getBytes("ISO-8859-1"), "utf8");
					authInfo.authTitle= new String(c.getHeaderField("Velrizo-Authentication-Title").getBytes("ISO-8859-1"), "utf8");
					authInfo.authType= Integer.parseInt(c.getHeaderField("Velrizo-Authentication-Type"));
				} catch (Exception e) {
					authInfo.authReason = "Error!";
					e.printStackTrace();
				}
				c.disconnect();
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
		return syncUrl;
	}
    /**
     * Expects a JSON object whose values are bookmark objects, each turned into a PageEntry and
     * saved through BookDatabase.
     */
    private static void saveBookmarks(String bookmarkJson)
    {
    	// The trivial replies null, "", "[]" and "{}" are skipped without parsing.
    	if(bookmarkJson == null || bookmarkJson.equals("") || bookmarkJson.equals("[]") || bookmarkJson.equals("{}"))
    		return;
    	JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(bookmarkJson);
			@SuppressWarnings("unchecked")
			Iterator<String> keys = jsonObject.keys();
			while(keys.hasNext()){
				// A value that is not an object, or a missing field, throws and ends the loop.
				// Bookmarks saved before that point stay saved.
				JSONObject object = jsonObject.getJSONObject(keys.next().toString());
				PageEntry pageEntry = new PageEntry();
				pageEntry.bookmarkType = object.getInt("bookmarktype");
				pageEntry.bookId = object.getString("bookid");
				pageEntry.chapterIndex = object.getInt("chapterindex");
				pageEntry.chapterPageIndex = object.getInt("chapterpageindex");
				pageEntry.totalPercent = (float)object.getDouble("totalpercent");
				pageEntry.chapterPercent = (float)object.getDouble("chapterpercent");
				pageEntry.chapterTitle = object.getString("chaptertitle");
				pageEntry.bookmarkText = object.getString("bookmarktext");
				pageEntry.noteText = object.getString("notetext");
				pageEntry.addTime = object.getInt("addtime");
				pageEntry.status = object.getInt("status");
				pageEntry.updateTime = object.getInt("updatetime");
				BookDatabase.getInstance().saveBookmark(pageEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	@Override
	protected Object doInBackground(Object... params) {
		return sync((CatalogEntry)params[0]);
	}
    protected void onPostExecute(Object result) {

		// A cancelled task removes its entry through removeDownloadingBook instead of reporting a
		// sync outcome.
		if (isCancelled()) {
        	MainViewController.getInstance().removeDownloadingBook(entry);
            return;
        }
        switch (state) {
        case stateSuccess:
        	MainViewController.getInstance().onSyncComplete();
                break;
        case stateError:
        	MainViewController.getInstance().resetSyncState();
                break;
        case stateAuthRequired:
                MainViewController.getInstance().onSyncError(entry, authInfo);
                break;
        }
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
		// Runs on the UI thread after the publishProgress call in sync, reading the field that
		// sync has just set.
		MainViewController.getInstance().setUpdateInfo(syncResult);
    }

}
