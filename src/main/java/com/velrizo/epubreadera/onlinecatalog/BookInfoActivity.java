/*
 * Shows one online catalog entry. onCreate reads the serialized CatalogEntry from the intent,
 * wires the back, open and download buttons, and fills a WebView from an HTML asset template with
 * the entry's title, author, cover, description and links. refreshButtons works out the book's
 * state from MainViewController's downloading and importing maps and from the book database, then
 * sets which of the download button, open button and progress view is visible.
 * onCatalogItemUpdated and onCatalogItemChanged act only when the event's download URL matches
 * this page's.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.velrizo.epubreadera.BookStoreViewGroup;
import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.widgets.ProgressView;

import java.io.InputStream;
import java.util.regex.Matcher;

public class BookInfoActivity extends Activity {
    /**
     * Set only at the end of an onCreate that found a catalog item, so it stays null, or keeps an
     * earlier page, when the intent carried none.
     */
    public static BookInfoActivity instance;
    ProgressBar progressBar;
    private ProgressView progressView;
    /**
     * Recomputed by every refreshButtons call; starts as not downloaded.
     */
    private int state = Consts.BOOK_STATUS_UNDOWNLOADED;
    private ZoomButton downloadButton = null;
    private ZoomButton openButton = null;
    CatalogEntry catalogItem = null;
    WebView webView = null;
    View.OnClickListener backClickListener = new BackClickListener(this);
    View.OnClickListener downloadClickListener = new DownloadClickListener(this);
    View.OnClickListener openClickListener = new OpenBookClickListener(this);

    public static BookInfoActivity getInstance() {
        return instance;
    }

    /**
     * A missing value is written as empty text instead of throwing.
     */
    private static String encodeText(String value) {
        // Escapes HTML special characters, so "Tom & Jerry" becomes "Tom &amp; Jerry".
        return TextUtils.htmlEncode(value == null ? "" : value);
    }

    /**
     * Builds the page HTML and loads it into webView, which must already be assigned. The template
     * is read in 1024-byte chunks until read returns 0 or -1.
     */
    private void loadTemplate() {
        String html = "";
        try {
            InputStream templateStream = getResources().getAssets().open("book-info-template.html");
            byte[] buffer = new byte[1024];
            while (true) {
                int read = templateStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                html = html + new String(buffer, 0, read);
            }
            String linksHtml = "";
            // The markup depends on the link count. None gives an empty string and one gets class
            // singlelink. Two get firstlink and lastlink, and three or more add plain link divs
            // between those two, so four links give firstlink, link, link, lastlink.
            int size = this.catalogItem.links.size();
            if (size > 0) {
                if (size == 1) {
                    CatalogLink catalogLink = (CatalogLink) this.catalogItem.links.get(0);
                    // Only the one-link form leaves the arrow span empty; the other forms put a
                    // non-breaking space in it.
                    linksHtml = String.format("<div class='singlelink link'><a href='%s'><span class='linktext'>%s</span><span class='linkarrow'></span></a></div>", encodeText(catalogLink.url), encodeText(catalogLink.title));
                } else if (size == 2) {
                    CatalogLink firstLink = (CatalogLink) this.catalogItem.links.get(0);
                    String firstLinkHtml = String.format("<div class='firstlink link'><a href='%s'><span class='linktext'>%s</span><span class='linkarrow'>&nbsp;</span></a></div>", encodeText(firstLink.url), encodeText(firstLink.title));
                    CatalogLink lastLink = (CatalogLink) this.catalogItem.links.get(1);
                    linksHtml = String.format("%s%s", firstLinkHtml, String.format("<div class='lastlink link'><a href='%s'><span class='linktext'>%s</span><span class='linkarrow'>&nbsp;</span></a></div>", encodeText(lastLink.url), encodeText(lastLink.title)));
                } else {
                    CatalogLink firstLink = (CatalogLink) this.catalogItem.links.get(0);
                    String leadingLinksHtml = String.format("<div class='firstlink link'><a href='%s'><span class='linktext'>%s</span><span class='linkarrow'>&nbsp;</span></a></div>", encodeText(firstLink.url), encodeText(firstLink.title));
                    // Covers indices 1 to size-2, the links between the first and the last.
                    for (int i = 1; i < size - 1; i++) {
                        CatalogLink link = (CatalogLink) this.catalogItem.links.get(i);
                        leadingLinksHtml = leadingLinksHtml + String.format("<div class='link'><a href='%s'><span class='linktext'>%s</span><span class='linkarrow'>&nbsp;</span></a></div>", encodeText(link.url), encodeText(link.title));
                    }
                    CatalogLink lastLink = (CatalogLink) this.catalogItem.links.get(size - 1);
                    linksHtml = leadingLinksHtml + String.format("<div class='lastlink link'><a href='%s'><span class='linktext'>%s</span><span class='linkarrow'>&nbsp;</span></a></div>", encodeText(lastLink.url), encodeText(lastLink.title));
                }
            }
            // replaceFirst fills only the first occurrence of each placeholder, and
            // quoteReplacement keeps any $ or \ in a value literal instead of reading it as a
            // group reference.
            String withTitle = html.replaceFirst("%title", Matcher.quoteReplacement(encodeText(this.catalogItem.title)));
            String withAuthor = withTitle.replaceFirst("%author", Matcher.quoteReplacement(encodeText(this.catalogItem.author)));
            String withCover = withAuthor.replaceFirst("%cover", Matcher.quoteReplacement(encodeText(this.catalogItem.coverUrl)));
            // The description is parsed and written back out as HTML rather than escaped, so its
            // markup survives. toHtml writes link targets and image sources as they are, so those
            // are escaped first.
            Spannable description = new SpannableString(Html.fromHtml(this.catalogItem.description == null ? "" : this.catalogItem.description));
            // Each URL span is replaced by one carrying the escaped URL with the same range and
            // flags; the old span is removed after the new one is set.
            for (URLSpan span : description.getSpans(0, description.length(), URLSpan.class)) {
                description.setSpan(new URLSpan(encodeText(span.getURL())), description.getSpanStart(span), description.getSpanEnd(span), description.getSpanFlags(span));
                description.removeSpan(span);
            }
            for (ImageSpan span : description.getSpans(0, description.length(), ImageSpan.class)) {
                description.setSpan(new ImageSpan(span.getDrawable(), encodeText(span.getSource())), description.getSpanStart(span), description.getSpanEnd(span), description.getSpanFlags(span));
                description.removeSpan(span);
            }
            // toHtml escapes the plain text again, so only the markup kept by fromHtml reaches the
            // page as markup.
            String withDescription = withCover.replaceFirst("%description", Matcher.quoteReplacement(Html.toHtml(description)));
            html = withDescription.replaceFirst("%links", Matcher.quoteReplacement(linksHtml));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.webView.clearHistory();
        this.webView.clearCache(true);
        this.webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
    }

    /**
     * Applies a progress event only when its download URL equals this page's (TextUtils.equals
     * treats two nulls as equal); the buttons are recomputed and the event's progress is shown.
     */
    public final void onCatalogItemUpdated(CatalogEntry catalogEntry) {
        if (TextUtils.equals(this.catalogItem.downloadUrl, catalogEntry.downloadUrl)) {
            refreshButtons();
            this.progressView.setProgress(catalogEntry.progress);
        }
    }

    /**
     * The state is chosen in priority order. A missing or empty id from the download URL means no
     * book. Otherwise the checks run through an active download, then an active import (both only
     * when MainViewController has an instance), then presence in the database, else not
     * downloaded. Requires the buttons and progress view assigned in onCreate.
     */
    public final void refreshButtons() {
        BookDatabase bookDatabaseHelper = BookDatabase.getInstance();
        String bookId = ReaderUtils.extractIdParam(this.catalogItem.downloadUrl);
        if (bookId != null && !bookId.equals("")) {
            if (MainViewController.getInstance() != null && MainViewController.getDownloadingBooks().containsKey(this.catalogItem.downloadUrl)) {
                this.state = Consts.BOOK_STATUS_DOWNLOADING;
            } else if (MainViewController.getInstance() != null && MainViewController.getImportingBooks().containsKey(this.catalogItem.downloadUrl)) {
                this.state = Consts.BOOK_STATUS_IMPORTING;
            } else if (bookDatabaseHelper.bookExists(bookId)) {
                this.state = Consts.BOOK_STATUS_DOWNLOADED;
            } else {
                this.state = Consts.BOOK_STATUS_UNDOWNLOADED;
            }
        } else {
            this.state = Consts.BOOK_STATUS_NOBOOK;
        }
        switch (this.state) {
            case Consts.BOOK_STATUS_NOBOOK:
                this.downloadButton.setVisibility(View.GONE);
                this.openButton.setVisibility(View.GONE);
                this.progressView.setVisibility(View.GONE);
                return;
            case Consts.BOOK_STATUS_UNDOWNLOADED:
                // A missing URL hides the download button but keeps its space, since it is
                // INVISIBLE rather than GONE.
                if (this.catalogItem.downloadUrl == null || this.catalogItem.downloadUrl == "") {
                    this.downloadButton.setVisibility(View.INVISIBLE);
                } else {
                    this.downloadButton.setVisibility(View.VISIBLE);
                }
                this.openButton.setVisibility(View.GONE);
                this.progressView.setVisibility(View.GONE);
                return;
            case Consts.BOOK_STATUS_DOWNLOADING:
                // Progress is read from the shared map's entry, not from this page's catalogItem.
                CatalogEntry downloadingEntry = (CatalogEntry) MainViewController.getDownloadingBooks().get(this.catalogItem.downloadUrl);
                this.progressView.setProgress(downloadingEntry.progress);
                this.downloadButton.setVisibility(View.GONE);
                this.openButton.setVisibility(View.GONE);
                this.progressView.setVisibility(View.VISIBLE);
                return;
            case Consts.BOOK_STATUS_IMPORTING:
                CatalogEntry importingEntry = (CatalogEntry) MainViewController.getImportingBooks().get(this.catalogItem.downloadUrl);
                this.progressView.setProgress(importingEntry.progress);
                this.downloadButton.setVisibility(View.GONE);
                this.openButton.setVisibility(View.GONE);
                this.progressView.setVisibility(View.VISIBLE);
                return;
            case Consts.BOOK_STATUS_DOWNLOADED:
                this.downloadButton.setVisibility(View.GONE);
                this.openButton.setVisibility(View.VISIBLE);
                this.progressView.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Uses the same URL match as onCatalogItemUpdated, but only recomputes the buttons and leaves
     * progress as refreshButtons set it.
     */
    public final void onCatalogItemChanged(CatalogEntry catalogEntry) {
        if (TextUtils.equals(this.catalogItem.downloadUrl, catalogEntry.downloadUrl)) {
            refreshButtons();
        }
    }

    /**
     * Back is passed to the shared BookStoreViewGroup; super is not called, so this activity is
     * not finished here.
     */
    @Override
    public void onBackPressed() {
        ((BookStoreViewGroup) BookStoreViewGroup.instance).goBack();
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Replaces the process-wide uncaught exception handler with a CrashReporter for this
        // activity each time a page is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        setContentView(R.layout.main_bookstore_bookinfo);
        // getExtras must be non-null here; the entry arrives as a Serializable under this key.
        this.catalogItem = (CatalogEntry) getIntent().getExtras().getSerializable("com.velrizo.epubreadera.onlinecatalog.CatalogItem");
        // Without an entry the layout stays empty: no listeners, no page load, and instance is not
        // updated.
        if (this.catalogItem != null) {
            ((TextView) findViewById(R.id.Title)).setText(this.catalogItem.title);
            this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
            this.progressView = (ProgressView) findViewById(R.id.progressView);
            ((ZoomButton) findViewById(R.id.btnLeft)).setOnClickListener(this.backClickListener);
            this.openButton = (ZoomButton) findViewById(R.id.btnOpen);
            this.openButton.setOnClickListener(this.openClickListener);
            this.downloadButton = (ZoomButton) findViewById(R.id.btnDownload);
            this.downloadButton.setOnClickListener(this.downloadClickListener);
            // Must stay after the buttons and progressView are assigned, because it sets their
            // visibility.
            refreshButtons();
            this.webView = (WebView) findViewById(R.id.webView);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.setWebViewClient(new CatalogWebViewClient(this));
            this.webView.clearHistory();
            this.webView.clearCache(true);
            // Runs after webView and its client are set, so the template load goes through
            // CatalogWebViewClient.
            loadTemplate();
            this.webView.requestFocusFromTouch();
            this.webView.requestFocus();
            instance = this;
        }
    }
}
