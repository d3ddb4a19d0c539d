/*
 * Stores an e-book reader's library in one app-private SQLite database: books, their chapters and
 * items, bookmarks of several types (including one last-reading-position record per book) and
 * subjects. A single shared instance, reached through Instance(), opens the database, and initDb
 * must run before the tables are used. Write methods build SQL text with String.format and pass
 * every string value through getEscape. They run it either in its own transaction (execSql) or
 * serialized on a static lock (execSqlInQueue). Read methods query with rawQuery and copy cursor
 * rows into Book, Chapter and Bookmark objects, and sync support flattens all bookmarks to JSON
 * and merges incoming records by book id, bookmark type and add time.
 */
package com.velrizo.epubreadera.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.velrizo.epubreadera.MyApplication;
import com.velrizo.epubreadera.reader.Book;
import com.velrizo.epubreadera.reader.BookSection;
import com.velrizo.epubreadera.reader.Bookmark;
import com.velrizo.epubreadera.reader.Chapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

public class DbUtils {
	/**
	 * Zero-length array used only as a monitor; being static, it serializes execSqlInQueue and
	 * isBookmarkExistsInQueue across every DbUtils object.
	 */
	private static final byte[] _writeLock = new byte[0];
	
	/**
	 * Stays null when the constructor's path check does not pass, while the query methods below
	 * use it directly, so they assume the constructor opened a database.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Set only by the constructor, and only after it has opened the database.
	 */
	private static DbUtils dbInstance = null;
	
	/**
	 * Opens or creates the database file at the path from MiscUtils.getDbFilePath and registers
	 * this object as the shared instance; when the path check does not pass, neither field is set.
	 */
	public DbUtils()
	{
		String dbfile= MiscUtils.getDbFilePath();
		if(dbfile != "")
		{
			// MODE_PRIVATE keeps the database file private to this application.
			db = MyApplication.Instance().openOrCreateDatabase(dbfile, Context.MODE_PRIVATE, null);
			dbInstance = this;
		}

	}
	
	/**
	 * Lazily builds the shared instance; the new object stores itself in dbInstance, which is why
	 * the result of new is not kept here. If the constructor did not register itself, this returns
	 * null and the next call tries again.
	 */
	public static DbUtils Instance()
	{
		if(dbInstance==null)
		{
			new DbUtils();
		}
		
		return dbInstance;
	}
	
	/**
	 * Asks SQLite to release spare memory before closing; after this the shared instance still
	 * refers to the closed handle.
	 */
	public void closeDB()
	{
		if(db.isOpen())
		{
			SQLiteDatabase.releaseMemory();
			db.close();
		}
		
	}
	
	/**
	 * Creates every table and index that is missing and returns false as soon as a table cannot be
	 * created, or when no database was opened. Index failures are only logged and do not stop
	 * initialization.
	 */
	public boolean initDb()
	{
		if(db == null)
		{	return false;
		}
		String qrstr = "create table if not exists books (id integer primary key autoincrement,bookid text,title text,author text,subject text,descript text,coverfile text,addtime integer,lastreadingtime integer,encoding integer)";
		if(execSql(qrstr) == false)
		{	return false;
		}

		try
		{
			db.execSQL("create index if not exists idxbookid on books(bookid)");
		}catch(Exception e)
		{
			Log.i("sqlite", "创建书签索引失败！");
			e.printStackTrace();				
		}
			
		qrstr="create table if not exists bookitems (id integer primary key autoincrement,bookid text,href text,mediatype text,isimage integer)";
		if(execSql(qrstr) == false)
		{	return false;
		}

		qrstr="create table if not exists chapters (id integer primary key autoincrement,level integer,bookid text,title text,spinepath text,filesize integer,chapterindex integer)";
		if(execSql(qrstr) == false)
		{	return false;
		}

		// Bookmark rows hold every bookmark type, the per-book last-reading record included;
		// addtime and updatetime are integer timestamps and status marks soft deletes.
		qrstr="create table if not exists bookmarks (id integer primary key autoincrement,bookmarktype integer,bookid text,chapterindex integer,chapterpageindex integer, totalpercent  real,chapterpercent real,chaptertitle text,bookmarktext text,notetext text,addtime integer,updatetime integer,status integer)";
		if(execSql(qrstr) == false)
		{	return false;
		}

		try
		{
			db.execSQL("create index if not exists idx1 on bookmarks(bookid,bookmarktype)");
		}catch(Exception e)
		{
			Log.i("sqlite", "创建书签索引失败！");
			e.printStackTrace();				
		}
		
		qrstr="create table if not exists subjects (id integer primary key autoincrement,subjecttitle text,sortnum integer,bookcount integer,canmodified integer)";
		if(execSql(qrstr) == false)
		{	return false;
		}
		
		// The ALTER statements bring databases created by an earlier schema up to the current
		// columns; their results are ignored because SQLite rejects adding a column that already
		// exists. On a database created by the statement above, encoding is already present, so
		// that first ALTER fails harmlessly, while isprivate and ishide are added on the first run
		// only.
		qrstr = "ALTER TABLE books ADD COLUMN encoding integer";
		execSql(qrstr);

		qrstr = "ALTER TABLE books ADD COLUMN isprivate integer";
		execSql(qrstr);
		
		qrstr = "ALTER TABLE chapters ADD COLUMN ishide integer";
		execSql(qrstr);
		
		return true;
	}
	
	/**
	 * Runs one statement inside its own transaction; when execSQL throws, setTransactionSuccessful
	 * is skipped, so endTransaction in the finally block rolls the statement back, and the method
	 * prints the stack trace and returns false.
	 */
	private boolean execSql(String sql)
	{
		boolean ret = true;
		db.beginTransaction(); 
		try 
		{	try
			{
				db.execSQL(sql);
				db.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				ret = false;
				e.printStackTrace();
			}
			
	    }  finally 
	    {  
	        db.endTransaction(); 
	    }		

	    return ret;
	}
	
	/**
	 * Runs one statement without an explicit transaction while holding _writeLock, so callers that
	 * go through this path never execute statements at the same time; any exception is printed and
	 * reported as false.
	 */
	private boolean execSqlInQueue(String sql)
	{
		try
		{
			synchronized(_writeLock)
			{
				db.execSQL(sql);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	    	
	    return true;		
	}
	
	/**
	 * Records one item of a book, its href and media type, with isimage stored as given.
	 */
	public boolean addBookitem(String bookid,String href,String mediatype,int isimage)
	{
		String qrstr=String.format("insert into bookitems (bookid,href,mediatype,isimage) values('%s','%s','%s',%d)",
				getEscape(bookid),getEscape(href),getEscape(mediatype),isimage);
		return execSql(qrstr);
	}
	
	/**
	 * Note the parameter order addtime, status, updatetime differs from the column order addtime,
	 * updatetime, status; the format arguments follow the columns. Locale.US keeps the decimal
	 * point in %f, so 0.5f becomes 0.500000 rather than 0,500000, which would split one value into
	 * two in the values list. Integers wrapped in quotes are stored as numbers through SQLite's
	 * column affinity.
	 */
	public boolean addBookmark(int bookmarkType,String bookid,int chapterIndex,int chapterPageIndex,float totalPercent,float chapterPercent,String chapterTitle,String bookmarkText,String noteText,int addtime,int status,int updatetime)
	{
		String qrstr=String.format(Locale.US, "insert into bookmarks (bookmarktype,bookid,chapterindex,chapterpageindex,totalpercent,chapterpercent,chaptertitle,bookmarkText,noteText,addtime,updatetime,status) values('%d','%s','%d','%d','%f','%f','%s','%s','%s',%d,%d,%d)"
				,bookmarkType,getEscape(bookid),chapterIndex,chapterPageIndex,totalPercent,chapterPercent,getEscape(chapterTitle),getEscape(bookmarkText),getEscape(noteText),addtime,updatetime,status);
		return execSql(qrstr);
	}
	
	/**
	 * Builds the same insert as addBookmark and also runs it through execSql, in its own
	 * transaction rather than under _writeLock.
	 */
	public boolean addBookmarkInQueue(int bookmarkType,String bookid,int chapterIndex,int chapterPageIndex,float totalPercent,float chapterPercent,String chapterTitle,String bookmarkText,String noteText,int addtime,int status,int updatetime)
	{
		String qrstr=String.format(Locale.US, "insert into bookmarks (bookmarktype,bookid,chapterindex,chapterpageindex,totalpercent,chapterpercent,chaptertitle,bookmarkText,noteText,addtime,updatetime,status) values('%d','%s','%d','%d','%f','%f','%s','%s','%s',%d,%d,%d)"
				,bookmarkType,getEscape(bookid),chapterIndex,chapterPageIndex,totalPercent,chapterPercent,getEscape(chapterTitle),getEscape(bookmarkText),getEscape(noteText),addtime,updatetime,status);
		return execSql(qrstr);
	}
	
	/**
	 * Soft delete: the row stays, marked with the deleted status and the current timestamp, so
	 * getBookmarkList hides it while prepareReadingInfoSyncData still exports it.
	 */
	public boolean deleteBookmark(int bookmarkId)
	{
		String qrstr = String.format("update bookmarks set status=%d,updatetime=%d where id=%d", Consts.BOOKMARK_STATUS_DELETED,MiscUtils.getCurrentTimestamp(),bookmarkId);
		return execSql(qrstr);
	}

	//完全删除书签or重点，不是简单更下状态
	public boolean deleteBookmarkPermanent(Bookmark bookmark)
	{
		// A bookmark row is identified by book id, type and addtime, but the last-reading record
		// exists once per book, so for that type the addtime filter is dropped. For a bookmark of
		// book b1 added at 12345 the statement ends with "bookid='b1'  and addtime=12345".
		String extSql = String.format(" and addtime=%d",bookmark.addTime);
		if(bookmark.bookmarkType == Consts.BOOKMARK_TYPE_LASTREADING)
		{	extSql = "";
		}
		String qrstr = String.format("delete from bookmarks where bookmarktype=%d and bookid='%s' %s",bookmark.bookmarkType,
				getEscape(bookmark.bookId),extSql);
		return execSql(qrstr);
	}
	
	//完全删除书签or重点，不是简单更下状态
	public boolean deleteBookmarkPermanentInQueue(Bookmark bookmark)
	{
		// Same statement as deleteBookmarkPermanent, executed under _writeLock instead of inside a
		// transaction.
		String extSql = String.format(" and addtime=%d",bookmark.addTime);
		if(bookmark.bookmarkType == Consts.BOOKMARK_TYPE_LASTREADING)
		{	extSql = "";
		}
		String qrstr = String.format("delete from bookmarks where bookmarktype=%d and bookid='%s' %s",bookmark.bookmarkType,
				getEscape(bookmark.bookId),extSql);
		return execSqlInQueue(qrstr);
	}
	
	/**
	 * Updates position, texts and update time of the row with the given primary key.
	 */
	public boolean updateBookmark(int bookmarkid,String bookid,int chapterIndex,int chapterpageIndex,float totalpercent,float chapterpercent,
			String chapterTitle,String bookmarkText,String noteText,int updateTime)
	{
		String qrstr = String.format(Locale.US, "update bookmarks set chapterindex=%d,chapterpageindex=%d,totalpercent=%f,chapterpercent=%f,chaptertitle='%s',bookmarkText='%s',noteText='%s',updatetime=%d where id=%d"
				,chapterIndex,chapterpageIndex,totalpercent,chapterpercent,getEscape(chapterTitle),getEscape(bookmarkText),getEscape(noteText),updateTime,bookmarkid);
		return execSql(qrstr);
	}

	/**
	 * Upsert of the per-book last-reading record: an existing record is updated in place with its
	 * bookmark and note text cleared. Otherwise a new one is inserted with the current timestamp
	 * as addtime, normal status and update time 0.
	 */
	public boolean saveReadingProgress(String bookid,int chapterIndex,int chapterpageIndex,float totalpercent,float chapterpercent,
			String chapterTitle,int updateTime)
	{
		boolean ret;
		if(isBookLastReadingPostionExists(bookid) == true)
		{
			String qrstr = String.format(Locale.US, "update bookmarks set chapterindex=%d,chapterpageindex=%d,totalpercent=%f,chapterpercent=%f,chaptertitle='%s',bookmarkText='%s',noteText='%s',updatetime=%d where bookid='%s' and bookmarktype=%d"
					,chapterIndex,chapterpageIndex,totalpercent,chapterpercent,getEscape(chapterTitle),getEscape(""),getEscape(""),updateTime,getEscape(bookid),Consts.BOOKMARK_TYPE_LASTREADING);
			ret = execSqlInTransaction(qrstr);		
		}else
		{
			ret = addBookmark(Consts.BOOKMARK_TYPE_LASTREADING,bookid,chapterIndex,chapterpageIndex,totalpercent,chapterpercent,chapterTitle,"","",MiscUtils.getCurrentTimestamp(),Consts.BOOKMARK_STATUS_NORM,0);
		}
		return ret;		
	}
	
	//同步数据到数据库
	public void updateBookmarkForSync(Bookmark bookmark)
	{
		// Merges one bookmark received by sync. A record marked deleted is removed outright. An
		// existing one, matched as in isBookmarkExists, takes the incoming position, texts and
		// update time but keeps its stored status. An unknown one is inserted with the incoming
		// addtime, status and update time, so later syncs match it again.
		if(bookmark.status == Consts.BOOKMARK_STATUS_DELETED)
		{		deleteBookmarkPermanent(bookmark);			
		}else
		{	if(isBookmarkExists(bookmark) == true)
			{
				String extSql = String.format(" and addtime=%d",bookmark.addTime);
				if(bookmark.bookmarkType == Consts.BOOKMARK_TYPE_LASTREADING)
				{	extSql = "";
				}												
				String qrstr = String.format(Locale.US, "update bookmarks set chapterindex=%d,chapterpageindex=%d,totalpercent=%f,chapterpercent=%f,chaptertitle='%s',bookmarkText='%s',noteText='%s',updatetime=%d where bookid='%s' and bookmarktype=%d %s"
				,bookmark.chapterIndex,bookmark.chapterPageIndex,bookmark.totalPercent,bookmark.chapterPercent,getEscape(bookmark.chapterTitle),getEscape(bookmark.bookmarkText),
				getEscape(bookmark.noteText),bookmark.updateTime,getEscape(bookmark.bookId),bookmark.bookmarkType,extSql);
				execSql(qrstr);
			}else
			{
				addBookmark(bookmark.bookmarkType,bookmark.bookId,bookmark.chapterIndex,bookmark.chapterPageIndex,bookmark.totalPercent,
						bookmark.chapterPercent,bookmark.chapterTitle,bookmark.bookmarkText,bookmark.noteText,bookmark.addTime,bookmark.status,bookmark.updateTime);					
			}				
		}

	}
	
	/**
	 * Same merge as updateBookmarkForSync; only the update branch runs under _writeLock, while the
	 * delete, the existence check and the insert use the transaction-based methods.
	 */
	public void updateBookmarkForSyncInQueue(Bookmark bookmark)
	{
		if(bookmark.status == Consts.BOOKMARK_STATUS_DELETED)
		{		deleteBookmarkPermanent(bookmark);			
		}else
		{	if(isBookmarkExists(bookmark) == true)
			{
				String extSql = String.format(" and addtime=%d",bookmark.addTime);
				if(bookmark.bookmarkType == Consts.BOOKMARK_TYPE_LASTREADING)
				{	extSql = "";
				}												
				String qrstr = String.format(Locale.US, "update bookmarks set chapterindex=%d,chapterpageindex=%d,totalpercent=%f,chapterpercent=%f,chaptertitle='%s',bookmarkText='%s',noteText='%s',updatetime=%d where bookid='%s' and bookmarktype=%d %s"
				,bookmark.chapterIndex,bookmark.chapterPageIndex,bookmark.totalPercent,bookmark.chapterPercent,getEscape(bookmark.chapterTitle),getEscape(bookmark.bookmarkText),
				getEscape(bookmark.noteText),bookmark.updateTime,getEscape(bookmark.bookId),bookmark.bookmarkType,extSql);
				execSqlInQueue(qrstr);
			}else
			{
				addBookmarkInQueue(bookmark.bookmarkType,bookmark.bookId,bookmark.chapterIndex,bookmark.chapterPageIndex,bookmark.totalPercent,
						bookmark.chapterPercent,bookmark.chapterTitle,bookmark.bookmarkText,bookmark.noteText,bookmark.addTime,bookmark.status,bookmark.updateTime);					
			}				
		}

	}
	
	/**
	 * Matches with the same key as the permanent delete: book id and type, plus addtime for every
	 * type except last reading.
	 */
	public boolean isBookmarkExists(Bookmark bookmark)
	{
		String extSql = String.format(" and addtime=%d",bookmark.addTime);
		if(bookmark.bookmarkType == Consts.BOOKMARK_TYPE_LASTREADING)
		{	extSql = "";
		}		
		String qrstr = String.format("select id from bookmarks where bookid='%s' and bookmarktype=%d %s",
				getEscape(bookmark.bookId),bookmark.bookmarkType,extSql);
		
		boolean ret=false;
		Cursor result = db.rawQuery(qrstr, null);
		if(result.getCount()>0)
		{	ret=true;
		}
		
		result.close();
		
		return ret;		
	}

	
	/**
	 * Same lookup as isBookmarkExists, with the query and cursor handling held inside _writeLock.
	 */
	public boolean isBookmarkExistsInQueue(Bookmark bookmark)
	{
		String extSql = String.format(" and addtime=%d",bookmark.addTime);
		if(bookmark.bookmarkType == Consts.BOOKMARK_TYPE_LASTREADING)
		{	extSql = "";
		}		
		String qrstr = String.format("select id from bookmarks where bookid='%s' and bookmarktype=%d %s",
				getEscape(bookmark.bookId),bookmark.bookmarkType,extSql);
		
		boolean ret=false;
		synchronized(_writeLock)
		{
			Cursor result = db.rawQuery(qrstr, null);
			if(result.getCount()>0)
			{	ret=true;
			}
			
			result.close();			
		}
		
		return ret;		
	}
	/**
	 * Reads the book's last-reading record; if several rows match, the last one the cursor returns
	 * wins. Reading has a side effect: when no record exists, a zeroed one is inserted, and the
	 * returned bookmark carries id 0 rather than the new row's id.
	 */
	public Bookmark getReadingProgress(String bookid)
	{
		Bookmark bookmark =new Bookmark();;
		
		String qrstr = String.format("select id,chapterindex,chapterpageindex,totalpercent,chapterpercent,chaptertitle from bookmarks where bookid='%s' and bookmarktype=%d",
					getEscape(bookid),Consts.BOOKMARK_TYPE_LASTREADING);
		boolean needCreateReadingRecord = true;
		
		Cursor result = db.rawQuery(qrstr, null);
		result.moveToFirst();
		while(result.isAfterLast()==false)
		{	bookmark.bookmarkId = result.getInt(0);
			bookmark.chapterIndex = result.getInt(1);
			bookmark.chapterPageIndex = result.getInt(2);
			bookmark.totalPercent = result.getFloat(3);
			bookmark.chapterPercent = result.getFloat(4);
			bookmark.chapterTitle = result.getString(5);
			
			needCreateReadingRecord = false;
			
			result.moveToNext();
		}
		result.close();
		
		if(needCreateReadingRecord)
		{	
			// Later calls find this inserted record, so the placeholder is written only once per
			// book.
			addBookmarkInQueue(Consts.BOOKMARK_TYPE_LASTREADING,bookid,0,0,0.0f,0.0f,"","","",MiscUtils.getCurrentTimestamp(),Consts.BOOKMARK_STATUS_NORM,0);
			
			bookmark.bookmarkId = 0;
			bookmark.chapterIndex =0;
			bookmark.chapterPageIndex=0;
			bookmark.totalPercent=0.0f;
			bookmark.chapterPercent=0.0f;
			bookmark.chapterTitle="";
			
		}
			
		return bookmark;
	}

	/**
	 * Delegates directly to getReadingProgress without taking _writeLock.
	 */
	public Bookmark getReadingProgressInQueue(String bookid)
	{
		return getReadingProgress(bookid);
	}

	/**
	 * Looks up a bookmark of any type by book, chapter index and exact text. Fields start as zero
	 * and empty strings, so a miss returns a blank bookmark with id 0, and on several matches the
	 * last row wins.
	 */
	public Bookmark getBookmark(String bookId,int chapterIndex,String bookmarkText)
	{
		Bookmark bookmark =new Bookmark();
		bookmark.bookmarkId = 0;
		bookmark.chapterIndex =0;
		bookmark.chapterPageIndex=0;
		bookmark.totalPercent=0.0f;
		bookmark.chapterPercent=0.0f;
		bookmark.chapterTitle="";
		bookmark.bookmarkText = "";
		bookmark.noteText="";
		
		String qrstr = String.format("select id,chapterindex,chapterpageindex,totalpercent,chapterpercent,chaptertitle,bookmarktext,notetext from bookmarks where bookid='%s' and chapterindex=%d and bookmarktext='%s'",
					getEscape(bookId),chapterIndex,getEscape(bookmarkText));
		Cursor result = db.rawQuery(qrstr, null);
		
		result.moveToFirst();
		while(result.isAfterLast()==false)
		{	bookmark.bookmarkId = result.getInt(0);
			bookmark.chapterIndex = result.getInt(1);
			bookmark.chapterPageIndex = result.getInt(2);
			bookmark.totalPercent = result.getFloat(3);
			bookmark.chapterPercent = result.getFloat(4);
			bookmark.chapterTitle = result.getString(5);
			bookmark.bookmarkText = result.getString(6);
			bookmark.noteText = result.getString(7);
			result.moveToNext();
		}
		result.close();

		return bookmark;
	}
	
	/**
	 * Fetch by primary key; moveToNext starts before the first row, so a miss leaves the blank
	 * defaults set above and the id stays 0.
	 */
	public Bookmark getBookmark(int bookmarkId)
	{
		Bookmark bookmark =new Bookmark();
		bookmark.bookmarkId = 0;
		bookmark.chapterIndex =0;
		bookmark.chapterPageIndex=0;
		bookmark.totalPercent=0.0f;
		bookmark.chapterPercent=0.0f;
		bookmark.chapterTitle="";
		bookmark.bookmarkText = "";
		bookmark.noteText="";
		
		String qrstr = String.format("select id,chapterindex,chapterpageindex,totalpercent,chapterpercent,chaptertitle,bookmarktext,notetext from bookmarks where id=%d",
					bookmarkId);
		Cursor result = db.rawQuery(qrstr, null);
		
		while(result.moveToNext())
		{	bookmark.bookmarkId = result.getInt(0);
			bookmark.chapterIndex = result.getInt(1);
			bookmark.chapterPageIndex = result.getInt(2);
			bookmark.totalPercent = result.getFloat(3);
			bookmark.chapterPercent = result.getFloat(4);
			bookmark.chapterTitle = result.getString(5);
			bookmark.bookmarkText = result.getString(6);
			bookmark.noteText = result.getString(7);
		}
		result.close();

		return bookmark;
	}

	/**
	 * Replaces only the note text and update time of one bookmark row.
	 */
	public boolean updateNote(int bookmarkId,String noteText,int updateTime)
	{
		String qrstr = String.format("update bookmarks set notetext='%s',updatetime=%d where id=%d"
								,getEscape(noteText),updateTime,bookmarkId);
		return execSql(qrstr);
	}

	/**
	 * Title, author and subject are all overwritten on every row with this book id.
	 */
	public boolean updateBookInfo(String bookId,String newTitle,String newAuthor,String newSubject)
	{
		String qrstr = String.format("update books set title='%s',author='%s',subject='%s' where bookid='%s'"
								,getEscape(newTitle),getEscape(newAuthor),getEscape(newSubject),getEscape(bookId));
		return execSql(qrstr);
	}
	
	/**
	 * Built by concatenation since encoding is an int; the book id still goes through getEscape.
	 */
	public boolean updateBookEncoding(String bookId,int encoding)
	{
		String qrstr = "update books set encoding="+encoding+" where bookid='"+getEscape(bookId)+"'";
		return execSql(qrstr);
	}
	
	/**
	 * The insert-select-where-not-exists form makes the call idempotent: for a book id already
	 * present it inserts zero rows and still returns true because nothing threw.
	 */
	public boolean addBook(String bookid,String title,String author,String subject,String descript,String coverFile,int addtime)
	{
		String qrstr=String.format("insert into books (bookid,title,author,subject,descript,coverfile,addtime) select '%s','%s','%s','%s','%s','%s',%d where not exists(select id from books where bookid='%s')",
				getEscape(bookid),getEscape(title),getEscape(author),getEscape(subject),getEscape(descript),getEscape(coverFile),addtime,getEscape(bookid));
		
		return execSql(qrstr);
	}
	
	/**
	 * Same conditional insert as addBook, run under _writeLock.
	 */
	public boolean addBookInQueue(String bookid,String title,String author,String subject,String descript,String coverFile,int addtime)
	{
		String qrstr=String.format("insert into books (bookid,title,author,subject,descript,coverfile,addtime) select '%s','%s','%s','%s','%s','%s',%d where not exists(select id from books where bookid='%s')",
				getEscape(bookid),getEscape(title),getEscape(author),getEscape(subject),getEscape(descript),getEscape(coverFile),addtime,getEscape(bookid));
		
		return execSqlInQueue(qrstr);
	}
	
	/**
	 * Removes the book row, its chapters and all its bookmarks, each in a separate transaction. A
	 * failure in an earlier delete does not stop the later ones, and the result reflects only the
	 * bookmarks delete.
	 */
	public boolean deleteBookRecords(String bookid)
	{
		String qrstr=String.format("delete from books where bookid='%s'",getEscape(bookid));
		execSql(qrstr);
		qrstr=String.format("delete from chapters where bookid='%s'",getEscape(bookid));
		execSql(qrstr);
		qrstr=String.format("delete from bookmarks where bookid='%s'",getEscape(bookid));
		return execSql(qrstr);
		
	}
	
	/**
	 * The recent listings of getBookList and getBookSectionList, and the private listing of
	 * getBookList, keep only books whose value here is above 0.
	 */
	public boolean updateLastReadingTime(String bookid,int lastreadingtime)
	{
		String qrstr=String.format("update books set lastreadingtime=%d where bookid='%s'",lastreadingtime,getEscape(bookid));
		
		return execSql(qrstr);
	}
	
	/**
	 * Keyed by book id and spine path: a chapter already recorded with the same path is skipped,
	 * while the call still returns true. isHide goes into the ishide column that initDb adds with
	 * ALTER.
	 */
	public boolean addChapter(int level,String bookid,String title,String spinepath,long chapterFileSize,int chapterIndex,int isHide)
	{
		String qrstr=String.format("insert into chapters (level,bookid,title,spinepath,filesize,chapterindex,ishide) select %d,'%s','%s','%s',%d,%d,%d where not exists(select id from chapters where bookid='%s' and spinepath='%s')",
				level,getEscape(bookid),getEscape(title),getEscape(spinepath),chapterFileSize,chapterIndex,isHide,getEscape(bookid),getEscape(spinepath));
		
		return execSql(qrstr);
	}
	
	/**
	 * Same conditional insert as addChapter, run under _writeLock.
	 */
	public boolean addChapterInQueue(int level,String bookid,String title,String spinepath,long chapterFileSize,int chapterIndex,int isHide)
	{
		String qrstr=String.format("insert into chapters (level,bookid,title,spinepath,filesize,chapterindex,ishide) select %d,'%s','%s','%s',%d,%d,%d where not exists(select id from chapters where bookid='%s' and spinepath='%s')",
				level,getEscape(bookid),getEscape(title),getEscape(spinepath),chapterFileSize,chapterIndex,isHide,getEscape(bookid),getEscape(spinepath));
		
		return execSqlInQueue(qrstr);
	}
	
	/**
	 * All-or-nothing batch: the first statement that throws skips the rest, and because
	 * setTransactionSuccessful is never reached, endTransaction rolls back the statements already
	 * run. The error is only printed and the caller gets no result.
	 */
	public void inertOrUpdateDateBatch(ArrayList<String> sqls)
	{
		db.beginTransaction();  
        try 
        {  
        	for(String item:sqls)
        	{
        		db.execSQL(item);
        	} 
            db.setTransactionSuccessful();  
        } catch (Exception e) 
        {  
            e.printStackTrace();  
        }  
        finally
        {  
            db.endTransaction();  
        }  	    	    	
	}
	
	/**
	 * Behaves like the private execSql but is reachable from outside this class;
	 * saveReadingProgress uses it for its update.
	 */
	public boolean execSqlInTransaction(String sql)
	{
		boolean ret = true;
		db.beginTransaction(); 
		try 
		{	try
			{
				db.execSQL(sql);
				db.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				ret = false;
				e.printStackTrace();
			}
		}  finally 
		{  
	        db.endTransaction(); 
	    }  
		
		return ret;
	}

	/**
	 * Chooses the query by sorttype; any value without a case lists non-private books newest first
	 * by addtime. Rows whose isprivate was never set count as not private. Subject and author
	 * listings keep only rows equal to cond, ordered by title, and the private listing keeps only
	 * private books that were read.
	 */
	public ArrayList<Book> getBookList(int sorttype,String cond)
	{	
		ArrayList<Book> bookList = new ArrayList<Book>();
		
		String qrstr = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) order by addtime desc";
		
		switch(sorttype)
		{
		case Consts.SORT_INDEX_RECENT:
			qrstr = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) and lastreadingtime>0 order by lastreadingtime desc";
			break;
		case Consts.SORT_INDEX_SUBJECT:	//按subject
			qrstr = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) and subject='"+getEscape(cond)+"' order by title";
			break;
		case Consts.SORT_INDEX_AUTHOR:	//按author
			qrstr = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) and author='"+getEscape(cond)+"' order by title";
			break;
		case Consts.SORT_INDEX_PRIVATE:
			qrstr = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where isprivate is not null and isprivate=1 and lastreadingtime>0 order by lastreadingtime desc";
			break;
		}
		
		BookSection newBookSection = null;
		newBookSection = new BookSection();
		newBookSection.bookList=new Vector<Book>();
		
		Cursor rs = db.rawQuery(qrstr, null);		
		while(rs.moveToNext())
		{
			Book book = new Book();
			book.bookid = rs.getString(0);
			book.title=rs.getString(1);
			book.author=rs.getString(2);
			book.subject=rs.getString(3);
			book.descript=rs.getString(4);
			book.coverFile=rs.getString(5);
			book.addtime=rs.getInt(6);
			
			// Runs while rs is still open and costs one more query per book; it may also insert a
			// missing last-reading record.
			book.readingProgress = getReadingProgress(book.bookid);
			
			bookList.add(book);
		}
		
		rs.close();
		
		return bookList;
	}	
	
	/**
	 * Groups the selected books into named sections; a new section starts whenever the computed
	 * name differs from the previous row's, so grouping depends on the query's order. The queries
	 * match getBookList's except for the ordering of subject and author listings and the private
	 * listing, which here also includes unread books.
	 */
	public Vector<BookSection> getBookSectionList(int sorttype,String cond)
	{	
		Vector<BookSection> bookSectionsList = new Vector<BookSection>();		
		
		String curSectionName="";
		String prevSectionName="";
		
		String qrstr = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) order by addtime desc";
		
		switch(sorttype)
		{
		case Consts.SORT_INDEX_RECENT:
			qrstr = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) and lastreadingtime>0 order by lastreadingtime desc";
			break;
		case Consts.SORT_INDEX_SUBJECT:	//按subject
			qrstr = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) and subject='"+getEscape(cond)+"' order by subject";
			break;
		case Consts.SORT_INDEX_AUTHOR:	//按author
			qrstr = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) and author='"+getEscape(cond)+"' order by author";
			break;
		case Consts.SORT_INDEX_PRIVATE:
			qrstr = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where isprivate is not null and isprivate=1 order by lastreadingtime desc";
			break;
		}
		
		BookSection newBookSection = null;
		newBookSection = new BookSection();
		newBookSection.bookList=new Vector<Book>();
		
		int i=0;
		Cursor rs = db.rawQuery(qrstr, null);		
		while(rs.moveToNext())
		{
			Book book = new Book();
			book.bookid = rs.getString(0);
			book.title=rs.getString(1);
			book.author=rs.getString(2);
			book.subject=rs.getString(3);
			book.descript=rs.getString(4);
			book.coverFile=rs.getString(5);
			book.addtime=rs.getInt(6);
			int lastreadingtime=rs.getInt(7);
			
			book.readingProgress = getReadingProgress(book.bookid);
			
			// Add-time and read-time listings name sections by the text
			// MiscUtils.getDateDiffString returns for the timestamp, while subject and author
			// listings use the field itself, with null or empty mapped to "Undefined". For a
			// sorttype none of these cases handle, the name stays empty and no section gets a
			// name.
			switch(sorttype)
			{
			case Consts.SORT_INDEX_ADDTIME:
				curSectionName = MiscUtils.getDateDiffString(book.addtime);
				break;
			case Consts.SORT_INDEX_RECENT:
			case Consts.SORT_INDEX_PRIVATE:
				curSectionName = MiscUtils.getDateDiffString(lastreadingtime);
				break;
			case Consts.SORT_INDEX_SUBJECT:	//按subject
				curSectionName = book.subject;
				if(curSectionName == null || curSectionName.isEmpty())
				{	curSectionName = "Undefined";
				}
				break;
			case Consts.SORT_INDEX_AUTHOR:	//按author
				curSectionName = book.author;
				if (curSectionName == null || curSectionName.isEmpty())
				{	curSectionName = "Undefined";
				}
				break;
			}
			
			// Trace for names A, A, B: row 1 differs from the empty prevSectionName but i is 0, so
			// it only names the initial section; row 2 matches and joins it; row 3 differs with i
			// above 0, so the A section is stored and a fresh one named B is started.
			if(curSectionName.equals(prevSectionName) == false)
			{
				if(i>0)
				{
					bookSectionsList.add(newBookSection);
					
					newBookSection=new BookSection();
					newBookSection.bookList=new Vector<Book>();
				}
				
				newBookSection.sectionName = curSectionName;
			
			}
			
			prevSectionName = curSectionName;
			
			newBookSection.bookList.add(book);
			
			i++;			
		}
		
		// The open section is always appended, so an empty result still returns one section with
		// an empty book list and no name assigned.
		bookSectionsList.add(newBookSection);
		
		rs.close();
		
		return bookSectionsList;
	}
	/**
	 * Delegates directly to getBookList.
	 */
	public ArrayList<Book> getBookListInQueue(int sorttype,String cond)
	{	
		return getBookList(sorttype,cond);
	}
	
	/**
	 * Combines three queries: the book fields, left at Book defaults when the id is unknown; the
	 * sum of chapter file sizes; and the chapter count, which count(*) reports as 0 when the book
	 * has no chapters.
	 */
	public Book getBookInfo(String bookId)
	{
		Book book=new Book();
		String qrstr=String.format("select title,author,subject,descript,coverfile,addtime,encoding from books where bookid='%s'",getEscape(bookId));
		Cursor rs = db.rawQuery(qrstr, null);
		if(rs.moveToNext())
		{
			book.title=rs.getString(0);
			book.author=rs.getString(1);
			book.subject=rs.getString(2);
			book.descript=rs.getString(3);
			book.coverFile=rs.getString(4);
			book.addtime=rs.getInt(5);
			book.encoding=rs.getInt(6);
		}
		rs.close();
		
		long totalSize=0;
		qrstr = String.format("select sum(filesize) as size from chapters where bookid='%s'",getEscape(bookId));
		Cursor sizeRs=db.rawQuery(qrstr, null);
		if(sizeRs.moveToNext())
		{
			totalSize=sizeRs.getInt(0);
		}
		sizeRs.close();
		
		int chapterCount=0;
		qrstr = String.format("select count(*) as cnt from chapters where bookid='%s'",getEscape(bookId));
		Cursor countRs=db.rawQuery(qrstr, null);
		if(countRs.moveToNext())
		{
			chapterCount=countRs.getInt(0);
		}
		countRs.close();
		
		book.totalSize=totalSize;
		book.chapterCount=chapterCount;
		return book;
	}
	/**
	 * Delegates directly to getBookInfo.
	 */
	public Book getBookInfoInQueue(String bookId)
	{
		return getBookInfo(bookId);
	}

	/**
	 * Lists a book's chapters ordered by chapterindex; hidden ones, with ishide 1, are left out
	 * unless getAllItem is true, and rows with ishide null count as visible.
	 */
	public Vector<Chapter> getBookChapterList(String bookId,boolean getAllItem)
	{
		Vector<Chapter> chapterList=new Vector<Chapter>();		
		String title="";
		long chapSize=0;
		int chapIndex=0;
		int chapLevel=0;
		String chapterHref="";
		
		String extSql = " and (ishide is null or ishide<>1)";
		if(getAllItem==true)
		{	extSql = "";
		}
		String qrstr = String.format("select title,spinepath,filesize,chapterindex,level from chapters where bookid='%s' %s order by chapterindex",getEscape(bookId),extSql);
		Cursor rs = db.rawQuery(qrstr, null);		
		while(rs.moveToNext())
		{
			title=rs.getString(0);
			chapterHref=rs.getString(1);			
			chapSize=rs.getLong(2);
			chapIndex=rs.getInt(3);
			chapLevel=rs.getInt(4);
			
			Chapter chapter=new Chapter();
			try {
				// Spine paths are URL-decoded, so "ch%201.html" becomes "ch 1.html", before
				// fixChapterFilePath rebases them; if the charset is reported unsupported, the
				// undecoded text is kept.
				chapterHref = URLDecoder.decode(chapterHref,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			chapter.spinePath=fixChapterFilePath(chapterHref);
			chapter.title=title;
			chapter.chapterFileSize=chapSize;
			chapter.chapterIndex=chapIndex;
			chapter.level = chapLevel;
			
			chapterList.add(chapter);
		}
		rs.close();
		
		return chapterList;
	}
	
	/**
	 * Reads the first chapter with this index for the book, with the same decoding and path
	 * rebasing as getBookChapterList; hidden chapters are included, and a miss returns a Chapter
	 * with its default fields.
	 */
	public Chapter getChapterInfo(String bookId,int chapterIndex)
	{
		String qrstr = String.format("select title,spinepath,filesize,chapterindex,level from chapters where bookid='%s' and chapterindex=%d order by chapterindex",getEscape(bookId),chapterIndex);	
		
		Chapter chapter=new Chapter();

		Cursor rs = db.rawQuery(qrstr, null);		
		if(rs.moveToNext())
		{
			String title=rs.getString(0);
			String chapterHref=rs.getString(1);			
			long chapSize=rs.getLong(2);
			int chapIndex=rs.getInt(3);
			int chapLevel=rs.getInt(4);
			try
			{
				chapterHref = URLDecoder.decode(chapterHref,"UTF-8");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			chapter.spinePath=fixChapterFilePath(chapterHref);
			chapter.title=title;
			chapter.chapterFileSize=chapSize;
			chapter.chapterIndex=chapIndex;
			chapter.level=chapLevel;
		}
		
		rs.close();
		return chapter;
	}
	
	/**
	 * Sums the file sizes of all chapters before chapterIndex. With sizes 100, 200 and 300 at
	 * indexes 0, 1 and 2, chapterIndex 2 gives 300; chapterIndex 0 matches no rows, and sum over
	 * no rows yields NULL.
	 */
	public long getFinishedSize(String bookId,int chapterIndex)
	{
		long chapSize=0;
		String qrstr = String.format("select sum(filesize) as size from chapters where bookid='%s' and chapterindex<%d order by chapterindex",getEscape(bookId),chapterIndex);				
		
		Cursor rs = db.rawQuery(qrstr, null);
		if(rs.moveToNext())
		{	chapSize=rs.getLong(0);
		}
		rs.close();

		return chapSize;
	}
	
	/**
	 * Adds every chapter's file size in Java rather than with sum(); hidden chapters count as
	 * well.
	 */
	public long getBookTotalSize(String bookId)
	{
		long size = 0;
		
		String qrstr=String.format("select filesize from chapters where bookid='%s'",getEscape(bookId));
		Cursor rs=db.rawQuery(qrstr, null);
		while(rs.moveToNext())
		{
			size+=rs.getInt(0);
		}
		
		rs.close();
		return size;
	}
	
	/**
	 * Delegates directly to getBookTotalSize.
	 */
	public long getBookTotalSizeInQueue(String bookId)
	{
		return getBookTotalSize(bookId);
	}
	/**
	 * A chapter index of -1 means no chapter filter.
	 */
	public ArrayList<Bookmark> getBookmarkList(int bookmarkType,String bookId)
	{
		return getBookmarkList(bookmarkType,bookId,-1);
	}
	
	/**
	 * Lists bookmarks of one type for a book, newest addtime first, and restricts to one chapter
	 * when chapterIndex is 0 or more. Soft-deleted rows are excluded, and because status<>value is
	 * NULL when status is NULL, such rows are excluded too.
	 */
	public ArrayList<Bookmark> getBookmarkList(int bookmarkType,String bookId,int chapterIndex)
	{
		ArrayList<Bookmark> bookmarkList=new ArrayList<Bookmark>();
		String extSql="";
		
		if(chapterIndex>=0)
		{
			extSql = String.format(" and chapterindex=%d ", chapterIndex);
		}
		
		String qrstr = String.format("select id,chapterindex,chapterpageindex,totalpercent,chapterpercent,chaptertitle,bookmarktext,notetext,addtime from bookmarks where bookmarktype=%d and bookid='%s' and status<>%d %s order by addtime desc",
				bookmarkType,getEscape(bookId),Consts.BOOKMARK_STATUS_DELETED,extSql);
		Cursor rs = db.rawQuery(qrstr, null);
		while(rs.moveToNext())
		{
			Bookmark bookmark=new Bookmark();
			bookmark.bookId=bookId;
			bookmark.bookmarkId = rs.getInt(0);
			bookmark.chapterIndex  = rs.getInt(1);
			bookmark.chapterPageIndex = rs.getInt(2);
			bookmark.totalPercent = rs.getFloat(3);
			bookmark.chapterPercent = rs.getFloat(4);
			bookmark.chapterTitle = rs.getString(5);
			bookmark.bookmarkText = rs.getString(6);
			bookmark.noteText = rs.getString(7);
			bookmark.addTime = rs.getInt(8);
			
			bookmarkList.add(bookmark);
		}
		
		rs.close();
		return bookmarkList;
	}
	/**
	 * Delegates directly to the three-argument getBookmarkList.
	 */
	public ArrayList<Bookmark> getBookmarkListInQueue(int bookmarkType,String bookId,int chapterIndex)
	{
		return getBookmarkList(bookmarkType,bookId,chapterIndex);
	}
	
	/**
	 * All book ids, private ones included, in whatever order SQLite returns them.
	 */
	public Vector<String> getBookIdList()
	{
		Vector<String> bookIdList=new Vector<String>();

		String qrstr = "select bookid from books";
		Cursor rs=db.rawQuery(qrstr, null);
		while(rs.moveToNext())
		{
			String bid = rs.getString(0);
			bookIdList.add(bid);
		}		
		rs.close();
		
		return bookIdList;
	}
	
	public Vector<String> getBookIdListInQueue()
	{
		return getBookIdList();
	}
	
	/**
	 * Builds sync JSON shaped as {bookid: {bookmark row id: {column name: value}}}, with every
	 * value read as a string, so a totalpercent of 0.5 becomes "0.5". No status filter is applied,
	 * so soft-deleted bookmarks are exported with their deleted status. An exception while reading
	 * one book skips only that book's entry.
	 */
	public String prepareReadingInfoSyncData()
	{
		String qrstr;
		JSONObject bookmarkList_all = new JSONObject();
		
		Vector<String> bookIdList = getBookIdList();
		for(int i=0;i<bookIdList.size();i++)
		{
			try
			{
				String bid = bookIdList.get(i);
				
				qrstr = String.format("select id,bookmarktype,bookid,chapterindex,chapterpageindex,totalpercent,chapterpercent,chaptertitle,bookmarktext,notetext,addtime,status,updatetime from bookmarks where bookid='%s' order by bookmarktype desc",
						getEscape(bid));
				
				JSONObject bookmarkList = new JSONObject();
				Cursor rs = db.rawQuery(qrstr, null);
				while(rs.moveToNext())
				{
					JSONObject bookmarkDict = new JSONObject();
					String bookmarkId = rs.getString(0);
					String key,val;
					
					key="bookmarktype";
					val=rs.getString(1);
					bookmarkDict.put(key, val);
					
					key="bookid";
					val=rs.getString(2);
					bookmarkDict.put(key, val);
					
					key="chapterindex";
					val=rs.getString(3);
					bookmarkDict.put(key, val);
					
					key="chapterpageindex";
					val=rs.getString(4);
					bookmarkDict.put(key, val);
					
					key="totalpercent";
					val=rs.getString(5);
					bookmarkDict.put(key, val);

					key="chapterpercent";
					val=rs.getString(6);
					bookmarkDict.put(key, val);

					key="chaptertitle";
					val=rs.getString(7);
					bookmarkDict.put(key, val);

					key="bookmarktext";
					val=rs.getString(8);
					bookmarkDict.put(key, val);

					key="notetext";
					val=rs.getString(9);
					bookmarkDict.put(key, val);

					key="addtime";
					val=rs.getString(10);
					bookmarkDict.put(key, val);

					key="status";
					val=rs.getString(11);
					if(val=="")
					{val="0";}
					bookmarkDict.put(key, val);
					
					key="updatetime";
					val=rs.getString(12);
					if(val=="")
					{val="0";}
					bookmarkDict.put(key, val);
					
					bookmarkList.put(bookmarkId, bookmarkDict);
				}					
				rs.close();
				
				bookmarkList_all.put(bid, bookmarkList);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return bookmarkList_all.toString();
	}
	/**
	 * Delegates directly to prepareReadingInfoSyncData.
	 */
	public String prepareReadingInfoSyncDataInQueue()
	{
		return prepareReadingInfoSyncData();
	}
	/**
	 * Null or the empty literal returns false without a query; otherwise the result is true when
	 * any books row has this id.
	 */
	public boolean isBookExists(String bookid)
	{
		boolean ret=false;

		if(bookid==null || bookid=="")
		{	return ret;
		}
		String qrstr=String.format("select id from books where bookid='%s'",getEscape(bookid));
		Cursor rs = db.rawQuery(qrstr, null);
		if(rs.moveToNext())
		{	ret=true;
		}
		rs.close();
		
		return ret;
	}
	
	/**
	 * Delegates directly to isBookExists.
	 */
	public boolean isBookExistsInQueue(String bookid)
	{
		return isBookExists(bookid);
	}
	
	/**
	 * True when the book already has a last-reading record; saveReadingProgress uses this to
	 * choose between update and insert.
	 */
	public boolean isBookLastReadingPostionExists(String bookid)
	{
		boolean ret=false;
		String qrstr=String.format("select id from bookmarks where bookid='%s' and bookmarktype=%d",getEscape(bookid),Consts.BOOKMARK_TYPE_LASTREADING);
		Cursor rs = db.rawQuery(qrstr, null);
		if(rs.moveToNext())
		{	ret = true;
		}
		rs.close();
		
		return ret;
	}
	
	/**
	 * Delegates directly to isBookLastReadingPostionExists.
	 */
	public boolean isBookLastReadingPostionExistsInQueue(String bookid)
	{
		return isBookLastReadingPostionExists(bookid);
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal: it's becomes
	 * it''s. Null becomes the empty string, so nullable fields are stored as '' rather than NULL.
	 */
	public String getEscape(String keyWord)
	{
		String ret = "";
		
		if(keyWord==null)
		{
			
		}else
		{
			ret = keyWord;
			if(ret.length()>0)
			{
				ret = ret.replace("'", "''");
			}
		}
		
		return ret;
	}
	
	/**
	 * One entry per distinct subject over all books, private ones included; books without a
	 * subject yield a null entry.
	 */
	public ArrayList<String> getSubjectList()
	{
		ArrayList<String> subjectList=new ArrayList<String>();
		String qrstr = "select subject,count(id) as bookcount from books group by subject";
		Cursor rs = db.rawQuery(qrstr, null);
		String title;
		
		while(rs.moveToNext())
		{
			title=rs.getString(0);			
			subjectList.add(title);
		}
		rs.close();
		
		return subjectList;
	}

	/**
	 * Same grouping as getSubjectList, by author.
	 */
	public ArrayList<String> getAuthorList()
	{
		ArrayList<String> authorList=new ArrayList<String>();
		String qrstr = "select author,count(id) as bookcount from books group by author";
		Cursor rs = db.rawQuery(qrstr, null);
		String author;
		
		while(rs.moveToNext())
		{
			author=rs.getString(0);			
			authorList.add(author);
		}
		rs.close();
		
		return authorList;
	}
	
	/**
	 * Builds an IN list from the escaped ids, each followed by a comma; the closing '-1' item
	 * completes the list, so ["a","b"] gives in('a','b','-1'). With an empty list nothing is run
	 * and false is returned.
	 */
	public boolean setBookSubject(String subjectTitle, ArrayList<String> bookArray)
	{
		boolean ret = false;
		String bookids = "";
		for(int i=0;i<bookArray.size();i++)
		{
			bookids+=String.format("'%s',",getEscape(bookArray.get(i)));
		}
		
		if(bookids!="")
		{	bookids+="'-1'";
			String qrstr = String.format("update books set subject='%s' where bookid in(%s)", getEscape(subjectTitle),bookids);
			ret = execSql(qrstr);
		}
			
		return ret;
	}
	
	/**
	 * Same IN-list construction as setBookSubject, setting isprivate to the given value, which the
	 * listing queries compare with 1.
	 */
	public boolean setBookPrivate(ArrayList<String> bookIds, int isprivate)
	{
		boolean ret = false;
		String bookids = "";
		for(int i=0;i<bookIds.size();i++)
		{
			bookids+=String.format("'%s',",getEscape(bookIds.get(i)));
		}
		
		if(bookids!="")
		{	bookids+="'-1'";
			String qrstr = String.format("update books set isprivate=%d where bookid in(%s)", isprivate,bookids);
			ret = execSql(qrstr);
		}
			
		return ret;
	}
	
	//把保存的章节路径重新定位到当前外部存储根目录下
	public String fixChapterFilePath(String path)
	{
		// Rebases a stored path onto the current external storage root by keeping everything from
		// the marker directory onward: /old/root/document/epubReader/b1/c.html becomes the current
		// root followed by /document/epubReader/b1/c.html. The idx>0 test leaves paths without the
		// marker, or starting with it, unchanged.
		String specStr = "/document/epubReader/";
		String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		int idx = path.indexOf(specStr);
		if(idx>0)
		{
			path = sdcardPath+path.substring(idx, path.length());
		}
	    
		return path;
	}
	
}
