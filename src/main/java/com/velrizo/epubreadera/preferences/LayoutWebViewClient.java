package com.velrizo.epubreadera.preferences;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Calls back into the layout screen when the preview page finishes loading, so the preview gets
 * refreshed.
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
    LayoutSettingsActivity.refreshPreview(activity);
  }
}
