/*
 * Runs EpubParser off the main thread for one CatalogEntry and reports to MainViewController. For
 * a catalog book the id comes from the url's id parameter and the file is the local path for that
 * id. For a local file the id is an MD5 hex of title plus file size, written back to the book. The
 * parser calls reportProgress, which republishes to onProgressUpdate on the main thread, and
 * onPostExecute reports cancelled, complete or failed.
 */
package com.velrizo.epubreadera.locallibrary;

import android.os.AsyncTask;

import com.velrizo.epubreadera.MainViewController;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.onlinecatalog.CatalogEntry;
import com.velrizo.epubreadera.reader.EpubParser;

/**
 * 异步解析Epub书籍的任务
 */
public final class BookImportTask extends AsyncTask implements ParseProgressListener {
	/**
	 * Written in doInBackground and read in onPostExecute; the returned url is not used for the
	 * outcome.
	 */
	private boolean success = false;		//是否解析成功？
    private CatalogEntry book;				//解析的目标书籍
    private boolean isFromCatalog;				//是否为书城下载的书籍
    private boolean deleteAfterParse = false;	//本地文件解析后是否删除
    
    //构造函数传入目标书籍和书籍种类
    public BookImportTask(CatalogEntry book, boolean isFromCatalog, boolean deleteAfterParse)
    {
    	this.book = book;
    	this.isFromCatalog = isFromCatalog;
    	this.deleteAfterParse = deleteAfterParse;
    }
    
    //获取当前解析的书籍
    public final CatalogEntry getBook()
    {
    	return book;
    }
    
	//更新进度信息
	public final void reportProgress(String... textArray)
	{
		// The first string must parse as a float and the second is the status text; see
		// onProgressUpdate.
		this.publishProgress(textArray);
	}
	
    //异步过程
    @Override
    protected final Object doInBackground(Object... params) 
    {
		EpubParser parser;
		String epubUrl;
		String bookId;
		
    	if (isFromCatalog)
    	{
    		// The download url's id parameter names both the book and its local file.
    		epubUrl = this.book.url;
    		bookId = ReaderUtils.extractIdParam(epubUrl);
    		if (bookId == "")
    		{
    			success = false;	//ID参数为空
    			return epubUrl;
    		}
    		String localPath = ReaderUtils.getEpubFilePath(bookId);
    		// For catalog books the parser always receives true, whatever deleteAfterParse holds.
    		parser = new EpubParser(bookId, localPath, true);
    		success = parser.parse(this);

    		return this.book.url;
    	}
    	else
    	{
   			epubUrl = this.book.source;
   			long fileSize = ReaderUtils.getFileLength(epubUrl);		//本地Epub文件的大小
   			// The file name and size are joined as text before hashing: name "a.epub" and size
   			// 1024 hash "a.epub1024", as the file selector does to find books already imported.
   			String newId = ReaderUtils.md5Hex(book.title + fileSize);	//结合文件大小和文件名生成书籍ID
   			if (newId == "")
   			{
   				success = false;
       			return epubUrl;
   			}
   			// The new id is set on the shared CatalogEntry on the background thread, before the
   			// main-thread callbacks read the book.
   			book.bookId = newId;	//记录生成的书籍ID
   			parser = new EpubParser(newId, epubUrl, this.deleteAfterParse);
   			success = parser.parse(this);

   			return epubUrl;
        }
    }
    
    //结束异步过程
    @Override
    protected final void onPostExecute(Object result) {    	
    	// Every branch passes the same CatalogEntry, whose bookId for a local import was set in
    	// doInBackground.
    	if (isCancelled() == true)
    		MainViewController.getInstance().onImportCancelled(book);
    	else
    	{
    		if (success == true)
    			MainViewController.getInstance().onImportComplete(book);
    		else
    			MainViewController.getInstance().onImportFailed(book);
    	}
    }
    
    //更新进度
    @Override
    protected final void onProgressUpdate(Object... values) {
    	// This cast works only because reportProgress passes a String[]; a non-numeric first value
    	// throws NumberFormatException.
    	String[] strArray = (String[]) values;
    	// Example: reportProgress("0.5", "Parsing") sets progress to 0.5 and progressText to
    	// "Parsing" before the controller is told.
    	book.progress = Float.parseFloat(strArray[0]);
    	book.progressText = strArray[1];  	
    	MainViewController.getInstance().onImportProgress(book);
    }
    
}
