package com.velrizo.epubreadera.preferences;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells the appearance screen, through its static hook, that the preview page has finished
 * loading.
 */
final class AppearanceWebViewClient extends WebViewClient
{
  final AppearanceSettingsActivity activity;
  
  AppearanceWebViewClient(AppearanceSettingsActivity appearancesettingsactivity)
  {
    this.activity = appearancesettingsactivity;
  }
  
  @Override
  public final void onPageFinished(WebView webview, String url)
  {
    AppearanceSettingsActivity.invalidatePreview(activity);
  }  
}
