/*
 * Drives the book info WebView. The loading spinner is hidden when a page finishes. A tap on a
 * catalog link opens a new store catalog page instead of navigating inside the WebView.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrizo.epubreadera.BookStoreViewController;
import com.velrizo.epubreadera.BookStoreViewGroup;
import com.velrizo.epubreadera.classes.ReaderUtils;

final class CatalogWebViewClient extends WebViewClient {
    final BookInfoActivity activity;

    CatalogWebViewClient(BookInfoActivity bookInfoActivity) {
        activity = bookInfoActivity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        activity.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The tapped URL is compared exactly with each link URL of the entry, and the first match
        // wins.
        int size = activity.catalogItem.links.size();
        int i = 0;
        while (true) {
            if (i > size - 1) {
                break;
            }
            CatalogLink catalogLink = (CatalogLink) activity.catalogItem.links.get(i);
            if (catalogLink.url.equals(url)) {
                Intent intent = new Intent(activity, BookStoreViewController.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("catalogTitle", catalogLink.title);
                intent.putExtra("baseUrl", url);
                intent.putExtra("currentUrl", url);
                // The tag is built from the URL's MD5 hex, so a given link always yields the same
                // tag, and that one tag names both the started local activity and the added page.
                String pageTag = "BookStoreViewController" + ReaderUtils.md5Hex(url);
                ((BookStoreViewGroup) BookStoreViewGroup.instance).addPage(BookStoreViewGroup.instance.getLocalActivityManager()
                                .startActivity(pageTag, intent).getDecorView(), pageTag);
                break;
            }
            i++;
        }
        // Returning true for every URL keeps the WebView from loading anything itself; a URL that
        // matches no link does nothing.
        return true;
    }
}
