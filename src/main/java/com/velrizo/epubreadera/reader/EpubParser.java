/*
 * Unzips an EPUB archive into the book's directory, then reads container.xml to find the opf file.
 * It walks the opf manifest, the ncx table of contents and the spine to store one chapter row per
 * spine item, and finally reads the metadata and cover to create the book record. parse drives
 * these steps in that order and returns false at the first failure. The helpers share state
 * through fields: parseManifest sets ncxPath, parseMetadata sets title, author and coverPath, and
 * all of them update progress and report it through progressListener. parseManifest must run
 * before parseMetadata, because parseMetadata deletes the opf file when it finishes.
 */
package com.velrizo.epubreadera.reader;

import android.content.res.Resources;
import android.util.Log;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.classes.TextEntry;
import com.velrizo.epubreadera.locallibrary.ParseProgressListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*
 * Parse an EPUB file to extract page content.
 * Update the book detail info in database.
 */
public final class EpubParser
{	
	/*
	 * Directory of unzipped book files. It's the root path caused by EPUB specification. 
	 */
	private String rootDir;
	/*
	 * If the archive is deleted after unzipping.
	 */
	private boolean deleteAfterParse;
	private BookDatabase database;
	private Resources resources;
	/*
	 * Id of the book: names its directory and its database rows.
	 */
	private String bookId;
	/**
	 * Set by parse; the helpers dereference it without a null check, so they depend on parse
	 * having set it first.
	 */
	private ParseProgressListener progressListener;
	/*
	 * Absolute path of opf file.
	 */
	private String opfPath;
	private String title;
	private String author;
	private String description;
	private String subject;
	private String coverPath;
	/*
	 * Path of the archive that is unzipped into the book directory.
	 */
	private String epubPath;
	/*
	 * The absolute path of toc.ncx file.
	 */
	private String ncxPath;
	/**
	 * Fraction reported to progressListener as a string; unzipping runs it from 0 towards 1 under
	 * the Extracting label, then parsing restarts it: manifest 0 to 0.1, ncx 0.1 to 0.2, spine 0.2
	 * to 1.
	 */
	private float progress = 0;
	/*
	 * Manifest item id of the cover image, taken from <meta name="cover" content="..."/>.
	 */
	private String coverId;
	
	/*
	 * Construction method.
	 * 
	 * @param bookId - Id of the book.
	 * @param epubPath - Path of the archive to unzip.
	 * @param deleteAfterParse - Bool value if to delete the archive after unzipping.
	 */
	public EpubParser(String bookId, String epubPath, boolean deleteAfterParse){
		this.bookId = bookId;
		this.epubPath = epubPath;
		this.deleteAfterParse = deleteAfterParse;
		
		// Resources are taken from the MainViewController instance and supply the progress labels.
		resources = MainViewController.getInstance().getResources();
		database = BookDatabase.getInstance();
	}
	
	/*
	 * Reads the opf file path, relative to the root directory, from META-INF/container.xml.
	 */
	private String getOpfRelativePath(){
		// Stays empty when container.xml is missing, has no full-path attribute or fails to parse,
		// so opfPath then becomes rootDir alone.
		String result = "";
		try
		{
			String containerXml = rootDir + "META-INF/container.xml";
			File container = new File(containerXml);
			if (container.exists())
			{
				XPathFactory factory = XPathFactory.newInstance();
				  XPath xPath = factory.newXPath();

				  // Selects full-path attributes and uses only the first in document order, which
				  // in the OCF container layout is the rootfile's opf path relative to rootDir.
				  NodeList list = (NodeList) xPath.evaluate("//@full-path[1]", openXmlSource(containerXml),
				      XPathConstants.NODESET);
				  if(list != null && list.getLength() > 0){
					  result = list.item(0).getTextContent();
				  }
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * Get UTF-8 encoding InputSource for extracted binary xml stream, skipping a UTF-8 BOM.
	 */
	private static InputSource openXmlSource(String xmlPath) throws IOException {
		File file = new File(xmlPath);
		FileInputStream inputStream = new FileInputStream(file);
		// The pushback capacity of 3 is exactly the length of a UTF-8 BOM, so the probed bytes can
		// be unread.
		PushbackInputStream bufferedInputStream =
				new PushbackInputStream(new BufferedInputStream(inputStream), 3);
		byte[] bom = new byte[3];
		int length = bufferedInputStream.read(bom);
		// EF BB BF is consumed; any other leading bytes are unread so the parser sees the file
		// from its first byte.
		if (length != -1) {
			if (!((bom[0] == (byte)0xEF) && (bom[1] == (byte)0xBB) &&
					(bom[2] == (byte)0xBF)))
				bufferedInputStream.unread(bom);
		}
		// The stream is handed to the InputSource unclosed; each returned source is consumed by
		// one query, which is why callers open a new one for every XPath evaluation.
		InputStreamReader reader = new InputStreamReader(bufferedInputStream, "UTF-8");
		InputSource inputSource = new InputSource(reader);
		inputSource.setEncoding("UTF-8");
		return inputSource;
	}

	/*
	 * Unzips the archive into the target directory and reports the progress.
	 */
	private boolean unzipBook(String zipFile, String targetDir){

		// The trailing slash makes targetDir + entry name a path inside the directory, e.g.
		// /books/b1/ + OEBPS/a.html.
		if (!targetDir.endsWith("/")){
			targetDir += "/";
		}

		int byteReaded = 0;
		byte[] buffer = new byte[8096];
		File file = null;
		ZipInputStream zis = null;
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(zipFile);
			// Archive size in bytes, the denominator of the extraction progress.
			long totalLength = ReaderUtils.getFileLength(zipFile);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			// The separator appended to the canonical target stops a sibling such as /books/b10
			// from passing the prefix test for /books/b1.
			String targetCanonicalPath = new File(targetDir).getCanonicalPath() + File.separator;
			ZipEntry entry;
			FileOutputStream fos;
			int position = 0 ;//compressed bytes extracted so far
			while ((entry = zis.getNextEntry()) != null)
			{
				// An entry named ../b2/x.html resolves to /books/b2/x.html, fails the prefix check
				// below and is skipped without writing.
				file = new File(targetDir + entry.getName());
				//skip entries that would be written outside the target directory
				if (!file.getCanonicalPath().startsWith(targetCanonicalPath))
				{
					zis.closeEntry();
					continue;
				}
				if (entry.isDirectory())
				{
					file.mkdirs();
				}
				else
				{
					// Parent directories are created on demand because an archive may list a file
					// before, or without, its directory entry.
					File parent = file.getParentFile();
					if (!parent.exists())
					{
						parent.mkdirs();
					}
					fos = new FileOutputStream(file);
					// Reads only up to the end of the current entry; ZipInputStream returns -1 at
					// each entry boundary.
					while ((byteReaded = zis.read(buffer)) != -1)
					{
						fos.write(buffer, 0, byteReaded);
					}
					fos.flush();
					fos.close();
				}
				// Progress counts compressed sizes against the archive's total length, e.g. 400000
				// of 500000 bytes reports 0.8.
				position += entry.getCompressedSize();
				zis.closeEntry();
		    	
		    	progress = (float)position / totalLength;    			
   				progressListener.reportProgress(String.valueOf(progress),resources.getString(R.string.Extracting));
			}
			zis.close();
			fis.close();
			return true;
		} catch (Exception e)
		{
			// Any exception while reading or writing returns false, and parse then stops.
			e.printStackTrace();
			return false;
		}
	}
	
	/*
	 * Parses the manifest, the ncx file and the spine, and stores the chapter list in the database.
	 */
	private boolean parseManifest() {
		// Manifest hrefs are relative to the opf file's directory, so every path built below
		// starts from opfParentPath.
		String opfParentPath = ReaderUtils.getParentPath(opfPath);
		Log.i("epubReader 解析epub","开始解析opf文件的item节点");

		//parse manifest item nodes
		String mediaType = "";
		String itemId = "";
		String href = "";
		// Maps each manifest item id to its href; spine itemrefs are resolved through it later.
		Map<String, String> mapManifestHrefs = new LinkedHashMap<String, String>();
    	try
	    {
	      XPathFactory factory = XPathFactory.newInstance();
	      XPath xPath = factory.newXPath();
		  InputSource inputSource = openXmlSource(opfPath);
		  NodeList items = (NodeList) xPath.evaluate("//*[local-name()='item']", inputSource,
		      XPathConstants.NODESET);
			int len = items.getLength();
	    	if(items != null && items.getLength() > 0){
	    		for (int index = 0; index < items.getLength(); index += 1) {
	        		Node item = items.item(index);

	        		// An item lacking href, id or media-type makes getNamedItem return null, and
	        		// the resulting exception ends the whole parse with false.
	        		href = item.getAttributes().getNamedItem("href").getTextContent();
	        		itemId = item.getAttributes().getNamedItem("id").getTextContent();
					mediaType = item.getAttributes().getNamedItem("media-type").getTextContent();

					// The ncx is recognised by its media type or by the id ncx; if several items
					// match, the last one wins.
					if (mediaType.equals("application/x-dtbncx+xml") || itemId.equals("ncx")){
						ncxPath = opfParentPath + href;
					}

					mapManifestHrefs.put(itemId,href);
					// Manifest phase fills 0 to 0.1, e.g. item 5 of 50 reports 0.01.
					progress = (float) ((float) index / len * 0.1);
					progressListener.reportProgress(String.valueOf(progress),resources.getString(R.string.Parsing));
	    		}
	    	}
	    } catch (Exception e)
	    {
	       e.printStackTrace();
	       return false;
	    }

		//parse ncx file
		ArrayList<String> sqlList = new ArrayList<String>();
		String hrefNcx = "";
		String fullHref = "";

		Log.i("epubReader 解析epub","开始解析ncx文件");
		boolean hasNcx = false;
		String textLabel = "";
		Map<String, String> mapLabels = new LinkedHashMap<String, String>();
		Map<String, Integer> mapLevels = new LinkedHashMap<String, Integer>();
		Map<String, String> mapChapterIndex = new LinkedHashMap<String, String>();
		List<TextEntry> tocList = new ArrayList<TextEntry>();
		// ncxPath stays null when no manifest item matched, and then every chapter gets a numeric
		// title below.
		if (ncxPath != null){
			hasNcx = true;
			try
		    {
		      XPathFactory factory = XPathFactory.newInstance();
		      XPath xPath = factory.newXPath();
			  InputSource inputSource = openXmlSource(ncxPath);
			  // content elements and navLabel/text elements come from two queries and are paired
			  // by position, so the nth label is taken as the title of the nth content src.
			  NodeList navPoints = (NodeList) xPath.evaluate("//*[local-name()='content']", inputSource,
			      XPathConstants.NODESET);

			  // The previous query consumed the first source's stream, so a fresh one is opened.
			  inputSource = openXmlSource(ncxPath);
			  NodeList labels = (NodeList) xPath.evaluate("//*[local-name()='navLabel']/*[local-name()='text']", inputSource,
				      XPathConstants.NODESET);
			  int len = navPoints.getLength();
		      if(navPoints != null && navPoints.getLength() > 0){
		    	  for (int index = 0; index < len; index += 1) {
		    		  Node item = navPoints.item(index);

		    		  //generate level
		    		    int level = 0;
		    		    // Level counts every ancestor up to the Document node and subtracts 4: a
		    		    // content in a top-level navPoint has navPoint, navMap, ncx and the
		    		    // Document above it, giving 0, and each nested navPoint adds 1.
		    		    Node parent = item.getParentNode();
		    		    while (parent != null){
		    		        level += 1;
		    		        parent = parent.getParentNode();
		    		    }
		    		    if (level >= 4)
		    		    	level -= 4;
		    		    else
		    		    	level = 0;
        		    	
		    		    hrefNcx = item.getAttributes().getNamedItem("src").getTextContent();
		    		    // Keyed by the raw src, so a src carrying a #fragment never equals a
		    		    // manifest href in the spine lookup below.
		    		    mapLevels.put(hrefNcx, level);
		    		    
		    		    textLabel = labels.item(index).getTextContent();
		    		    mapLabels.put(hrefNcx, textLabel);
		    		    
		    		        //table of contents entry
		    		        TextEntry te = new TextEntry();
		    		        // Every navPoint becomes a TOC entry, including ones that point into
		    		        // the same file.
		    		        te.value = hrefNcx;
		    		        te.name = textLabel;
		    		        te.index = level;
		    		        tocList.add(te);

    					// Collects all navPoint positions that share a stripped file name as a
    					// comma list, e.g. positions 3 and 4 give "3,4".
    					String fileName = ReaderUtils.stripFragment(hrefNcx);
    					
    					//May have multiple chapter index
    					String previousIndexes = mapChapterIndex.get(fileName);
    					if(previousIndexes != null){
    						String newIndexes = previousIndexes + "," + index;
    						mapChapterIndex.remove(fileName);
    						mapChapterIndex.put(fileName, newIndexes);
    					}
    					else{
    						mapChapterIndex.put(fileName, String.valueOf(index));
    					}
    					
    					// Ncx phase fills 0.1 to 0.2.
    					progress = (float) ((float) index / len * 0.1 + 0.1);
	    				progressListener.reportProgress(String.valueOf(progress),resources.getString(R.string.Parsing));
		    	  }
		      }
		    } catch (Exception e)
		    {
		       e.printStackTrace();
		       return false;
		    }
		}
		else{
			hasNcx = false;
		}
	
		//parse itemref node
		Log.i("epubReader 解析epub","开始解析itemref节点");
		boolean result;
    	try
	    {
	    	XPathFactory factoryItem = XPathFactory.newInstance();
	    	XPath xPathItem = factoryItem.newXPath();
	    	InputSource inputSource = openXmlSource(this.opfPath);
	    	NodeList itemRefs = (NodeList) xPathItem.evaluate("//*[local-name()='itemref']", inputSource,
	    			XPathConstants.NODESET);

	    	boolean chapterHidden;	

	    	if(itemRefs != null && itemRefs.getLength() > 0){
	    		// One insert per spine item, all executed together after the loop.
	    		sqlList.clear();
	    		String idref = "";
	    		int itemsLength = itemRefs.getLength();
	    		// chapterIndex counts spine items in order from 0 and is stored with each row.
	    		int chapterIndex = 0;
				for (int index = 0; index < itemsLength; index += 1) {
					Node itemRef = itemRefs.item(index);
					idref = itemRef.getAttributes().getNamedItem("idref").getTextContent();
					String textHref = mapManifestHrefs.get(idref);
					String title = "";
					// The title comes from the ncx label whose src equals the manifest href
					// exactly.
					if (hasNcx) {
						title = mapLabels.get(textHref);
					}

					// A spine item with no matching or an empty label gets its 1-based spine
					// position as title, level 0 and ishide 1, e.g. the third itemref is titled 3.
					int level = 0;
					//the subtitle of the chapters is empty sometimes
					if (title == null || title.equals("")) {
						title = Integer.toString(index + 1);
						chapterHidden = true;
					} else {
						chapterHidden = false;
						// A non-empty title means the href was put into mapLabels, and mapLevels
						// got the same key at the same time, so this lookup finds a level.
						level = mapLevels.get(textHref);
					}
					//full path -- absolute
					fullHref = URLDecoder.decode(opfParentPath + textHref, "UTF-8");
					// fullHref is percent-decoded so the stored path names the file on disk, e.g.
					// ch%201.html becomes ch 1.html (URLDecoder also turns + into a space); the
					// file size is read from the path without its fragment.
					String fileName = ReaderUtils.stripFragment(fullHref);
					Long fileSize = ReaderUtils.getFileLength(fileName);
					
					// The where not exists guard skips a row already present for the same book,
					// chapter index and title, so parsing a book again does not duplicate
					// chapters.
					sqlList.add(String.format("insert into chapters (level,bookid,title,spinepath,filesize,chapterindex,ishide)"
							+ " select %d,'%s','%s','%s',%d,%d,%d where not exists(select id from chapters where bookid='%s' and chapterindex=%d and title='%s')", level,
							database.escape(bookId), database.escape(title), database.escape(fullHref), fileSize, chapterIndex, chapterHidden == true ? 1 : 0,
							database.escape(bookId), chapterIndex, database.escape(title)));
					chapterIndex++;

					// Spine phase fills 0.2 to 1, e.g. itemref 5 of 10 reports 0.6.
					progress = (float) ((float) index / itemsLength * 0.8 + 0.2);
	    			progressListener.reportProgress(String.valueOf(progress),resources.getString(R.string.Parsing));
				}
				database.executeBatch(sqlList);
				result = true;
	    	}
	    	else{
	    		// A spine with no itemrefs stores nothing and fails the parse.
	    		result = false;
	    	}
	    } catch (Exception e)  {
	       e.printStackTrace();
	       return false;
	    }
    	Log.i("epubReader 解析epub","解析itemref节点结束");
   		// The ncx file is deleted once its labels have been turned into chapter rows.
   		ReaderUtils.deleteFile(ncxPath);
		   
		return result;
	 }
	  
	/*
	 * Parse OPF file to update the book meta info in database.
	 */
	private boolean parseMetadata() {
		// Returns false when the opf file does not exist at opfPath.
		if(!ReaderUtils.fileExists(opfPath)){
			return false;
		}

		String opfParentPath = ReaderUtils.getParentPath(opfPath);

		//parse meta data node
		try
	    {
	      XPathFactory factory = XPathFactory.newInstance();
	      XPath xPath = factory.newXPath();
		  InputSource inputSource = openXmlSource(opfPath);
		  NodeList list = (NodeList) xPath.evaluate("//*[local-name()='metadata']", inputSource,
		      XPathConstants.NODESET);
		  
	    	if(list != null && list.getLength() > 0){
	    		//the metadata node
	    		Node metaData = list.item(0);
				// Only direct children of the first metadata element are scanned; when a field
				// appears twice, the later value overwrites the earlier one.
				int itemsLength = metaData.getChildNodes().getLength();
	    		for(int i = 0 ; i < itemsLength ; i++){
	    			Node node = metaData.getChildNodes().item(i);
	    			String nodeName = node.getNodeName();
	    			String nodeValue = node.getTextContent();
	    			// Names are matched both bare and with the dc: prefix, as written in the file.
	    			if(nodeName.equals("title") || nodeName.equals("dc:title")){
	    				title = nodeValue;
	    			}
	    			if(nodeName.equals("creator") || nodeName.equals("dc:creator")){
	    				author = nodeValue;
	    			}
	    			if(nodeName.equals("description") || nodeName.equals("dc:description")){
	    				description = nodeValue;
	    			}
	    			if(nodeName.equals("subject") || nodeName.equals("dc:subject")){
	    				subject = nodeValue;
	    			}
	    			// The cover is declared as a meta element with name="cover" whose content
	    			// holds a manifest item id.
	    			if(node.getAttributes() != null && node.getAttributes().getNamedItem("name") != null){
	    				String attrName = node.getAttributes().getNamedItem("name").getTextContent();
	    				if((nodeName.equals("meta") || nodeName.equals("dc:meta")) && 
	    						attrName != null && attrName.equals("cover")){
	    					coverId = node.getAttributes().getNamedItem("content").getTextContent();
	    				}
	    			}
	    		}
	    	}
	    } catch (Exception e)
	    {
	       e.printStackTrace();
	       return false;
	    }
    	
    	//parse item node -- for parsing cover image
		if(coverId != ""){
	    	String coverHref = "";
	    	try
		    {
		      XPathFactory factory = XPathFactory.newInstance();
		      XPath xPath = factory.newXPath();
			  InputSource inputSource = openXmlSource(opfPath);
			  NodeList list = (NodeList) xPath.evaluate("//*[local-name()='item']", inputSource,
			      XPathConstants.NODESET);
			  
			  // Looks for the manifest item whose id equals coverId; items without attributes or
			  // without an id are passed over.
			  Node item = null;
			  if(list != null){
				  for (int index = 0; index < list.getLength(); index++) {
					  Node candidate = list.item(index);
					  Node idAttr = candidate.getAttributes() == null ? null : candidate.getAttributes().getNamedItem("id");
					  if (idAttr != null && idAttr.getTextContent().equals(String.valueOf(coverId))) {
						  item = candidate;
						  break;
					  }
				  }
			  }
		    	if(item != null){
		    		coverHref = item.getAttributes().getNamedItem("href").getTextContent();
		    		// The cover href is relative to the opf directory, like spine hrefs; the
		    		// thumbnail is made only when that file exists.
		    		coverPath = opfParentPath + coverHref;
		    		if(ReaderUtils.fileExists(coverPath)){
		    			//Write thumb cover
		    			ReaderUtils.createCoverThumbnail(bookId, coverPath);
		    		}
		    	}
		    } catch (Exception e)
		    {
		       e.printStackTrace();
		       return false;
		    }
		}
    	
    	//Delete tmp opf file
   		ReaderUtils.deleteFile(opfPath);
		
		//Delete the CSS fixed flag file
		String bookpathFormatted= ReaderUtils.getBookDir(bookId);
		// The book directory now holds freshly unzipped files, so any cssFixedFlag in it is
		// removed before fixCssFonts is called for the book.
		String flagFile = bookpathFormatted + "cssFixedFlag";
		File f = new File(flagFile);
		if(f.exists()){
			f.delete();
		}
		ReaderUtils.fixCssFonts(bookId);
		
		// A book already in the database keeps its record; only a new id gets a row, stamped with
		// the current Unix time, plus a default bookmark.
		if(bookId != "" && !database.hasBook(bookId)){
			boolean createRecordResult = database.insertBook(bookId, title, author, subject, description, coverPath, ReaderUtils.currentUnixTime());
			if(!createRecordResult){
				Log.i("velrizo", "Fail to insert book record!!");
				return false;
			}
			else{
				Log.i("velrizo", "parse step 5:create reading progress.");
				// Called for the reading progress record the log line names; its return value is
				// ignored.
				database.getDefaultBookmark(bookId);
			}
		}
		return true;
	}

	/*
	 * Unzips the book, then parses its opf and ncx files into the database.
	 */
	public final boolean parse(ParseProgressListener listener) {
		// The listener must be set first because every later step reports through it.
		progressListener = listener;
		rootDir = ReaderUtils.getBookDir(bookId);
		// Reports the starting progress, 0 on a new parser, under the Extracting label.
		progressListener.reportProgress(String.valueOf(progress),resources.getString(R.string.Extracting));
		
		boolean result = false;

		String bookFolder = ReaderUtils.getBookDir(bookId);
		// An empty book directory path stops the parse before anything is written.
		if (bookFolder.equals(""))
			return false;

		//Create .nomedia file which helps exclude folder from Android Media Scanner
		ReaderUtils.createNoMediaFile(bookFolder);
		
		result = unzipBook(epubPath,bookFolder);
		// The archive is removed when requested even if unzipping failed.
		if(deleteAfterParse)
			ReaderUtils.deleteFile(epubPath);

		if (!result)
			return false;
		
		progressListener.reportProgress(String.valueOf(progress),resources.getString(R.string.Parsing));
		// The opf path is rootDir plus the relative path read from container.xml, e.g.
		// OEBPS/content.opf.
		opfPath = rootDir + getOpfRelativePath();
		if(!ReaderUtils.fileExists(opfPath)){
			return false;
		}
		
		// Manifest first, then metadata, since parseMetadata deletes the opf file.
		result = parseManifest();
		if(!result)
			return false;
		else{
			result = parseMetadata();
			if(!result)
				return false;
		}
		
		return result;
	}
}
