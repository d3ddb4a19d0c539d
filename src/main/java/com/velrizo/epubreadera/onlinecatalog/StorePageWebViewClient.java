/*
 * WebView client for the store pages. It shows the activity's progress bar while a page loads and
 * hides it when loading ends, logs load errors, and routes every link through
 * shouldOverrideUrlLoading so that the auth key is added for store hosts.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrizo.epubreadera.classes.ReaderUtils;

final class StorePageWebViewClient extends WebViewClient {

	public final void onPageFinished(WebView view, String url) {
		// INVISIBLE rather than GONE, so the bar keeps its space in the layout.
		activity.progressBar.setVisibility(View.INVISIBLE);
	}

	public final void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		Log.i("bookreader", (new StringBuilder("webview error code:")).append(errorCode)
				.append(" \ndescription:").append(description).append("\nfailingUrl:")
				.append(failingUrl).toString());
		// The base call keeps the WebView's default error handling.
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * Every navigation is loaded here, and returning true stops the WebView's own handling. The
	 * auth key is added only when the target shares a host with the current page or the catalog
	 * root, so other sites do not receive it.
	 */
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		String catalogRootUrl = ReaderUtils.getPrefString("epubReaderCommonBookStoreUrl", "https://bookstore.example/opds");
		String targetUrl = url;
		// view.getUrl() is the page being left; a match on either host is enough.
		if (isSameHost(url, view.getUrl()) || isSameHost(url, catalogRootUrl)) {
			targetUrl = ReaderUtils.appendAuthKey(url);
		}
		activity.progressBar.setVisibility(View.VISIBLE);
		view.loadUrl(targetUrl);
		// Both the touched view and the stored webView request focus.
		view.requestFocusFromTouch();
		webView.requestFocus();
		return true;
	}

	/**
	 * Compares hosts ignoring case, scheme and port. Null or hostless URLs never match.
	 */
	private static boolean isSameHost(String url, String other) {
		if (url == null || other == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String otherHost = Uri.parse(other).getHost();
		return host != null && otherHost != null && host.equalsIgnoreCase(otherHost);
	}

	final WebViewActivity activity;
	private final WebView webView;

	StorePageWebViewClient(WebViewActivity webviewactivity,
			WebView webview) {
		activity = webviewactivity;
		webView = webview;
	}
}
