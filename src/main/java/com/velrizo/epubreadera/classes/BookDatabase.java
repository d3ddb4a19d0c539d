/*
 * Stores an e-reader's library in one SQLite file: books, their content items, chapter lists,
 * bookmarks with reading progress, and subjects. A lazily created singleton opens the database
 * under the app root's db directory, and createTables must run before the query methods, which use
 * the handle directly. SQL text is built with String.format, and string values pass through
 * escape, which doubles single quotes. Writes go through runInTransaction or updateInTransaction,
 * which run one statement per transaction and return false on failure, or through
 * executeSynchronized, which serialises callers on a static monitor. Reading progress is a
 * bookmark row of type BOOKMARK_TYPE_LASTREADING, one per book, which getFirstBookmark creates on
 * demand and which queryBooks and queryBookshelf attach to each book they return.
 */
package com.velrizo.epubreadera.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.velrizo.epubreadera.MyApplication;
import com.velrizo.epubreadera.reader.BookInfo;
import com.velrizo.epubreadera.reader.ReaderItemGroup;
import com.velrizo.epubreadera.reader.PageEntry;
import com.velrizo.epubreadera.reader.TocEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 书籍数据库操作类
 */
public final class BookDatabase {
	/**
	 * Assigned only by the constructor, and only after the database has opened; if the db
	 * directory cannot be made it stays null and getInstance returns null.
	 */
	private static BookDatabase instance = null;
	/**
	 * Handle shared by every method; it stays null when the constructor skips opening, and
	 * createTables checks for that case.
	 */
	private SQLiteDatabase database = null;
	/**
	 * A zero-length array used purely as a monitor; only executeSynchronized takes it, and the
	 * transaction helpers do not.
	 */
	private static final byte[] lock = new byte[0];  //用于同步数据库写操作的锁

	
	/**
	 * The constructor assigns instance itself, so the object created here is not stored directly;
	 * the static field is read afterwards instead.
	 */
	public static BookDatabase getInstance(){
		if(instance == null){
			new BookDatabase();
		}
		return instance;
	}
		
	/**
	 * 构造函数
	 */
	public BookDatabase() {
		// The file path is the app root string joined with "db/db", so the root directory string
		// must end with a separator for the file to land inside it.
		String appRootDir = ReaderUtils.getAppRootDir();
		String dbFile = "";
		
		//检查数据库目录
		String dbPath = appRootDir + "db/";
		// If the directory cannot be ensured, dbFile stays empty and the open below is skipped,
		// leaving both database and instance unset.
		if(!ReaderUtils.ensureDirectory(dbPath)){
			dbFile = "";
		}else{
			dbFile = dbPath + "db";
		}
		
		//数据库目录可用时打开数据库
		if(dbFile != ""){
			this.database = MyApplication.getInstance().openOrCreateDatabase(dbFile, Context.MODE_PRIVATE, null);
			// The singleton is published only once the handle is open.
			instance = this;
		}
	}
	
	/**
	 * 创建数据库表
	 */
	public final boolean createTables(){
		// Returns false without touching anything when the constructor could not open the
		// database.
		if(this.database == null) return false;
		
		// Each statement uses "if not exists", so createTables can run on every start; encoding is
		// in this schema and is also added by ALTER below for older files.
		String sqlText = "create table if not exists books (id integer primary key autoincrement,"
	                   +"bookid text,title text,author text,subject text,descript text,"
	                   +"coverfile text,addtime integer,lastreadingtime integer,encoding integer)";
		// Each CREATE runs in its own transaction; the first failure stops the remaining tables
		// from being created and returns false.
		if(!runInTransaction(sqlText)) return false;
		
		// A failed index is only logged, because lookups still work without it.
		try{
		  //创建书籍表索引
		  sqlText = "create index if not exists idxbookid on books(bookid)";
		  database.execSQL(sqlText);
		}catch(Exception ex){
		  Log.i("sqlite", "创建书签索引失败！");
		  ex.printStackTrace();
		}
		
		// Content items of a book, keyed by the same text bookid that the other tables use.
		sqlText = "create table if not exists bookitems (id integer primary key autoincrement,"
                 +"bookid text,href text,mediatype text,isimage integer)";
		if(!runInTransaction(sqlText)) return false;
		
		// Chapters carry the spine file path and file size; sumChapterFileSize and getBookInfo add
		// these sizes up, and chapterindex gives reading order.
		sqlText = "create table if not exists chapters (id integer primary key autoincrement,"
                 +"level integer,"
                 +"bookid text,title text,spinepath text,filesize integer,"
                 +"chapterindex integer)";
		if(!runInTransaction(sqlText)) return false;
		
		// One table holds reading progress, bookmarks and notes, told apart by bookmarktype;
		// status marks logical deletion, and addtime identifies an entry within one book and type.
		sqlText = "create table if not exists bookmarks (id integer primary key autoincrement,"
			 +"bookmarktype integer,bookid text,chapterindex integer,chapterpageindex integer, totalpercent  real,"
			 +"chapterpercent real,chaptertitle text,bookmarktext text,notetext text,addtime integer,updatetime integer,status integer)";
		if(!runInTransaction(sqlText)) return false;
		
		// The composite index matches the bookid plus bookmarktype lookups in saveBookmark,
		// saveReadingProgress, getFirstBookmark and queryBookmarks.
		try{
		  //创建书签表索引,便于查找
		  sqlText = "create index if not exists idx1 on bookmarks(bookid,bookmarktype)";
		  database.execSQL(sqlText);
		}catch(Exception ex){
		  Log.i("sqlite", "创建书签索引失败！");
		  ex.printStackTrace();
		}
		
		// The subject lists returned by querySubjects are built from books.subject, not from this
		// table.
		sqlText="create table if not exists subjects (id integer primary key autoincrement,"
				 +"subjecttitle text,sortnum integer,bookcount integer,canmodified integer)";    //书籍分类表
		if(!runInTransaction(sqlText)) return false;
		
		//为旧表补充字段，字段已存在时执行失败并被忽略
		sqlText="ALTER TABLE books ADD COLUMN encoding integer";
		runInTransaction(sqlText);
		// isprivate drives the private and non-private filters in queryBooks and queryBookshelf;
		// rows from before the column existed hold null, which those filters count as non-private.
		sqlText="ALTER TABLE books ADD COLUMN isprivate integer"; 
		runInTransaction(sqlText);
		// ishide lets queryChapters leave chapters out; null counts as visible.
		sqlText="ALTER TABLE chapters ADD COLUMN ishide integer";
		runInTransaction(sqlText);
		
		// True means every CREATE TABLE succeeded; the index and ALTER results do not affect it.
		return true;
	}
	
	/**
	 * 检查书籍是否存在
	 * @param bookId
	 * @return
	 */
	public final boolean bookExists(String bookId){
		if(bookId == null || bookId == "") return false;
		
		boolean result = true;
		// The id is quoted after escape, e.g. O'Neil becomes 'O''Neil' inside the literal.
		String sql = String.format("select id from books where bookid='%s'", BookDatabase.escape(bookId));
		
		Cursor cursor = this.database.rawQuery(sql, null);
		// True when at least one row matches, so duplicate rows also give true.
		result = cursor.moveToNext();
		cursor.close();
		
		return result;
	}
	
	/**
	 * 检查是否已经存在指定的书籍
	 * @param bookId
	 * @return
	 */
	public final boolean hasBook(String bookId){
		return bookExists(bookId);
	}
	
	/**
	 * 获取所有docId
	 * @return
	 */
	private Vector getBookIds(){
		// Collects every bookid, duplicates included, in no specified order; exportBookmarksJson
		// walks this list.
		Vector docIds = new Vector();
		String sql = "select bookid from books";
		
		Cursor cursor = this.database.rawQuery(sql, null);
		while(cursor.moveToNext()){
			String bookId = cursor.getString(0);
			docIds.add(bookId);
		}
		cursor.close();
		
		return docIds;
	}
	
	/**
	 * 替换内容中的单引号
	 * @param value
	 * @return
	 */
	public static String escape(String value){
		// null becomes an empty string, so it is written as '' rather than as the text null that
		// String.format would produce.
		if(value == null){
			value = "";
		}else if(value.length()>0){
			// SQLite reads a doubled quote inside a '...' literal as one quote, e.g. it's becomes
			// it''s.
			value = value.replace("'", "''");
		}
		return value;
	}
	
	/**
	 * 事务方式的对数据库操作，操作失败时返回false
	 * @param sqlText
	 */
	private boolean runInTransaction(String sqlText){
		// endTransaction commits only if setTransactionSuccessful was reached and otherwise rolls
		// back, so a failed statement leaves no change.
		database.beginTransaction(); //开始事务
		try {
			try {
				database.execSQL(sqlText);
				database.setTransactionSuccessful(); //设置事务成功要在事务结束前，否则事务会进行回滚
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any exception from execSQL is reported as false; the finally block still closes
				// the transaction.
				return false;
			}
		} finally {
			database.endTransaction(); //结束事务		
		}
	}
	
	/**
	 * 事务方式更新数据库，操作失败时返回false
	 * @param sqlText
	 */
	private boolean updateInTransaction(String sqlText){
		// Same sequence as runInTransaction; saveReadingProgress uses it for its update path.
		database.beginTransaction(); //开始事务
		try {
			try {
				database.execSQL(sqlText);
				database.setTransactionSuccessful();
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		} finally {
			database.endTransaction(); //结束事务
		}
	}
	
	/**
	 * 同步执行数据库sql语句
	 * @param sqlText
	 * @return
	 */
	private boolean executeSynchronized(String sqlText){
		try{
			// No explicit transaction is opened, so SQLite commits the statement on its own; the
			// monitor makes callers of this method run one at a time, and any exception yields
			// false.
			synchronized(lock) {
				database.execSQL(sqlText);
				return true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 修改书签／记录阅读进度
	 * @param bookmark
	 */
	public final void saveBookmark(PageEntry bookmark){
		// A DELETED-status entry removes rows physically, whereas hideBookmark only flags them.
		if(bookmark.status == Consts.BOOKMARK_STATUS_DELETED){
			//删除书签
		    String extWhere = String.format(" and addtime=%d", bookmark.addTime);
		    // Reading progress is one row per book, so it is matched by book and type only; the
		    // other types also match on addtime.
		    if(bookmark.bookmarkType == Consts.BOOKMARK_TYPE_LASTREADING){
		    	extWhere = "";			
		    }
		    // With extWhere empty, every row of that type for the book is deleted.
		    String sql = String.format("delete from bookmarks where bookmarktype=%d and bookid='%s' %s", bookmark.bookmarkType,
		    		BookDatabase.escape(bookmark.bookId), extWhere);
		    this.runInTransaction(sql);
		}else{
			//保存书签		
		   boolean exist = false;
		   // Uses the same matching rule as the delete branch to decide between update and insert.
		   String extWhere = String.format(" and addtime=%d", bookmark.addTime);
		   if(bookmark.bookmarkType == Consts.BOOKMARK_TYPE_LASTREADING){
			extWhere = "";			
		   }		
		   String sql = String.format("select id from bookmarks where bookid='%s' and bookmarktype=%d %s",
				                  BookDatabase.escape(bookmark.bookId), bookmark.bookmarkType, extWhere);
		   Cursor cursor = this.database.rawQuery(sql, null);
		   // Any number of matches counts as existing, and the update below then changes all of
		   // them; status and addtime are not rewritten there.
		   exist = cursor.getCount() > 0;
		   cursor.close();
		
		   if(exist == true){
			//更新数据库
		        extWhere = String.format(" and addtime=%d", bookmark.addTime);
		        if(bookmark.bookmarkType == Consts.BOOKMARK_TYPE_LASTREADING){
		        	extWhere = "";
		        }
		        // Locale.US keeps %f using a dot, e.g. 0.500000; under a locale with a decimal
		        // comma the value would read 0,500000 and the comma would break the SET list.
		        sql = String.format(Locale.US, "update bookmarks set chapterindex=%d,chapterpageindex=%d,totalpercent=%f,"
			            +"chapterpercent=%f,chaptertitle='%s',bookmarkText='%s',noteText='%s',updatetime=%d "
			            +"where bookid='%s' and bookmarktype=%d %s",
			            bookmark.chapterIndex, bookmark.chapterPageIndex, bookmark.totalPercent, bookmark.chapterPercent, BookDatabase.escape(bookmark.chapterTitle), 
			            BookDatabase.escape(bookmark.bookmarkText), BookDatabase.escape(bookmark.noteText), bookmark.updateTime, 
			            BookDatabase.escape(bookmark.bookId), bookmark.bookmarkType, extWhere);
		        	
		        // The update runs through executeSynchronized rather than a transaction, and its
		        // result is not returned.
		        this.executeSynchronized(sql);
		    }else{
			//插入新记录
			insertBookmarkWithStatus(bookmark.bookmarkType, bookmark.bookId, bookmark.chapterIndex,
					bookmark.chapterPageIndex, bookmark.totalPercent, bookmark.chapterPercent, bookmark.chapterTitle, bookmark.bookmarkText, bookmark.noteText, bookmark.addTime,
					bookmark.status, bookmark.updateTime);
		   }
	     }
	}
	
	/**
	 * 批量执行sql语句
	 * @param sqlList
	 */
	public final void executeBatch(ArrayList sqlList){
		// All statements share one transaction: if any throws, none are committed and the method
		// returns silently. A non-String element throws ClassCastException, which is caught the
		// same way.
		database.beginTransaction(); //开始事务
		try {
			try {
				for(int i=0; i < sqlList.size(); i++){
					String sqlText = (String)sqlList.get(i);
					database.execSQL(sqlText);
				}
				database.setTransactionSuccessful();
				return;
	
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		} finally {
			database.endTransaction(); //结束事务		
		}
	}
	
	/**
	 * 删除指定ID的书签(逻辑上删除)
	 * @param bookmarkId
	 * @return
	 */
	public final boolean hideBookmark(int bookmarkId){
		// Logical delete: the row stays with DELETED status and a fresh update time, so
		// queryBookmarks skips it while exportBookmarksJson still includes it.
		String sql=String.format("update bookmarks set status=%d,updatetime=%d where id=%d", Consts.BOOKMARK_STATUS_DELETED, 
				ReaderUtils.currentUnixTime(), bookmarkId);
		return this.runInTransaction(sql);
	}
	
	/**
	 * 更新指定书签的note
	 * @param bookmarkId
	 * @param noteText
	 * @param updateTime
	 * @return
	 */
	public final boolean updateBookmarkNote(int bookmarkId, String noteText, int updateTime){
		// The update time comes from the caller here, whereas hideBookmark stamps the current
		// time.
		String sql=String.format("update bookmarks set notetext='%s',updatetime=%d where id=%d", BookDatabase.escape(noteText),
				updateTime, bookmarkId);
		return this.runInTransaction(sql);
	}
	
	/**
	 * 插入一条书签到数据,状态为0
	 * @param bookmarkType
	 * @param bookId
	 * @param chapterIndex
	 * @param chapterPageIndex
	 * @param totalPercent
	 * @param chapterPercent
	 * @param chapterTitle
	 * @param bookmarkText
	 * @param bookNoteText
	 * @param dateTime
	 * @param updateTime
	 */
	public final boolean insertBookmark(int bookmarkType, String bookId, int chapterIndex, int chapterPageIndex,
			float totalPercent, float chapterPercent, String chapterTitle, String bookmarkText, String bookNoteText,
			int dateTime, int updateTime){
		// Always inserts NORM status; the numbers are quoted in VALUES, and SQLite turns them back
		// into numbers through the column affinity.
		int statusFlag = Consts.BOOKMARK_STATUS_NORM; //默认状态
		String sql=String.format(Locale.US, "insert into bookmarks (bookmarktype,bookid,chapterindex,chapterpageindex," +
				"totalpercent,chapterpercent,chaptertitle,bookmarkText,noteText,addtime,updatetime,status) " +
				"values('%d','%s','%d','%d','%f','%f','%s','%s','%s',%d,%d,%d)", 
				bookmarkType, BookDatabase.escape(bookId), chapterIndex, chapterPageIndex, totalPercent,
				chapterPercent, BookDatabase.escape(chapterTitle), BookDatabase.escape(bookmarkText), 
				BookDatabase.escape(bookNoteText),dateTime, updateTime, statusFlag);
		
		return this.runInTransaction(sql);
	}
	
	/**
	 * 插入一条书签到数据
	 * @param bookmarkType
	 * @param bookId
	 * @param chapterIndex
	 * @param chapterPageIndex
	 * @param totalPercent
	 * @param chapterPercent
	 * @param chapterTitle
	 * @param bookmarkText
	 * @param bookNoteText
	 * @param dateTime
	 * @param status
	 * @param updateTime
	 */
	public final boolean insertBookmarkWithStatus(int bookmarkType, String bookId, int chapterIndex, int chapterPageIndex,
			float totalPercent, float chapterPercent, String chapterTitle, String bookmarkText, String bookNoteText,
			int dateTime, int status, int updateTime){
		// The status parameter comes before updateTime in the signature, but the format arguments
		// follow the column list, where updatetime precedes status.
		String sql=String.format(Locale.US, "insert into bookmarks (bookmarktype,bookid,chapterindex,chapterpageindex," +
				"totalpercent,chapterpercent,chaptertitle,bookmarkText,noteText,addtime,updatetime,status) " +
				"values('%d','%s','%d','%d','%f','%f','%s','%s','%s',%d,%d,%d)", 
				bookmarkType, BookDatabase.escape(bookId), chapterIndex, chapterPageIndex, totalPercent,
				chapterPercent, BookDatabase.escape(chapterTitle), BookDatabase.escape(bookmarkText), 
				BookDatabase.escape(bookNoteText), dateTime, updateTime, status);
		
		return this.runInTransaction(sql);
	}
	
	/**
	 * 更新书籍编码类型
	 * @param bookId
	 * @param encoding
	 * @return
	 */
	public final boolean updateBookEncoding(String bookId, int encoding){
		// encoding is an int appended directly; only the bookid is escaped.
		String sql="update books set encoding="+encoding +" where bookid='"+BookDatabase.escape(bookId)+"'";
		return this.runInTransaction(sql);
	}
	
	/**
	 * 保存阅读记录到数据库
	 * @param bookId
	 * @param chapterIndex
	 * @param chapterPageIndex
	 * @param totalPercent
	 * @param chapterPercent
	 * @param chapterTitle
	 * @param dateTime
	 * @return
	 */
	public final boolean saveReadingProgress(String bookId,int chapterIndex, int chapterPageIndex,
			float totalPercent, float chapterPercent, String chapterTitle, int dateTime){
		boolean success = false;
		
		//检查当前阅读进度是否存在
		success = false;
		// Looks for the single progress row of this book.
		String sql = String.format("select id from bookmarks where bookid='%s' and bookmarktype=%d",
                BookDatabase.escape(bookId), Consts.BOOKMARK_TYPE_LASTREADING); //0-自动记录阅读进度
		Cursor cursor = this.database.rawQuery(sql, null);
		success = cursor.moveToNext();
		cursor.close();
			
		if(success){
			// Each progress update clears bookmarkText and noteText to empty strings and sets
			// updatetime to dateTime.
			sql = String.format(Locale.US, "update bookmarks set chapterindex=%d,chapterpageindex=%d,totalpercent=%f,"
                                +"chapterpercent=%f,chaptertitle='%s',bookmarkText='%s',noteText='%s',"
                                +"updatetime=%d where bookid='%s' and bookmarktype=%d",
								chapterIndex, chapterPageIndex, totalPercent, chapterPercent, 
								BookDatabase.escape(chapterTitle), "", "", 
								dateTime, BookDatabase.escape(bookId), Consts.BOOKMARK_TYPE_LASTREADING);
			// Returns the transaction's success for the update path.
			success = this.updateInTransaction(sql);
		}else{
			// A new progress row gets the current time as addtime and 0 as updatetime, so dateTime
			// is used only on the update path.
			success = this.insertBookmark(Consts.BOOKMARK_TYPE_LASTREADING, bookId, chapterIndex, chapterPageIndex,
					totalPercent, chapterPercent, chapterTitle, "", "", ReaderUtils.currentUnixTime(), 0);
		}
		
		return success;
	}
	
	/**
	 * 插入一本书，如果以前不存在
	 * @param bookId
	 * @param title
	 * @param author
	 * @param subject
	 * @param descript
	 * @param coverFile
	 * @param addTime
	 */
	public final boolean insertBook(String bookId,String title,String author,String subject,String descript,
			String coverFile, int addTime){
		// INSERT ... SELECT ... WHERE NOT EXISTS turns the insert into a no-op when the bookid is
		// already present, so a repeated call still returns true; encoding, lastreadingtime and
		// isprivate start as null.
		String sql = String.format("insert into books (bookid,title,author,subject,descript,coverfile,addtime) " +
				"select '%s','%s','%s','%s','%s','%s',%d where not exists(select id from books where bookid='%s')", 
				BookDatabase.escape(bookId), BookDatabase.escape(title), BookDatabase.escape(author), BookDatabase.escape(subject), 
				BookDatabase.escape(descript), BookDatabase.escape(coverFile), addTime, BookDatabase.escape(bookId));
		
		return this.executeSynchronized(sql);  //使用同步方式进行操作,多线程问题
	}
	
	/**
	 * 移动图书分类
	 * @param newSubject
	 * @param bookIds 图书id列表
	 * @return
	 */
	public final boolean updateBookSubject(String newSubject,ArrayList bookIds){
		boolean result = false;
		String sqlText = "";
		String paramText = "";
		
		for(int i=0; i < bookIds.size(); i++){
			// String.valueOf accepts any element type, e.g. an Integer 12 becomes '12'.
			String bookId = BookDatabase.escape(String.valueOf(bookIds.get(i)));
			paramText = paramText +String.format("'%s',",bookId);
		}
		
		if(paramText != ""){
			// The trailing '-1' closes the list after the last comma, e.g. ids a and b give
			// in('a','b','-1'). With an empty list no statement runs and false is returned.
			paramText = paramText+"'-1'";
			sqlText = String.format("update books set subject='%s' where bookid in(%s)", 
					BookDatabase.escape(newSubject), paramText);
			result = this.runInTransaction(sqlText);
		}
		
		return result;
	}
	
	/**
	 * 更新图书的私有属性
	 * @param bookIds 图书id列表
	 * @param isPrivate
	 * @return
	 */
	public final boolean updateBookPrivate(ArrayList bookIds, int isPrivate){
		boolean result = false;
		String sqlText = "";
		String paramText = "";
		
		for(int i=0; i < bookIds.size(); i++){
			// Builds the IN list the same way as updateBookSubject, including the trailing '-1'
			// entry.
			String bookId = BookDatabase.escape(String.valueOf(bookIds.get(i)));
			paramText = paramText +String.format("'%s',",bookId);
		}
		
		if(paramText != ""){
			paramText = paramText+"'-1'";
			sqlText = String.format("update books set isprivate=%d where bookid in(%s)", 
					isPrivate, paramText);
			result = this.runInTransaction(sqlText);
		}
		
		return result;	
	}	
	
	/**
	 * 根据id获取一条书签记录
	 * @param bookmarkId
	 * @return
	 */
	public final PageEntry getBookmarkById(int bookmarkId){
		// These defaults are returned when no row matches: id 0, zero positions and empty strings.
		PageEntry bookPage = new PageEntry();
		
		bookPage.id = 0;
		bookPage.chapterIndex = 0;
		bookPage.chapterPageIndex = 0;
	    bookPage.totalPercent = 0;
		bookPage.chapterPercent = 0;
		bookPage.chapterTitle = "";
		bookPage.bookmarkText = "";	
		bookPage.noteText = "";
		
		String sql = String.format("select id,chapterindex,chapterpageindex,totalpercent,chapterpercent," +
				                   "chaptertitle,bookmarktext,notetext from bookmarks where id=%d", bookmarkId);
		Cursor cursor = this.database.rawQuery(sql, null);
		// id is the primary key, so at most one row is read; bookId and addTime are left unset.
		while(cursor.moveToNext()){
			bookPage.id = cursor.getInt(0);
			bookPage.chapterIndex = cursor.getInt(1);
			bookPage.chapterPageIndex = cursor.getInt(2);
		    bookPage.totalPercent = cursor.getFloat(3);
			bookPage.chapterPercent = cursor.getFloat(4);
			bookPage.chapterTitle = cursor.getString(5);
			bookPage.bookmarkText = cursor.getString(6);	
			bookPage.noteText = cursor.getString(7);		
		}
		cursor.close();
		
		return withDisplayNames(bookPage);
	}
	
	/**
	 * 获取一个默认的阅读记录
	 * @param bookId
	 * @return
	 */
	public final PageEntry getDefaultBookmark(String bookId){
		return getFirstBookmark(bookId);
	}
	
	/**
	 * 获取第一行阅读记录
	 * @param bookId
	 * @return
	 */
	public final PageEntry getFirstBookmark(String bookId){
		// When several progress rows exist, the loop leaves the values of the last row read.
		PageEntry pageBookmark = new PageEntry();
		
		String sql = String.format("select id,chapterindex,chapterpageindex,totalpercent,chapterpercent,"
                                   +"chaptertitle from bookmarks where bookid='%s' and bookmarktype=%d",
				BookDatabase.escape(bookId), Consts.BOOKMARK_TYPE_LASTREADING);	
		Cursor cursor = this.database.rawQuery(sql, null);
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs and
		// isEmpty stays true.
		cursor.moveToFirst();
		boolean isEmpty = true;
		
		while(!cursor.isAfterLast()){
			isEmpty = false;
			pageBookmark.id = cursor.getInt(0);
			pageBookmark.chapterIndex = cursor.getInt(1);
			pageBookmark.chapterPageIndex = cursor.getInt(2);
		    pageBookmark.totalPercent = cursor.getFloat(3);
			pageBookmark.chapterPercent = cursor.getFloat(4);
			pageBookmark.chapterTitle = cursor.getString(5);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		//如果阅读记录为空
		if(isEmpty){
			// A read therefore inserts a zeroed progress row, and later calls find it; the
			// returned entry still has id 0 rather than the new row's id, and its bookId is not
			// set.
			insertBookmarkWithStatus(Consts.BOOKMARK_TYPE_LASTREADING, bookId, 0, 0, 0, 0, "","","", ReaderUtils.currentUnixTime(), Consts.BOOKMARK_STATUS_NORM, 0);
			pageBookmark.id = 0;
			pageBookmark.chapterIndex = 0;
			pageBookmark.chapterPageIndex = 0;
		    pageBookmark.totalPercent = 0;
			pageBookmark.chapterPercent = 0;
			pageBookmark.chapterTitle = "";
		}
		
		return withDisplayNames(pageBookmark);
	}
	
	/**
	 * 获取所有一定条件的书籍（含缺省阅读进度记录）
	 * @param viewMode
	 * @param qualifier
	 * @return
	 */
	public final ArrayList queryBooks(int viewMode, String qualifier){
		ArrayList bookList = new ArrayList();
		
		String sql = ""; //默认查询所有非私有书籍
		// The default query covers SORT_INDEX_ADDTIME and any mode not listed below.
		sql = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) order by addtime desc";
		
		switch(viewMode){
		case Consts.SORT_INDEX_RECENT:
			// Books never read have a null or zero lastreadingtime and are left out of the recent
			// view.
			sql = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) and lastreadingtime>0 order by lastreadingtime desc";
			break;
		case Consts.SORT_INDEX_SUBJECT:
			sql = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) "
				  +"and subject='"+BookDatabase.escape(qualifier)+"' order by title";
			break;
			
		case Consts.SORT_INDEX_AUTHOR:
			sql = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) "
				    +"and author='"+BookDatabase.escape(qualifier)+"' order by title";
			break;
			
		// Private view: every private book, as in queryBookshelf.
		case Consts.SORT_INDEX_PRIVATE:
			sql = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books "
			        +"where isprivate is not null and isprivate=1 order by lastreadingtime desc";
			break;
		}
		
		//获取书籍列表
		ReaderItemGroup  readerItemGrp = new ReaderItemGroup();
		readerItemGrp.entries = new Vector<BookInfo>();

		// Rows are read in the order produced by the query chosen above.
		Cursor cursor = this.database.rawQuery(sql, null);
		while(cursor.moveToNext()){
			BookInfo bookInfo = new BookInfo();
			
			bookInfo.bookId = cursor.getString(0);
			bookInfo.title = cursor.getString(1);
			bookInfo.author = cursor.getString(2);
			bookInfo.subject = cursor.getString(3);
			bookInfo.description = cursor.getString(4);
			bookInfo.coverFile = cursor.getString(5);	
			bookInfo.addTime = cursor.getInt(6);
			bookInfo.detail = bookInfo.author;
			bookInfo.path = bookInfo.bookId;
			bookInfo.coverSource = bookInfo.coverFile;
			bookInfo.filePath = bookInfo.coverFile;
			// Each book costs one more query, and a book without progress gets a zeroed progress
			// row inserted here.
			bookInfo.readingProgress = getFirstBookmark(bookInfo.bookId);
			
			bookList.add(bookInfo);
		}
		cursor.close();
		
		return bookList;
	}
	
	/**
	 * 查询目录
	 * @param bookId
	 * @param includeHidden 是否包含隐藏的章节
	 * @return
	 */
	public final Vector queryChapters(String bookId, boolean includeHidden){
		Vector chapterList = new Vector();
		String conditions = "";
		if(!includeHidden){
			// null counts as not hidden, so chapters from before the ishide column existed stay
			// visible.
			conditions = " and (ishide is null or ishide<>1)";
		}
		
		String sql = String.format("select title,spinepath,filesize,chapterindex,level from chapters "
                +"where bookid='%s' %s order by chapterindex", BookDatabase.escape(bookId), conditions);
		
		Cursor cursor=this.database.rawQuery(sql, null);
		while(cursor.moveToNext()){
			String title = cursor.getString(0);
			String filePath = cursor.getString(1);
			long fileSize = cursor.getLong(2);
			int chapterIndex = cursor.getInt(3);
			int level = cursor.getInt(4);
			
			TocEntry chapter = new TocEntry();
			// spinepath is stored decoded (EpubParser decodes the href), so it is used as it is.
			chapter.filePath = BookDatabase.toLocalPath(filePath);
			chapter.title = title;
			chapter.fileSize = fileSize;
			chapter.chapterIndex = chapterIndex;
			chapter.level = level;
			// entryId mirrors chapterIndex, and offset is filled with the file size.
			chapter.entryId = chapterIndex;
			chapter.href = chapter.filePath;
			chapter.offset = fileSize;
			
			chapterList.add(chapter);			
		}
		
		cursor.close();
		
		return chapterList;
	}
	
	/**
	 * 获取指定条件的书签／笔记
	 * @param bookMarkType,0-阅读进度,1-有效书签，2-有效笔记
	 * @param bookId
	 * @return
	 */
	public final ArrayList queryAllBookmarks(int bookMarkType, String bookId){
		return queryBookmarks(bookMarkType, bookId, -1);
	}
	
	/**
	 * 获取指定条件的书签／笔记
	 * @param bookMarkType, 0-阅读进度,1-有效书签，2-有效笔记,
	 * @param bookId
	 * @param chapterIndex  小于0 忽略chapterindex
	 * @return
	 */
	public final ArrayList queryBookmarks(int bookMarkType, String bookId, int chapterIndex){
		ArrayList bookmarkList = new ArrayList();
		
		String strChapterIndex = "";
		// A negative index drops the chapter filter, which is how queryAllBookmarks gets every
		// entry.
		if(chapterIndex >= 0){
			strChapterIndex = String.format(" and chapterindex=%d ", chapterIndex);
		}
		
		// Logically deleted entries are excluded, and the newest addtime comes first.
		String sql=String.format("select id,chapterindex,chapterpageindex,totalpercent,chapterpercent,"
		    		+"chaptertitle,bookmarktext,notetext,addtime from bookmarks where "
		    		+"bookmarktype=%d and bookid='%s' and status<>%d %s order by addtime desc", 
		    		bookMarkType, BookDatabase.escape(bookId), Consts.BOOKMARK_STATUS_DELETED, strChapterIndex);
		
		Cursor cursor=this.database.rawQuery(sql, null);
		while(cursor.moveToNext()){
		   PageEntry page = new PageEntry();
		   page.bookId = bookId;
		   page.id=cursor.getInt(0);
		   page.chapterIndex=cursor.getInt(1);
		   page.chapterPageIndex=cursor.getInt(2);
		   page.totalPercent=cursor.getFloat(3);
		   page.chapterPercent=cursor.getFloat(4);
		   page.chapterTitle=cursor.getString(5);
		   page.bookmarkText=cursor.getString(6);
		   page.noteText=cursor.getString(7);
		   page.addTime=cursor.getInt(8);
		   
		   bookmarkList.add(withDisplayNames(page));
		}
		cursor.close();
		
		return bookmarkList;
	}
	
	/**
	 * 获得书架上的图书
	 * @param orderMode,0-按添加时间，1-按上次阅读时间，2-按分类，3-按作者，4-私有书籍
	 * @param qualifier
	 * @return
	 */
	public final Vector queryBookshelf(int orderMode, String qualifier){
		// Groups consecutive rows that share a label; the SQL orders by the field the label comes
		// from, so equal labels arrive next to each other, and in subject or author mode the
		// filter leaves a single label.
		Vector bookshelfItems = new Vector(); //按分组保存的书架项
		String subItem = "";
		String itemText = "";
		int i = 0;
		
		ReaderItemGroup readerItemGrp = new ReaderItemGroup();
		readerItemGrp.entries = new Vector<BookInfo>();
		
		//默认查询所有非私有书籍
		String sql = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) " 
    		         +"order by addtime desc";
		
		//创建查询语句
		switch(orderMode){
		// Recent and private views order by last reading time, which also supplies their group
		// labels below.
		case Consts.SORT_INDEX_RECENT:
			sql = "select bookid,title,author,subject,descript,coverfile,addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) "
	    		   +"and lastreadingtime>0 order by lastreadingtime desc";
			break;
			
					
		case Consts.SORT_INDEX_SUBJECT:
			sql = "select bookid,title,author,subject,descript,coverfile"
	    		   +",addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) "
	    		   +"and subject='"+BookDatabase.escape(qualifier)+"' order by subject";
			break;
			
		case Consts.SORT_INDEX_AUTHOR:
			sql = "select bookid,title,author,subject,descript,coverfile"
	    		   +",addtime,lastreadingtime from books where (isprivate is null or isprivate<>1) "
	    		   +"and author='"+BookDatabase.escape(qualifier)+"' order by author";
			break;
			
		case Consts.SORT_INDEX_PRIVATE:
			sql = "select bookid,title,author,subject,descript,coverfile"
				   +",addtime,lastreadingtime from books where isprivate is not null and isprivate=1 "
	    		   +"order by lastreadingtime desc";
			break;
		}
		
		//获取书籍列表
		String preItem = "";
		// preItem starts empty, so the first row always opens a group.
		Cursor cursor = this.database.rawQuery(sql, null);
		while(cursor.moveToNext()){
			BookInfo bookitem = new BookInfo();
			bookitem.bookId = cursor.getString(0);
			bookitem.title = cursor.getString(1);
			bookitem.author = cursor.getString(2);
			bookitem.subject = cursor.getString(3);
			bookitem.description = cursor.getString(4);
			bookitem.coverFile = cursor.getString(5);	
			bookitem.addTime = cursor.getInt(6);
			bookitem.detail = bookitem.author;
			bookitem.path = bookitem.bookId;
			bookitem.coverSource = bookitem.coverFile;
			bookitem.filePath = bookitem.coverFile;
			int lastReadingTime = cursor.getInt(7);		
			
			//====为列表分组====
			bookitem.readingProgress = getFirstBookmark(bookitem.bookId); //读取阅读进度
			
			//按时间排序显示
			switch(orderMode){
			// The add-time view labels each group from the formatted add time, so books whose
			// times format alike share a group.
			case Consts.SORT_INDEX_ADDTIME:
				itemText = ReaderUtils.formatHistoryTime(bookitem.addTime);

				break;
				
			case Consts.SORT_INDEX_RECENT:
			case Consts.SORT_INDEX_PRIVATE:
				itemText = ReaderUtils.formatHistoryTime(lastReadingTime);
				break;
				
			case Consts.SORT_INDEX_SUBJECT:
				itemText = bookitem.subject;
				// Books with an empty subject or author are grouped under the label Undefined.
				if("".equals(itemText)){
					itemText = "Undefined";
				}
				break;
				
			case Consts.SORT_INDEX_AUTHOR:
				itemText = bookitem.author;
				if("".equals(itemText)){
					itemText = "Undefined";
				}
				break;
			}
			
			// When the label changes, the current group is stored and a new one is started; for
			// the first row (i == 0) the open group only gets its name. E.g. labels A, A, B give
			// group A with two books, then group B.
			if(!(itemText.equals(preItem))){
				if(i > 0){
					//更换书组
					bookshelfItems.add(readerItemGrp);
					readerItemGrp = new ReaderItemGroup();
					readerItemGrp.entries = new Vector<BookInfo>();
				}
				readerItemGrp.name = itemText;	
			}
			preItem = itemText;
			
			//创建书籍项
			readerItemGrp.entries.add(bookitem);
			i += 1;
		}
		
		// The open group is always added, so an empty result still yields one group with no
		// entries and no name.
		bookshelfItems.add(readerItemGrp);  //最后一组
		
		cursor.close();
		
		return bookshelfItems;
	}
	
	/**
	 * 更新指定书籍上次阅读时间
	 * @param bookId
	 * @param readTime
	 * @return
	 */
	public final boolean updateLastReadingTime(String bookId, int readTime){
		boolean result = false;
		String sql = "";
		
		//设置上次阅读时间
		sql = String.format("update books set lastreadingtime=%d where bookid='%s'", readTime, BookDatabase.escape(bookId));
		// An update that matches no row does not throw, so this also returns true for an unknown
		// bookid.
		result = this.runInTransaction(sql);
		
		return result;
	}
	
	/**
	 * 获得指定的章节
	 * @param bookId
	 * @param chapterIndex
	 * @return
	 */
	public final TocEntry getChapter(String bookId, int chapterIndex){
		TocEntry chapter = new TocEntry();
		
		String sql = String.format("select title,spinepath,filesize,chapterindex,level from "
		                          +"chapters where bookid='%s' and chapterindex=%d order by chapterindex",
		                            BookDatabase.escape(bookId), chapterIndex);
		Cursor cursor = this.database.rawQuery(sql, null);
		// If no chapter matches, a TocEntry with default field values is returned.
		if(cursor.moveToNext()){
			String title = cursor.getString(0);
			String filePath = cursor.getString(1);
			long fileSize = cursor.getLong(2);
			chapterIndex = cursor.getInt(3);
			int level = cursor.getInt(4);
		
			chapter.filePath =  BookDatabase.toLocalPath(filePath);
			chapter.title =  title;
			chapter.fileSize =  fileSize;
			chapter.chapterIndex =  chapterIndex;
			chapter.level = level;
			chapter.entryId = chapterIndex;
			chapter.href = chapter.filePath;
			chapter.offset = fileSize;
		}
		cursor.close();
		
		return chapter;
	}
	
	/**
	 * 获取指定书籍在指定章节之前的所有章节长度
	 * @param bookId
	 * @param chapterIndex
	 * @return
	 */
	public final long sumChapterFileSize(String bookId, int chapterIndex){
		long totalFileSize = 0;
		
		// Adds the sizes of all chapters before the given index, e.g. sizes 100, 200, 300 at
		// indexes 0, 1, 2 with chapterIndex 2 give 300.
		String sql = String.format("select sum(filesize) as size from chapters where "
                +"bookid='%s' and chapterindex<%d order by chapterindex", BookDatabase.escape(bookId), chapterIndex);
		
		Cursor cursor=this.database.rawQuery(sql, null);
		while(cursor.moveToNext()){
			totalFileSize = cursor.getLong(0);		
		}
		
		cursor.close();
	
		return totalFileSize;
	}
	
	/**
	 * 获取书籍基本信息
	 * @param bookId
	 * @return
	 */
	public final BookInfo getBookInfo(String bookId){
		String sql = "";
		Cursor cursor = null;
		BookInfo document = new BookInfo();
		
		sql = String.format("select title,author,subject,descript,coverfile,addtime,encoding from books where bookid='%s'", 
		                    BookDatabase.escape(bookId));
		cursor = this.database.rawQuery(sql, null);
		// bookId is not copied into the result; the caller already holds it.
		if(cursor.moveToNext()){
			document.title = cursor.getString(0);
			document.author = cursor.getString(1);
			document.subject = cursor.getString(2);
			document.description = cursor.getString(3);
			document.coverFile = cursor.getString(4);
			document.addTime = cursor.getInt(5);
			document.encoding = cursor.getInt(6);
			document.detail = document.author;
			document.coverSource = document.coverFile;
			document.filePath = document.coverFile;
		}
		cursor.close();	
		
		long fileSize = 0;
		sql = String.format("select sum(filesize) as size from chapters where bookid='%s'",
								BookDatabase.escape(bookId));
		cursor = this.database.rawQuery(sql, null);
		if(cursor.moveToNext()){
			// The chapter-size total is read with getInt and stored in a long.
			fileSize = cursor.getInt(0);
		}
		cursor.close();
			
		int fileCount = 0;
		sql = String.format("select count(*) as cnt from chapters where bookid='%s'",
								BookDatabase.escape(bookId));
		cursor = this.database.rawQuery(sql, null);
		if(cursor.moveToNext()){
			fileCount = cursor.getInt(0);
		}
		cursor.close();
		
		// totalSize and bookLength both take the summed chapter size, and chapterCount takes the
		// number of chapter rows.
		document.totalSize = fileSize;
		document.bookLength = fileSize;
		document.chapterCount = fileCount;
		
		return document;
	}
	
	/**
	 * 查询书籍分类
	 * @return
	 */
	public final ArrayList querySubjects(){
		ArrayList subjects = new ArrayList();
		 
		// GROUP BY yields one entry per distinct subject, null included; the count column is not
		// read.
		Cursor cursor = this.database.rawQuery("select subject,count(id) as bookcount from books group by subject",null);
		while(cursor.moveToNext()){
			subjects.add(cursor.getString(0));
		}
		cursor.close();
		
		return subjects;
	}
	
	/**
	 * 查询书籍作者
	 * @return
	 */
	public final ArrayList queryAuthors(){
		ArrayList authors = new ArrayList();
		 
		// One entry per distinct author, null included; the count column is not read.
		Cursor cursor = this.database.rawQuery("select author,count(id) as bookcount from books group by author",null);
		while(cursor.moveToNext()){
			authors.add(cursor.getString(0));
		}
		cursor.close();
		
		return authors;
	}	
	
	/**
	 * 将图书相对路径转换为绝对路径
	 * @param fileName
	 * @return
	 */
	private static String toLocalPath(String fileName){
		// Rebases a stored path onto the current external storage root, e.g.
		// /storage/x/document/epubReader/b/c.html becomes root + /document/epubReader/b/c.html.
		String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();	
		
		//路径替换
		int markerIndex = fileName.indexOf("/document/epubReader/");
		// Only a marker found after index 0 triggers the rewrite; paths without the marker, or
		// starting with it, are returned unchanged.
		if(markerIndex > 0){ //相对路径转换为绝对路径
			fileName = fileName.substring(markerIndex, fileName.length());
			fileName = storageRoot + fileName;
			 
		}
		
		return fileName;
	}
	
	/**
	 * 同时填写阅读界面使用的字段名
	 * @param page
	 */
	private static PageEntry withDisplayNames(PageEntry page){
		// Copies the stored fields into the generic fields the reader screens read, and returns
		// the same object for chaining.
		page.index = page.id;
		page.entryId = page.chapterIndex;
		page.percent = page.chapterPercent;
		page.progress = page.totalPercent;
		page.title = page.chapterTitle;
		page.subtitle = page.bookmarkText;
		page.detail = page.noteText;
		return page;
	}
	
	/**
	 * 导出所有的书签到JSON字符串
	 * @return
	 */
	public final String exportBookmarksJson(){
		// Output shape is {bookId: {bookmarkRowId: {field: value}}}, with every value taken as a
		// string from the cursor.
		JSONObject docList = new JSONObject();
		Vector docIds = getBookIds();
		
		//循环文档
		for(int i=0; i < docIds.size(); i++){
			String bookId = (String)docIds.get(i);
				
			//获取所有书签列表
			JSONObject docBookmarks = new JSONObject();
			// Exports every entry of the book, including deleted ones and the progress row,
			// ordered by type descending.
			String sql = String.format("select id,bookmarktype,bookid,chapterindex,chapterpageindex,totalpercent,chapterpercent,"
                                   +"chaptertitle,bookmarktext,notetext,addtime,status,updatetime from bookmarks "
                                   +"where bookid='%s' order by bookmarktype desc", BookDatabase.escape(bookId));
			try{
				Cursor cursor = this.database.rawQuery(sql, null);
				while(cursor.moveToNext()){
					JSONObject bookmarkItem=new JSONObject();
					String bookmarkId = cursor.getString(0);
					bookmarkItem.put("bookmarktype",cursor.getString(1));					
					bookmarkItem.put("bookid",cursor.getString(2));
					bookmarkItem.put("chapterindex",cursor.getString(3));	
					bookmarkItem.put("chapterpageindex",cursor.getString(4));										
					bookmarkItem.put("totalpercent",cursor.getString(5)); 								
					bookmarkItem.put("chapterpercent",cursor.getString(6));	
					bookmarkItem.put("chaptertitle",cursor.getString(7));	
					bookmarkItem.put("bookmarktext",cursor.getString(8));	
					bookmarkItem.put("notetext",cursor.getString(9));	
					bookmarkItem.put("addtime",cursor.getString(10));	
					String status = cursor.getString(11);
					if(status == ""){
						status = "0";
					}
					bookmarkItem.put("status",status);
					String updateTime = cursor.getString(12);
					if(updateTime == ""){
						updateTime = "0";
					}					
					bookmarkItem.put("updatetime", updateTime);
						
					// Entries are keyed by their row id, so each one appears once per book.
					docBookmarks.put(bookmarkId,bookmarkItem);	
				}
				cursor.close();	
				
				// A book whose query throws is left out of the export, while the other books are
				// still written.
				docList.put(bookId, docBookmarks);
			}catch(Exception exp){
				exp.printStackTrace();
			}
			
		}
		//构造文档表
		return docList.toString();
	}

	/**
	 * 删除指定的ID的书籍记录和章节记录和书签记录
	 * @param bookId
	 * @return
	 */
	public final boolean deleteBook(String bookId){
		boolean result = false;
		String sql = String.format("delete from books where bookid='%s'", BookDatabase.escape(bookId));
		// Each delete commits on its own, so an earlier one stays done even if a later one fails.
		runInTransaction(sql);
				
		sql = String.format("delete from chapters where bookid='%s'", BookDatabase.escape(bookId));
		runInTransaction(sql);
				
		sql = String.format("delete from bookmarks where bookid='%s'", BookDatabase.escape(bookId));
		// The returned result reflects only the bookmarks delete.
		result = runInTransaction(sql);
				
		return result;
	}	
}
