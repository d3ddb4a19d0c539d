/*
 * Fetches a translation over HTTP on an AsyncTask: doInBackground passes its first parameter as a
 * URL to fetchUrl, which reads the whole response, turns its JSON into display text through
 * parseResult and returns the URL. onPostExecute then hands that URL, resultCode and the text to
 * the listener. setListener must be called before the task completes, since onPostExecute uses
 * listener without a null check. resultCode and translation live in fields, so one instance
 * carries one request's result.
 */
package com.velrizo.epubreadera.reader;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velrizo.epubreadera.classes.ReaderUtils;

/*
 * A background thread to do network translate operation for small text request.
 */
public final class TranslateTask extends AsyncTask
{
	private String requestUrl;
	private String translation;
	// 返回结果标记，0，失败，1，成功
    private final int codeSuccess = 1;
    private final int codeFailure = 0;
    /**
     * Only parseResult sets success, so a network error or an empty response reports 0 with a null
     * translation.
     */
    private int resultCode = codeFailure;
    
    TranslateCallback listener;
    
    public TranslateTask()
    {
    	
    }

	private String parseResult(String response) {
		String result = "";
        // An empty body or a bare [] or {} yields an empty string and leaves resultCode at
        // failure.
        if (response != null && !response.equals("") && !response.equals("[]") && !response.equals("{}")) {
        	try {
            	// Wrapping the body in brackets lets a single JSON object parse as a one-element
            	// array.
            	String jsonString = "[" + response + "]";
            	JSONArray json = new JSONArray(jsonString);
                for (int i = 0; i < json.length(); i++) {
                	JSONObject object = json.getJSONObject(i);
                	if (object != null) {
                		// 返回错误码
                		String errorCode = object.getString("errorCode");
                		// Error codes 20, 30, 40 and 50 map to fixed messages; any other code,
                		// including success, is read as a translation.
                		if (errorCode.equals("20")) {
                			result = "要翻译的文本过长";
                		} else if (errorCode.equals("30")) {
                			result = "无法进行有效的翻译";
                		} else if (errorCode.equals("40")) {
                			result = "不支持的语言类型";
                		} else if (errorCode.equals("50")) {
                			result = "无效的key";
                		} else {
                			// 返回原文
                			result = object.getString("query");
                			// 返回翻译
                			String translateResult = object.getString("translation");
                			// Layout of the text: query, a tab, the translation, then each
                			// phonetic and explains value on its own tab-indented line.
                			result += "\t" + translateResult;
                			if (object.has("basic")) {
                				JSONObject jsonobj = object.getJSONObject("basic");
                				// 返回音标
                				if (jsonobj.has("phonetic")) {
                					String Phonetic = jsonobj.getString("phonetic");
                					result += "\n\t" + Phonetic;
                				}
                				// 返回词义
                				if (jsonobj.has("explains")) {
                					String explains = jsonobj.getString("explains");
                					result += "\n\t" + explains;
                				}
                			}
                			// 返回网络释义
                			if (object.has("web")) {
	                			String webTranslation = object.getString("web");
	                	    	String jsonTrans = "[" + webTranslation + "]";
	                	    	JSONArray jsonTransArray = new JSONArray(jsonTrans);
	                	    	result += "\n网络释义：";
	                	    	int n = 0;
	                	    	JSONArray jsonarray = jsonTransArray.getJSONArray(0);
                	    		// org.json's isNull is true past the last index, so the loop ends
                	    		// after the final entry; keys are numbered from 1, e.g. <1>key.
                	    		while (!jsonarray.isNull(n)) {
                	    			if (jsonarray.getJSONObject(n).has("key")) {
                	    				String key = jsonarray.getJSONObject(n).getString("key");
                	    				result += "\n\t<" + (n + 1) + ">" + key;
                	    			}
                	    			if (jsonarray.getJSONObject(n).has("value")) {
                	    				String value = jsonarray.getJSONObject(n).getString("value");
                	    				result += "\n\t   " + value;
                	    			}
                	    			n++;
                	    		}
                			}
                		}
                    }
                }
                // Reached whenever the JSON parses, so resultCode is success even when one of the
                // error messages was produced.
                resultCode = codeSuccess;
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    	return result;
    }
	
	private String fetchUrl(String... urls) {
		requestUrl = urls[0];
		String response = "";
		try
    	{
    		HttpURLConnection connection = ReaderUtils.openConnection(requestUrl, "GET");
    		InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            BufferedReader bufReader = new BufferedReader(reader);
            String temp = null;
            while((temp = bufReader.readLine()) != null){
            	// Lines are joined without separators.
            	response += temp;
            }
            reader.close();
            connection.disconnect();
            response = response.replace("\n\t", "");
        	// translation stays null when the body is empty.
        	if (!response.equals("")) {
        		translation = parseResult(response);
        	}
			}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
		// The request URL is returned even on failure, so the callback always learns which request
		// finished.
		return requestUrl;
	}
	
	//A method that is called from activity and assign listener.	
	public void setListener(TranslateCallback listener) {
		this.listener = listener;
    }

	// Do a background thread
	@Override
	protected Object doInBackground(Object... params) {
		return fetchUrl((String) params[0]);
	}
	
	 // onPostExecute displays the results of the AsyncTask.
	@Override
    protected void onPostExecute(Object result) {
		listener.onResult((String)result, resultCode, translation);
	}
}
