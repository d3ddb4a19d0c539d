/*
 * Builds catalog data from an Atom/OPDS feed as SAX events arrive, writing straight into the
 * package-private fields of the CatalogParser it was given. startElement opens entries, resolves
 * and sorts link elements, and decides whether text is collected; characters fills the text
 * buffer; endElement copies trimmed text into the current entry and appends the finished entry to
 * the parser's entries. The parser's inFeed flag separates feed-level links (self, search, next)
 * from entry links, and feedUrl from the self link is used to prefix later relative hrefs.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.net.Uri;

import com.velrizo.epubreadera.classes.Consts;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class CatalogHandler extends DefaultHandler {
    CatalogHandler(CatalogParser parser) {
        this.parser = parser;
    }

    public final void characters(char ch[], int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // collectingText is true only inside title, content or name with no other start tag since.
        // Chunks are appended because SAX may deliver one text node over several calls.
        if(parser.collectingText)
        {
            parser.textBuffer = (new StringBuilder(String.valueOf(parser.textBuffer))).append(new String(ch, start, length)).toString();
        }
    }

    public final void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // End tags are ignored outside entries, so feed-level text such as the feed title is never
        // stored.
        if(parser.inFeed || parser.currentEntry == null)
            return;
        // An author element sets the entry type to a book and stops text collection.
        if(localName.equals("author"))
        {
            // The author end tag comes after its name child, so the author name is already stored
            // by the time this runs.
            parser.currentEntry.type = Consts.CATALOG_TYPE_BOOK;
            parser.collectingText = false;
        }
        if(parser.collectingText)
        {
            // The buffer is cleared here so that the next collected field starts empty.
            String text = parser.textBuffer.trim();
            parser.textBuffer = "";
            if(localName.equals("title"))
            {
                parser.currentEntry.title = text;
                parser.collectingText = false;
            } else
            if(localName.equals("name"))
            {
                // Any name element inside an entry counts, and its text fills both author fields.
                parser.currentEntry.authorName = parser.currentEntry.author = text;
                parser.collectingText = false;
            } else
            if(localName.equals("content"))
            {
                // The same trimmed text goes into content, description and summary.
                parser.currentEntry.content = parser.currentEntry.description = parser.currentEntry.summary = text;
                parser.collectingText = false;
            }
        }
        if(localName.equals("entry"))
        {
            // Entries are appended in document order.
            parser.entries.add(parser.currentEntry);
            parser.currentEntry = null;
        }
    }

    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // inFeed is cleared at the first entry and not set again, and currentEntry is null between
        // entries, so links that follow the first entry but sit outside any entry are dropped.
        if(localName.equals("atom:feed") || localName.equals("feed"))
            parser.inFeed = true;
        else
        if(localName.equals("entry"))
        {
            parser.inFeed = false;
            // Each entry starts with an empty links vector. Resetting the buffer drops any text
            // gathered outside entries.
            parser.currentEntry = new CatalogEntry();
            parser.currentEntry.links = new Vector();
            parser.textBuffer = "";
        } else
        if(localName.equals("link"))
        {
            String rel = attributes.getValue("rel");
            String href = attributes.getValue("href");
            String type = attributes.getValue("type");
            String title = attributes.getValue("title");
            // A relative href after the self link gets the self href in front. Other hrefs stay as
            // they are.
            String url = parser.feedUrl == null || href == null || Uri.parse(href).isAbsolute() ? href : parser.feedUrl + href;
            // url is built by plain string joining, with no path resolution: a self href "/opds/"
            // with href "b.epub" gives "/opds/b.epub", and with "/b.epub" gives "/opds//b.epub".
            // Hrefs that have a scheme, and all hrefs that come before the self link, stay as they
            // are.
            if(parser.inFeed)
            {
                if("self".equals(rel))
                {
                    // Relative links that come later are prefixed with this href. The self link
                    // itself is stored unprefixed.
                    parser.feedUrl = href;
                    parser.feed.baseUrl = parser.feedUrl;
                } else
                if("search".equals(rel))
                    parser.feed.searchUrl = url;
                else
                if("next".equals(rel))
                    parser.feed.nextPageUrl = url;
            } else
            if(parser.currentEntry != null)
                if(rel != null && !rel.equals(""))
                {
                    // Of the links that have a rel, the two cover rels fill the image fields; any
                    // other rel becomes a CatalogLink, kept in document order.
                    if(rel.equals("x-stanza-cover-image-thumbnail"))
                        parser.currentEntry.thumbnailUrl = url;
                    else
                    if(rel.equals("x-stanza-cover-image"))
                        parser.currentEntry.coverUrl = url;
                    else
                    {
                        CatalogLink catalogLink = new CatalogLink();
                        catalogLink.title = title;
                        catalogLink.url = url;
                        catalogLink.linkRel = rel;
                        catalogLink.linkType = type;
                        parser.currentEntry.links.add(catalogLink);
                    }
                } else
                {
                    // A link with no rel, or an empty one, is the entry's main link, and a later
                    // one overwrites url and readUrl. The MIME type sets the entry type for Atom
                    // or HTML. An EPUB type fills the download fields but leaves the type
                    // unchanged.
                    parser.currentEntry.url = parser.currentEntry.readUrl = url;
                    if("application/atom+xml".equals(type))
                        parser.currentEntry.type = Consts.CATALOG_TYPE_CATALOG;
                    else
                    if("text/html".equals(type))
                        parser.currentEntry.type = Consts.CATALOG_TYPE_WEB;
                    else
                    if("application/epub+zip".equals(type))
                        parser.currentEntry.epubUrl = parser.currentEntry.downloadUrl = parser.currentEntry.linkUrl = url;
                }
        }
        // This runs after every start tag, so any other element, including a child inside title or
        // content, turns text collection off.
        parser.collectingText = localName.equals("title") || localName.equals("content") || localName.equals("name");
    }

    final CatalogParser parser;
}
