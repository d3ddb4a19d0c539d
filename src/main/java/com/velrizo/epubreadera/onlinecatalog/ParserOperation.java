/*
 * Parses an Atom/OPDS catalog feed with a streaming SAX parser. parse builds the reader, replaces
 * catalogInfo and workingArray, and feeds the stream to the inner handler. The handler keeps state
 * across callbacks: workingHeader is true from the feed element until the first entry,
 * workingEntry is the entry being filled, and storingCharacterData with workingPropertyString
 * collects text for title, content and author name. Header links fill catalogInfo's base, search
 * and next URLs, and each finished entry is appended to workingArray.
 */
package com.velrizo.epubreadera.onlinecatalog;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ParserOperation {
  // Strings
  public static final String kFeedStr = "feed";
  public static final String kAtomFeedStr = "atom:feed";
  public static final String kEntryStr = "entry";
  public static final String kXmlBaseStr = "xml:base";

  // Entry (source) strings
  public static final String kTitleStr = "title";
  public static final String kImageStr = "im:image";
  public static final String kNameStr = "im:name";
  public static final String kArtistStr = "im:artist";
  public static final String kAuthorStr = "author";
  public static final String kContentStr = "content";
  public static final String kLinkStr = "link";
  public static final String kIDStr = "id";
  public static final String kAuthorNameStr = "name";

  public static final String kCoverLinkRelStr = "x-stanza-cover-image";
  public static final String kThumbLinkRelStr = "x-stanza-cover-image-thumbnail";
  public static final String kNextLinkRelStr = "next";
  public static final String kSelfLinkRelStr = "self";
  public static final String kSearchLinkRelStr = "search";

  public static final String kHtmlLinkTypeStr = "text/html";
  public static final String kXmlLinkTypeStr = "application/atom+xml";
  public static final String kEpubLinkTypeStr = "application/epub+zip";

  /**
   * Receives entries in document order. parse does not put them into catalogInfo.catalogItemList,
   * so callers read them from here.
   */
  public Vector<CatalogItem> workingArray;
  public CatalogInfo catalogInfo;

  private boolean storingCharacterData;
  private String workingPropertyString = "";
  private CatalogItem workingEntry;
  private boolean workingHeader;

  /**
   * parse does not reset this field. A second parse on the same instance resolves relative links
   * against the previous feed's self link until the new feed's self link is seen.
   */
  private String baseUrl;

  private List<Map<String, String>> result = new LinkedList<Map<String, String>>();

  public void parse(InputStream xmlStream) throws ParserConfigurationException, SAXException, IOException {
    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
    // The handler matches elements by localName, which only a namespace-aware parser fills in.
    saxParserFactory.setNamespaceAware(true);
    SAXParser saxParser = saxParserFactory.newSAXParser();
    XMLReader xmlReader = saxParser.getXMLReader();
    try {
      // With these features off, the reader does not load resources that the feed references
      // through external entities. A reader that rejects a feature throws, and parsing goes on
      // with that reader's default.
      xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (SAXException e) {
      // The reader does not support turning off external entities
    }
    xmlReader.setContentHandler(new MySAXHandler());

    // Each call starts with fresh objects, so results from an earlier parse are replaced, not
    // merged.
    catalogInfo = new CatalogInfo();

    workingArray = new Vector<CatalogItem>();
    xmlReader.parse(new InputSource(xmlStream));
  }

  public List<Map<String, String>> getResult() {
    return result;
  }

  private class MySAXHandler extends DefaultHandler {
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      super.startElement(uri, localName, qName, attributes);

      String elementName = localName;
      if (elementName.equals(kAtomFeedStr) || elementName.equals(kFeedStr)) {
        workingHeader = true;
      }
      else if (elementName.equals(kEntryStr)) {
        // The first entry ends header mode for the rest of the document. Header links placed after
        // entries are then ignored, because workingEntry is null between entries.
        workingHeader = false;
        workingEntry = new CatalogItem();
        // Created up front so that links with other rel values can be appended while the entry is
        // read.
        workingEntry.otherLinks = new Vector<CatalogLink>();
        // The header's title text builds up in this buffer, and endElement never clears it in
        // header mode. Clearing it here keeps that text out of the first entry's fields.
        workingPropertyString = "";
      }
      else if (elementName.equals(kLinkStr)) {
        String relAttribute = attributes.getValue("rel");
        String hrefAttribute = attributes.getValue("href");
        String typeAttribute = attributes.getValue("type");
        String titleAttribute = attributes.getValue("title");

        // A relative href is prefixed with the current baseUrl, which the header's "self" link
        // sets. Before it, or when absolute, the href stays as it is.
        String href = getLegalUrl(baseUrl == null || hrefAttribute == null || Uri.parse(hrefAttribute).isAbsolute() ? hrefAttribute : baseUrl + hrefAttribute);
        if (workingHeader) {
          if (kSelfLinkRelStr.equals(relAttribute)) {
            // The raw self href is stored, not the combined one, and later links are resolved
            // against it. Only relative header links that come after "self" use it.
            baseUrl = hrefAttribute;
            catalogInfo.baseUrl = baseUrl;
          }
          else if (kSearchLinkRelStr.equals(relAttribute)) {
            catalogInfo.searchUrl = href;
          }
          else if (kNextLinkRelStr.equals(relAttribute)) {
            catalogInfo.nextPageUrl = href;
          }
        }
        else if (workingEntry != null) {
          // A link with no rel is taken as the entry's main link and always sets itemUrl. An
          // atom+xml type gives itemType 0 and text/html gives 2. An epub type also sets fileUrl,
          // which FileDownloader reads, and leaves itemType as it was.
          if (relAttribute == null || relAttribute.equals("")) {
            workingEntry.itemUrl = href;
            if (kXmlLinkTypeStr.equals(typeAttribute)) {
              workingEntry.itemType = 0;
            }
            else if (kHtmlLinkTypeStr.equals(typeAttribute)) {
              workingEntry.itemType = 2;
            }
            else if (kEpubLinkTypeStr.equals(typeAttribute)) {
              workingEntry.fileUrl = href;
            }
          }
          else {
            if (relAttribute.equals(kThumbLinkRelStr)) {
              workingEntry.thumbUrl = href;
            }
            else if (relAttribute.equals(kCoverLinkRelStr)) {
              workingEntry.coverUrl = href;
            }
            else {
              // Links with any other rel are kept with their title, href, rel and type.
              CatalogLink aLink = new CatalogLink();
              aLink.LinkTitle = titleAttribute;
              aLink.LinkHref = href;
              aLink.linkRel = relAttribute;
              aLink.linkType = typeAttribute;
              workingEntry.otherLinks.add(aLink);
            }
          }
        }
      }

      // Every start element resets collection, so only title, content and name collect text. If
      // content has child elements, only the text before the first child is kept.
      storingCharacterData = (elementName.equals(kTitleStr) || elementName.equals(kContentStr) || elementName
          .equals(kAuthorNameStr));
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      super.characters(ch, start, length);
      if (storingCharacterData) {
        // SAX may deliver one text node in several chunks, so each chunk is appended.
        workingPropertyString += new String(ch, start, length);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);
      String elementName = localName;

      // Elements inside the header or between entries are skipped here.
      if (workingHeader || workingEntry == null) {
        return;
      }

      if (elementName.equals(kAuthorStr)) {
        // The author element ends after the author's name, so any link that sets itemType
        // afterwards wins over this 1, and this 1 wins over any earlier link.
        workingEntry.itemType = 1;
        storingCharacterData = false;
      }

      if (storingCharacterData) {
        // The collected text is trimmed, and the buffer is emptied before the next field starts.
        String trimmedString = workingPropertyString.trim();
        workingPropertyString = "";

        if (elementName.equals(kTitleStr)) {
          workingEntry.title = trimmedString;
          storingCharacterData = false;
        }
        else if (elementName.equals(kAuthorNameStr)) {
          workingEntry.author = trimmedString;
          storingCharacterData = false;
        }
        else if (elementName.equals(kContentStr)) {
          workingEntry.content = trimmedString;
          storingCharacterData = false;
        }
      }

      if (elementName.equals(kEntryStr)) {
        // The entry is added on its end tag. It is then cleared so that links outside any entry
        // are not attached to it.
        workingArray.add(workingEntry);
        workingEntry = null;
      }
    }

    private String getLegalUrl(String srcUrl) {
      String retUrl = srcUrl;
      if (retUrl == null || retUrl.equals("")) {
        retUrl = srcUrl;
      }
      return retUrl;
    }
  }
}
