/*
 * Holds one catalog feed page: its title, its base, current, search and next-page URLs, and the
 * entries read from it. It is Serializable, so a page can be stored or passed as a whole.
 * addCatalogItem appends to catalogItemList, so that list has to be set first through
 * setCatalogItem or the public field.
 */
package com.velrizo.epubreadera.onlinecatalog;

import java.io.Serializable;
import java.util.Vector;

public class CatalogInfo implements Serializable {
  private static final long serialVersionUID = -7060210544600464481L;
  
  public String catalogTitle;
  
  public String baseUrl;
  
  public String currentUrl;
  
  public String searchUrl;
  
  public String nextPageUrl;
  
  public Vector<CatalogItem> catalogItemList;

  public String getCatalogTitle() {
    return catalogTitle;
  }

  public void setCatalogTitle(String catalogTitle) {
    this.catalogTitle = catalogTitle;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public String getCurrentUrl() {
    return currentUrl;
  }

  public void setCurrentUrl(String currentUrl) {
    this.currentUrl = currentUrl;
  }

  public String getSearchUrl() {
    return searchUrl;
  }

  public void setSearchUrl(String searchUrl) {
    this.searchUrl = searchUrl;
  }

  public String getNextPageUrl() {
    return nextPageUrl;
  }

  public void setNextpageUrl(String nextPageUrl) {
    this.nextPageUrl = nextPageUrl;
  }

  public Vector<CatalogItem> getCatalogItemList() {
    return catalogItemList;
  }

  public void setCatalogItem(Vector<CatalogItem> catalogItemList) {
    this.catalogItemList = catalogItemList;
  }
  
  /**
   * Appends to the existing vector and never creates one, so while catalogItemList is still null
   * this call throws a NullPointerException.
   */
  public void addCatalogItem(CatalogItem catalogItem) {
    catalogItemList.add(catalogItem);
  }
}
