/*
 * Receives the page text that JavaScript returns for the page centre and turns it into a bookmark
 * on the owning ReaderWebView.
 */
package com.velrizo.epubreadera.classes;

import android.webkit.ValueCallback;

// 接收书签文字并添加书签
final class TextValueCallback implements ValueCallback
{
	final ReaderWebView webView;

	TextValueCallback(ReaderWebView webView)
	{
		this.webView = webView;
	}
	
	@Override
	public final void onReceiveValue(Object value)
	{
		String pageText = (String) value;
		// Values returned from JavaScript arrive with surrounding quotes. Every double quote is
		// removed, including any inside the text.
		pageText = pageText.replace("\"", "");
		webView.addBookmark(pageText);
	}
}
