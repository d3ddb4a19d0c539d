/*
 * Serializable record of one catalog link; BookInfoActivity renders its url and title.
 */
package com.velrizo.epubreadera.onlinecatalog;

public final class CatalogLink implements java.io.Serializable {
    public String linkType;
    public String linkRel;
    public String url;
    public String title;
}
