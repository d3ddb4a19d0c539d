/*
 * Parses a feed from a stream into feed (a PageInfo) and entries (a Vector of CatalogEntry). The
 * SAX CatalogHandler does the work by writing into this parser's package-private state fields
 * while reader.parse runs. Callers read feed and entries after parse returns.
 */
package com.velrizo.epubreadera.onlinecatalog;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class CatalogParser {
    String feedUrl;
    public PageInfo feed;
    public Vector entries;
    /**
     * Set at the feed start tag and cleared at the first entry; the handler uses it to tell feed
     * links from entry links.
     */
    boolean inFeed;
    boolean collectingText;
    String textBuffer;
    CatalogEntry currentEntry;

    private List pending;

    public CatalogParser() {
        textBuffer = "";
        pending = new LinkedList();
    }

    public void parse(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // CatalogHandler matches elements by localName, which only a namespace-aware parser fills in
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        XMLReader reader = parser.getXMLReader();
        // Downloaded feeds must not pull in external entities
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // parser does not know these features; it keeps its defaults
        }
        reader.setContentHandler(new CatalogHandler(this));
        // feed and entries are replaced on each call, so results from an earlier parse are not
        // mixed in.
        feed = new PageInfo();
        entries = new Vector();
        reader.parse(new InputSource(inputStream));
    }
}
