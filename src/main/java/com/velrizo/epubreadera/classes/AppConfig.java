/*
 * Constant lookup tables kept as parallel public string arrays; nothing here reads them, so
 * callers index them directly.
 */
package com.velrizo.epubreadera.classes;

public final class AppConfig {
    /**
     * Each entry is a host and a contact joined by one pipe, so splitting on "|" gives two parts.
     */
    public static final String[] supportContacts = {"books-alpha.example|support@books-alpha.example",
            "www.books-beta.example|help@books-beta.example", "books-gamma.example|supports", "books-delta.example|help", "books-epsilon.example|partner"};
    public static final String[] siteNames = {"YOUR_SITE_NAME_1", "YOUR_SITE_NAME_2", "YOUR_SITE_NAME_3", "YOUR_SITE_NAME_4", "YOUR_SITE_NAME_5", "YOUR_SITE_NAME_6"};
    public static final String[] appIds = {"YOUR_APP_ID_1", "YOUR_APP_ID_2", "YOUR_APP_ID_3", "YOUR_APP_ID_4", "YOUR_APP_ID_5",
            "YOUR_APP_ID_6"};
    public static final String[] dictProviders = {"ONLINE_DICT_YOUDAO"};
    /**
     * The template has three %s slots, filled in order for the keyfrom, key and q query
     * parameters.
     */
    public static final String[] youdaoUrlTemplate = {
            "http://fanyi.youdao.com/openapi.do?keyfrom=%s&key=%s&type=data&doctype=json&version=1.1&q=%s"};
    public static final String[] opdsUrls = {"https://www.books-alpha.example/opds", "https://www.books-gamma.example/opds"};
}
