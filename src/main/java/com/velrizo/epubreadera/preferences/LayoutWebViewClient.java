package com.velrizo.epubreadera.preferences;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Calls back into the layout screen when the preview page finishes loading, so later preview loads
 * are no longer dropped.
 */
final class LayoutWebViewClient extends WebViewClient 
{
  final LayoutSettingsActivity activity;
  
  LayoutWebViewClient(LayoutSettingsActivity layoutsettingsactivity)
  {
    this.activity = layoutsettingsactivity;
  }
  
  @Override
  public final void onPageFinished(WebView webview, String url)
  {
    LayoutSettingsActivity.resetPreviewState(activity);
  }
}
