/*
 * Shows one store catalog page in a WebView. onCreate copies the title and URLs from the intent
 * into a PageInfo, sets the title bar and back button, then loads currentUrl. Page events go to
 * StorePageWebViewClient and downloads go to CatalogDownloadListener. The back key is passed to
 * the shared BookStoreViewGroup.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.velrizo.epubreadera.BookStoreViewGroup;
import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.CrashReporter;

public class WebViewActivity extends Activity {
    /**
     * Only catalogTitle, baseUrl and currentUrl are filled in here.
     */
    public PageInfo pageInfo;
    ProgressBar progressBar;
    View.OnClickListener backClickListener = new BookStoreClickListener(this);

    @Override
    public void onBackPressed() {
        ((BookStoreViewGroup) BookStoreViewGroup.instance).goBack();
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // As in BookInfoActivity, this replaces the process-wide crash handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        this.pageInfo = new PageInfo();
        Bundle extras = getIntent().getExtras();
        this.pageInfo.catalogTitle = extras.getString("catalogTitle");
        this.pageInfo.baseUrl = extras.getString("baseUrl");
        this.pageInfo.currentUrl = extras.getString("currentUrl");
        // Inflated with the parent activity's context, as this activity is started inside the
        // BookStoreViewGroup's local activity manager.
        View contentView = LayoutInflater.from(getParent()).inflate(R.layout.main_bookstore_webview, null);
        setContentView(contentView);
        ((TextView) findViewById(R.id.Title)).setText(this.pageInfo.catalogTitle);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ((ZoomButton) findViewById(R.id.btnLeft)).setOnClickListener(this.backClickListener);
        WebView webView = (WebView) findViewById(R.id.webView);
        // JavaScript is enabled for the remote store pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new StorePageWebViewClient(this, webView));
        webView.setDownloadListener(new CatalogDownloadListener(this));
        webView.loadUrl(this.pageInfo.currentUrl);
        webView.requestFocusFromTouch();
        webView.requestFocus();
    }
}
