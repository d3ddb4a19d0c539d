/*
 * Fetches a URL in the background and turns its JSON reply into display text. doInBackground reads
 * the body, handleJsonResult builds result and sets status, and onPostExecute hands the URL,
 * status and result to the delegate on the UI thread.
 */
package com.velrizo.epubreadera.reader;

import android.os.AsyncTask;

import com.velrizo.epubreadera.classes.MiscUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineTranslator extends AsyncTask<String, Integer, String> {
	private String url;
	private String result;
	
	private final int STATUS_SUCCESS = 1;
	private final int STATUS_FAILED = 0;
	
	private int status = STATUS_FAILED;
	OnlineTranslatorDelegate delegate;
	
	public void setDelegate(OnlineTranslatorDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter is used, and it is also the return value so the delegate can
		// tell which request finished.
		url = params[0];
		try {
			HttpURLConnection conn = MiscUtils.getConnection(url, "GET");
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			BufferedReader    buffer=new BufferedReader(in);
			
			String inputLine  = null;
			String body = "";
			while ((inputLine = buffer.readLine()) != null){
				body += inputLine;
			}
			in.close();
			conn.disconnect();
			
			body = body.replace("\n\t", "");
			// An empty body skips parsing, leaving result null and status failed.
			if (!body.equals("")) {
				result = handleJsonResult(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return url;
	}
	
	/**
	 * Runs on the UI thread, and setDelegate must have been called by this point because the
	 * delegate is called without a check.
	 */
	protected void onPostExecute(String url) {
		delegate.didFinishTranslate(url, status, result);
	}
	
	/**
	 * Status becomes success once every object is walked without an exception, even when an
	 * errorCode message is the result; after an exception the partly built text is still returned.
	 */
	private String handleJsonResult(String jsonString) {
		
		String result = "";
		
		if (jsonString != null && !jsonString.equals("") && !jsonString.equals("[]") && !jsonString.equals("{}")) {
			
			// Wrapping turns a single reply object into a one-element array for the loop below.
			jsonString = "[" + jsonString + "]";
			
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				
				for (int p = 0; p < jsonArray.length(); p++) {
					JSONObject jsonObject = jsonArray.getJSONObject(p);
					
					if (jsonObject != null) {
						
						String errorCode = jsonObject.getString("errorCode");
						if (errorCode.equals("20")) {
							result = "要翻译的文本过长";
						} else if (errorCode.equals("30")) {
							result = "无法进行有效的翻译";
						} else if (errorCode.equals("40")) {
							result = "不支持的语言类型";
						} else if (errorCode.equals("50")) {
							result = "无效的key";
						} else {
							//查询正确
							//查询字符
							String query = jsonObject.getString("query");
							result = query;
							
							String translation = jsonObject.getString("translation");
							result += "	" + translation;
							
							//基本词典
							if (jsonObject.has("basic")) {
								JSONObject basic = jsonObject.getJSONObject("basic");
								
								if (basic.has("phonetic")) {
									String phonetic = basic.getString("phonetic");
									result += "\n	" + phonetic;
								}
								
								if (basic.has("explains")) {
									String explains = basic.getString("explains");
									result += "\n	" + explains;
								}
							}
							
							//网络释义
							if (jsonObject.has("web")) {
								String web = jsonObject.getString("web");
								// The web value is itself an array, so wrapping it and taking
								// element 0 yields that array.
								web = "[" + web + "]";
								JSONArray webWrapper = new JSONArray(web);
								result += "\n网络释义：";
								JSONArray webArray = webWrapper.getJSONArray(0);
								// isNull is true past the end, so the loop stops after the last
								// entry or at the first null one; two entries give lines <1> and
								// <2>.
								for (int i = 0; !webArray.isNull(i); i++) {
									if (webArray.getJSONObject(i).has("key")) {
										String key = webArray.getJSONObject(i).getString("key");
										result += "\n	<"+(i+1)+">" + key;
									}
									if (webArray.getJSONObject(i).has("value")) {
										String value = webArray.getJSONObject(i).getString("value");
										result += "\n	   " + value;
									}
								}
							}
						}
						
					}
				}
				status = STATUS_SUCCESS;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
    public interface OnlineTranslatorDelegate{
    	public void didFinishTranslate(String url, int status, String result);
    }
}
