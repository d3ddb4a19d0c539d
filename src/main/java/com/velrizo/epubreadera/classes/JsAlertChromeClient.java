/*
 * Replaces the WebView's JavaScript alert with a native dialog on the host's activity; the media
 * player callbacks are accepted but do nothing.
 */
package com.velrizo.epubreadera.classes;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class JsAlertChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	final ReaderWebView host;

    public JsAlertChromeClient(ReaderWebView readerWebView) {
    	host = readerWebView;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(host.activity).setTitle("alert").setMessage(message).setPositiveButton("ok", new JsConfirmListener(this, result));
        // The dialog cannot be cancelled, so OK, which confirms the JsResult, is the only way out;
        // the page's alert call stays blocked until then.
        localBuilder.setCancelable(false);
        localBuilder.create();
        localBuilder.show();
        // Returning true tells the WebView this client handles the alert and will confirm the
        // result itself.
        return true;
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
    }

	@Override
	public final void onCompletion(MediaPlayer mp) {
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion.
		return false;
	}
}
