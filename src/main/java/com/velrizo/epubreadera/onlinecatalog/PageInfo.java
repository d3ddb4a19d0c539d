package com.velrizo.epubreadera.onlinecatalog;

import java.io.Serializable;

/**
 * This is a serializable holder for a catalog page's title and URLs.
 */
public final class PageInfo implements Serializable {
    public String catalogTitle;
    public String baseUrl;
    public String currentUrl;
    public String nextPageUrl;
    public String searchUrl;
    public String errorMessage;
}
