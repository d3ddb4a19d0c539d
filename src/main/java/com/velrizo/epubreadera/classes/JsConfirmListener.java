/*
 * Dialog button listener that confirms the stored JavaScript result on click, which lets the
 * blocked alert call in the page return.
 */
package com.velrizo.epubreadera.classes;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmListener implements DialogInterface.OnClickListener {
    private final JsResult result;
    final JsAlertChromeClient chromeClient;

    JsConfirmListener(JsAlertChromeClient client, JsResult localJsResult) {
    	chromeClient = client;
        result = localJsResult;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        result.confirm();
    }
}
