/*
 * Single-method callback that TranslateTask uses to deliver its outcome on completion.
 */
package com.velrizo.epubreadera.reader;

/*
 * A callback interface receiving the request URL, the result code and the translation text.
 */
public interface TranslateCallback
{
	public void onResult(String url, int resultCode, String result);
}
