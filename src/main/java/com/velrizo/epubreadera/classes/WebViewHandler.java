/*
 * Runs ReaderWebView results on its thread, dispatching by message code. Code 0 refreshes the
 * bookmark tip, 1 decodes a link hit and passes it to the page listener, 2 opens the dictionary
 * for a word, and 4 opens the note editor. Any other code is ignored.
 */
package com.velrizo.epubreadera.classes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velrizo.epubreadera.reader.DictionaryActivity;
import com.velrizo.epubreadera.reader.ReaderActivity;

final class WebViewHandler extends Handler
{
	final ReaderWebView webView;
	
	WebViewHandler(ReaderWebView webView)
	{
		this.webView = webView;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		Bundle b = null;
		switch (msg.what)
		{
		// The activity must be a ReaderActivity, or the cast throws.
		case 0 :	// 更新书签标志的显示状态	
			((ReaderActivity) webView.activity).updateBookmarkTip();	
			break;
			
		case 1 :	// 处理点击到的链接等元素
			b = msg.getData();
			String linkString = b.getString("linkString");
			
			int eventType = 0, hitX = -1, hitY = -1;
			String hitUrl = "";
			// Only a four-part string is decoded. Otherwise the listener gets event 0, an empty
			// URL and -1 coordinates, and unknown types also stay 0.
			String[] tokens = linkString.split(";;;;;");
			if ( tokens.length == 4 )
			{
				String hitType = tokens[0];
				hitUrl = tokens[1];
				// The coordinates must be integers, or parseInt throws.
				hitX = Integer.parseInt(tokens[2]);
				hitY = Integer.parseInt(tokens[3]);
				if ( hitType.equals("bookmark") )
				{
					eventType = Consts.URL_TYPE_BOOKMARK;
				}
				else
				if ( hitType.equals("a") )
				{
					eventType = Consts.URL_TYPE_ANCHOR;
				}
				else
				if ( hitType.equals("img") )
				{
					eventType = Consts.URL_TYPE_IMAGE;
				}
				else
				if ( hitType.equals("audio") )
				{
					Log.i("HitTest", "hit audio!!!!");
					eventType = Consts.URL_TYPE_AUDIO;
				}
				else
				if ( hitType.equals("video") )
				{
					eventType = Consts.URL_TYPE_VIDEO;
				}
			}
		
			// linkListener must have been set through setLinkListener before any tap arrives.
			webView.linkListener.onEvent(eventType, hitUrl, hitX, hitY);
			
			break;
			
		case 2 :	// 查词
			b = msg.getData();
			String srcWord = b.getString("srcWord");
			Intent intent = new Intent();
			// The dictionary screen reads the word from the "srcWord" extra.
			intent.putExtra("srcWord", srcWord);
			intent.setClass(webView.activity, DictionaryActivity.class);
			webView.activity.startActivity(intent);
			break;
			
		case 4 :
			b = msg.getData();
			String contextText = b.getString("contextText");
			// The note dialog receives -1 and the surrounding text, with the web view passed twice
			// in its two callback roles.
			new NoteEditDialog(webView.activity, webView, webView, -1, contextText).show();	// 显示编辑书签note的对话框											
			break;
		}
	}
}
