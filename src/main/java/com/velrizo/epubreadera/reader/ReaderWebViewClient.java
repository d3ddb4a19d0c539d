/*
 * Shows the WebView and hides the loading bar once a page finishes loading, and logs load errors
 * before the default handling.
 */
package com.velrizo.epubreadera.reader;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 设置渲染webview的组件的行为
 *
 */
final class ReaderWebViewClient extends WebViewClient {
	final ReaderActivity activity;
	
	ReaderWebViewClient(ReaderActivity a) { activity = a; }
	
    /**
     * 在webview的组件加载完成时进行此操作
     */
	@Override
    public final void onPageFinished(WebView view, String url) {
		activity.loadingProgressBar.setVisibility(View.GONE);
		activity.webView.setVisibility(View.VISIBLE);
		Log.i("debug", "内容渲染完成："+System.currentTimeMillis());
    }
    
    /**
     * 加载出错时记录错误信息
     */
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	Log.i("velrizo", "webview error code:" + errorCode + " \ndescription:" + description + "\nfailingUrl:" + failingUrl);
    	// The superclass is still called so that WebViewClient's default error handling runs.
    	super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
