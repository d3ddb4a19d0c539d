/*
 * Hosts the tabbed main screen and acts as the hub for background work. Download, import and sync
 * tasks report back through the on* callbacks, which update the shared static maps of active
 * downloads and imports, the pending counter and the Messages tab badge. At most five imports run
 * at once; extra ones wait in importQueue and are started from the completion, failure and cancel
 * callbacks. Every state change goes through updateBadge, which also makes MessagesViewController
 * rebuild its tables. onCreate must run first, because it creates the maps, the database tables
 * and the static instance that the other screens use.
 */
package com.velrizo.epubreadera;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.velrizo.epubreadera.classes.BookDatabase;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.HintCallback;
import com.velrizo.epubreadera.classes.HintDialog;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.locallibrary.BookImportTask;
import com.velrizo.epubreadera.onlinecatalog.AuthInfo;
import com.velrizo.epubreadera.onlinecatalog.BookInfoActivity;
import com.velrizo.epubreadera.onlinecatalog.CatalogEntry;
import com.velrizo.epubreadera.onlinecatalog.FileDownloadTask;
import com.velrizo.epubreadera.onlinecatalog.SyncTask;
import com.velrizo.epubreadera.reader.ReaderActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class MainViewController extends TabActivity implements HintCallback {
	
	private final int primaryTab = 1;
    /**
     * Upper bound on concurrent imports; startImport and startQueuedImports both compare
     * importingBooks.size() against it.
     */
    private final int maxImports = 5;
	/**
	 * Minimum gap in milliseconds between progress-driven UI refreshes; a single lastUpdateTime
	 * throttles download and import progress together.
	 */
	private final int refreshIntervalMs = 100;
	/**
	 * Raw update notice from setUpdateInfo; when non-empty it counts as one extra pending item in
	 * updateBadge and is parsed by MessagesViewController.
	 */
	public String updateInfo = "";
	private static MainViewController instance = null;
	/**
	 * Active downloads and imports keyed by CatalogEntry.source; insertion order is the order the
	 * rows appear in the Messages tables.
	 */
	private static LinkedHashMap downloadingBooks, importingBooks;
	private static ArrayList importQueue; //导入队列，跟正在导入列表importingBooks一起控制并发导入
	private long lastUpdateTime;
	/**
	 * Drives the badge number: incremented when a task starts or an unregistered book reports
	 * progress, and decremented by each finish, error, abort or cancel callback.
	 */
	private int pendingCount = 0; //下载或导入的任务数
	private boolean syncing = false; //是否正在同步
	private TextView badgeView; 
	private BookDatabase bookDatabase;
	private TabHost tabHost;
	
	private final int stateIdle = 0;
	private final int stateActive = 1;
	
	/**
	 * Returns the instance stored by onCreate; a new object is built only if none has been stored
	 * yet.
	 */
	public static MainViewController getInstance() {
        if(instance==null) {
            instance = new MainViewController();
        }
        return instance;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}  
	
	/**
	 * Inflates a custom indicator with the label and icon, and uses the label text as the tab's
	 * tag.
	 */
	private void addTab(int labelId, int drawableId, Intent intent) {  
		//新建一个view  
		View tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tabs_bg, null);  
		TextView title = (TextView)tabIndicator.findViewById(R.id.tabsText);  
		title.setText(labelId);  
		ImageView icon = (ImageView)tabIndicator.findViewById(R.id.icon);  
		icon.setImageResource(drawableId);  
		
		String label = tabHost.getContext().getString(labelId);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(label).setIndicator(tabIndicator).setContent(intent); 		
		tabHost.addTab(tabSpec);  
	}
	
	TabHost.OnTabChangeListener tabChangeListener = new MainTabChangeListener(this);
	
	/**
	 * 点击书籍下载或导入后，新建BookImportTask并处理并发导入
	 * @param currentBook
	 * @param isFromCatalog
	 * @param deleteResource 导入后是否删除资源文件(true:删除，false默认：不删除)
	 */
	private void startImport(CatalogEntry currentBook, boolean isFromCatalog, boolean deleteResource) {
		//不重复添加正在导入任务
		if (!importingBooks.containsKey(currentBook.source)) {
			// Progress starts at zero, so the Messages row shows an empty bar until the task
			// reports.
			currentBook.progress = 0.f;
			currentBook.status = getResources().getString(R.string.Importing);
			BookImportTask task = new BookImportTask(currentBook, isFromCatalog, deleteResource);
			// With five imports already running, the task waits in importQueue and is not yet
			// counted; otherwise it is registered, counted and started at once.
			if (importingBooks.size() >= maxImports) //队列中最多只允许五个导入物品
				importQueue.add(task);
			else {
				importingBooks.put(currentBook.source, currentBook);
				++pendingCount;
				updateBadge();
				task.execute(currentBook);
			}
		}
	}
	
	//用户身份验证
	private void showInfoDialog(AuthInfo authInfo, CatalogEntry book, int actionType) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogView = factory.inflate(R.layout.main_bookstore_dialog, null);
		TextView titleTextView = (TextView) dialogView.findViewById(R.id.dialog_title);
		titleTextView.setText(authInfo.authTitle);
		TextView messageTextView = (TextView) dialogView.findViewById(R.id.dialog_message);
		messageTextView.setText(authInfo.authReason);
		
		final EditText usernameEditText = (EditText) dialogView.findViewById(R.id.ed_username);
		final EditText passwordEditText = (EditText) dialogView.findViewById(R.id.ed_password);
		final Button positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);
		final Button negativeButton = (Button) dialogView.findViewById(R.id.negativeButton);
		// authType 1 shows a notice only: the credential fields and the positive button are
		// hidden, and the negative button reads OK. authType 2 keeps both buttons but hides the
		// fields. Any other value shows the full login form.
		if (authInfo.authType == 1) {
			usernameEditText.setVisibility(View.GONE);
			passwordEditText.setVisibility(View.GONE);
			positiveButton.setVisibility(View.GONE);
			negativeButton.setText(getResources().getString(R.string.Ok));
		}
		if (authInfo.authType == 2) {
			usernameEditText.setVisibility(View.GONE);
			passwordEditText.setVisibility(View.GONE);		
		}	
		
		Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);
		// actionType records which operation failed, 0 for a download and 1 for a sync, the same
		// codes onBookAction uses.
		positiveButton.setOnClickListener(new MainLoginDialogListener(this, dialog, usernameEditText, passwordEditText, actionType, book));		
		negativeButton.setOnClickListener(new MainDialogCancelListener(this, dialog, actionType));
		
		dialog.show();
	}
	
	/**
	 * Only action 0 does anything: it refreshes the book info screen's buttons if that activity
	 * exists.
	 */
	public static void refreshBookInfo(int actionType) {
		switch (actionType) {
			case 0: //update button on book info page
				if (BookInfoActivity.getInstance() != null)
					BookInfoActivity.getInstance().refreshButtons();
			break;
			default:
			break;
		}
	}
	
	public static LinkedHashMap getDownloadingBooks() { return downloadingBooks; }
	public static LinkedHashMap getImportingBooks() { return importingBooks; }
	
	//刷新角标和其他界面数据
	private void updateBadge() {
		// While an update notice is pending, the count is rebuilt from both maps plus one. For
		// example, two downloads, one import and an update give a badge of 4. Without a notice,
		// the running pendingCount is used as is.
		if(!updateInfo.equals("")) {
			pendingCount = downloadingBooks.size() + importingBooks.size() + 1;
		}
		if (badgeView != null) {
			if (pendingCount <= 0)
				badgeView.setVisibility(View.INVISIBLE);
			else {
				badgeView.setText(String.valueOf(pendingCount));
				badgeView.setVisibility(View.VISIBLE);
			}
		}	
		// The Messages screen may not exist yet, so its tables are refreshed only when its
		// instance is set.
		if (MessagesViewController.getInstance() != null) {
			MessagesViewController.getInstance().refreshDownloadingTable();
			MessagesViewController.getInstance().refreshImportingTable();
			MessagesViewController.getInstance().updateSyncCell();
            MessagesViewController.getInstance().parseUpdateInfo(updateInfo);
			MessagesViewController.getInstance().refreshCommonTable();

		}
	}
	
	/**
	 * 启动导入队列中的任务
	 */
	private void startQueuedImports() {
		int currentImports = importingBooks.size();
		if (importQueue.size() > 0 && currentImports < maxImports) {
			// Fills the free slots in FIFO order. With three imports running and four queued, the
			// quota is 2, so the first two queued tasks start and two stay queued.
			int importQuota = maxImports - currentImports;
			for (int i=0; i<importQuota && importQueue.size() > 0; ++i) {
				BookImportTask task = (BookImportTask) importQueue.get(0);
				CatalogEntry book = task.getBook();
				importingBooks.put(book.source, book);
				importQueue.remove(0);
				Log.i("导入书籍线程", "开始导入：" + book.source);
				++pendingCount;
				updateBadge();
				task.execute(book);
			}
		}
	}
	
	@Override
	public final void onConfirm(int actionCode) {
		switch(actionCode) {
			// Code 1 is the one passed to the missing-storage hint in onCreate; it finishes the
			// activity.
			case 1:
				finish();
			break;
		}
	}
	
	/**
	 * The codes mirror the actionType given to showInfoDialog: 0 starts the book's download again,
	 * and 1 clears the syncing flag so that startSync launches a fresh sync.
	 */
	public final void onBookAction(int actionCode, CatalogEntry book) {
		switch (actionCode) {
			case 0:
				addDownloadingBook(book);
			break;
			case 1:
				syncing = false;
				startSync();
			break;
		}
	}
	
	public final void addDownloadingBook(CatalogEntry book) {
		// A book already downloading, matched by source, is ignored, so repeated taps start only
		// one task.
		if (!downloadingBooks.containsKey(book.source)) {
			downloadingBooks.put(book.source, book);
			FileDownloadTask item = new FileDownloadTask();
			++pendingCount;
			updateBadge();
			item.execute(book);
		}
	}
	
	public final void onDownloadError(CatalogEntry book, AuthInfo authInfo) {
		if (downloadingBooks.containsKey(book.source))
			downloadingBooks.remove(book.source);
		--pendingCount;
		updateBadge();
		// After the book is removed and the count lowered, the auth dialog reports the error with
		// action 0, the download code.
		showInfoDialog(authInfo, book, 0);
	}
	
	public final void setUpdateInfo(String s) {
		updateInfo = s;
		// An empty string replaces the field but leaves the badge as it is until the next refresh.
		if(!updateInfo.equals("")) {
			updateBadge();
		}
	}
	
	/**
	 * Null or empty lists do nothing. A path becomes an import only if it names an existing
	 * regular file ending in .epub, in any letter case, with the file name as the title and the
	 * path as the source.
	 */
	public final void importFiles(ArrayList selectPathlist, boolean deleteResource) {
        if (selectPathlist == null || selectPathlist.size() == 0)
        	return;     
        for(int i=0; i<selectPathlist.size(); i++) {
        	String filePath = (String)selectPathlist.get(i);
        	File importFile = new File(filePath);
        	if(importFile.exists() && importFile.isFile()) {
        		String fileName = importFile.getName();
        		if(fileName.toLowerCase().endsWith(".epub")) {
        			CatalogEntry localBook = new CatalogEntry();
        			localBook.title = fileName;
        			localBook.source = filePath;
        			startImport(localBook, false, deleteResource);
        		}        		
        	}
        }
    }	
	
	public final void startSync() {
		// The flag keeps a second SyncTask from starting while one runs; onSyncComplete,
		// onSyncError, resetSyncState and onBookAction code 1 clear it.
		if (syncing == false) {
			SyncTask item = new SyncTask();
			item.execute(new CatalogEntry());
			syncing = true;
			updateBadge();
		}
	}
	
	public final void onDownloadComplete(CatalogEntry book) {
		if (downloadingBooks.containsKey(book.source))
			downloadingBooks.remove(book.source);
		--pendingCount;
		updateBadge();
		// Anything not saved as .apk is imported as a catalog book. An .apk of type 1, as built
		// for the client update row, opens the package installer. An .apk of any other type is
		// left where it is.
		if (!book.savePath.endsWith(".apk")) { //开始导入 (type is the catalogue kind for store books)
			startImport(book, true, false);
		}
		else if (book.type == 1) { //下载完APK,开始安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
	        Uri uri = Uri.fromFile(new File(book.savePath));
	        intent.setDataAndType(uri, "application/vnd.android.package-archive");
	        startActivity(intent);
		}
	}
	
	public final void onSyncError(CatalogEntry book, AuthInfo authInfo) {
		syncing = false;
		updateBadge();
		showInfoDialog(authInfo, book, 1);
	}
	
	public final void onSyncComplete() {
		syncing = false;
		// The finish time is stored under epubReaderLatestSyncTime, which the Messages sync row
		// reads for its subtitle.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
		String latestSyncTime = formatter.format(curDate);
		ReaderUtils.setPrefString("epubReaderLatestSyncTime", latestSyncTime);
		updateBadge();
		if (LibraryViewController.getInstance() != null)
			LibraryViewController.getInstance().shelf.reload();
	}
	
	public final void onDownloadProgress(CatalogEntry book) {
		// A book that reports progress before it was registered is added and counted here, so the
		// badge still matches.
		if (!downloadingBooks.containsKey(book.source)) {
			downloadingBooks.put(book.source, book);
			++pendingCount;
		}
		
		long nowMs = System.currentTimeMillis();
		// A call that comes 60 ms after the last refresh only updates the map; the UI is refreshed
		// once more than 100 ms have passed.
		if ( (nowMs - lastUpdateTime) > refreshIntervalMs ) {
			updateBadge();
			if (BookInfoActivity.getInstance() != null)
				BookInfoActivity.getInstance().onCatalogItemUpdated(book);
			lastUpdateTime = System.currentTimeMillis();
		}
	}
	
	public final void resetSyncState() {
		syncing = false;
		updateBadge();
	}
	
	public final void removeDownloadingBook(CatalogEntry book) {
		if (downloadingBooks.containsKey(book.source)) {
			downloadingBooks.remove(book.source);
		}
		--pendingCount;		
		updateBadge();
	}
	
	public final void onDownloadAborted(CatalogEntry book) {
		if (downloadingBooks.containsKey(book.source)) {
			downloadingBooks.remove(book.source);
		}
		--pendingCount;
		updateBadge();
	}
	
	public final void onImportProgress(CatalogEntry book) {
		if (!importingBooks.containsKey(book.source)) {
			importingBooks.put(book.source, book);
			++pendingCount;
		}
		
		long nowMs = System.currentTimeMillis();
		if ( (nowMs - lastUpdateTime) > refreshIntervalMs ) {
			updateBadge();
			if (BookInfoActivity.getInstance() != null)
			    BookInfoActivity.getInstance().onCatalogItemUpdated(book);
		    lastUpdateTime = System.currentTimeMillis();
		}
	}
	
	public final void onImportComplete(CatalogEntry book) {
		if (importingBooks.containsKey(book.source)) {
			importingBooks.remove(book.source);
		}
		--pendingCount;
		updateBadge();
		if (BookInfoActivity.getInstance() != null)
			BookInfoActivity.getInstance().onCatalogItemChanged(book);
		
		startQueuedImports();
		
		if (LibraryViewController.getInstance() != null) {
			LibraryViewController.getInstance().shelf.reload();
			// This check runs after startQueuedImports, so auto-sync (on by default) starts only
			// when no queued work remains. It also needs the library screen to exist.
			if (importingBooks.size() == 0) {
				boolean epubReaderCommonAutoSync = ReaderUtils.getPrefBool("epubReaderCommonAutoSync", true);
				if (epubReaderCommonAutoSync)
					startSync();
			}
		}
		// Books opened from outside the app carry openAfterImport, so the reader is launched with
		// the imported bookId.
		if(book.openAfterImport == true) {
			Intent intent = new Intent();
			intent.putExtra("bookId", book.bookId);
			intent.setClass(this, ReaderActivity.class);
			startActivity(intent);	
		}
	}
	
	public final boolean isSyncing() { return syncing; }
	
	/**
	 * Frees the slot and starts queued work just as completion does, but skips the shelf reload,
	 * the auto-sync and the reader launch.
	 */
	public final void onImportFailed(CatalogEntry book) {
		if (importingBooks.containsKey(book.source)) {
			importingBooks.remove(book.source);
		}
		--pendingCount;
		updateBadge();
		
		startQueuedImports();
	}
	
	public final void onImportCancelled(CatalogEntry book) {
		if (importingBooks.containsKey(book.source)) {
			importingBooks.remove(book.source);
		}
		--pendingCount;
		updateBadge();
		
		startQueuedImports();
	}	
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        //未捕获异常捕捉器
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		
		//设置语言
        int language = -1;
		// A missing or unreadable setting leaves -1, which keeps the system locale.
		try { language = ReaderUtils.readIntPref("epubReaderCommonLocale", -1);}
		catch(Exception e){}
		if ( language >= 0) {
			Locale locale = ReaderUtils.getLocaleForIndex(language);
			Locale.setDefault(locale);  
			Configuration config = new Configuration();  
			config.locale = locale;  
			getBaseContext().getResources().updateConfiguration(config, null); 
		}
		
        setContentView(R.layout.main);
		
		ReaderUtils.createNoMediaFile(ReaderUtils.getBooksDir());
		
		// Without external storage, a hint with action code 1 is shown and setup stops here, so
		// the maps, tabs and static instance stay unset.
		if (ReaderUtils.isExternalStorageMounted() == false) {
			HintDialog dialog = new HintDialog(this, this, getResources().getString(R.string.Hint), getResources().getString(R.string.SdCardNotExists), 1);  
		    dialog.show();
			return;
		}
		
		//创建数据库
		bookDatabase = BookDatabase.getInstance();
		bookDatabase.createTables();
		
		instance = this;
		
        downloadingBooks = new LinkedHashMap();
        importingBooks = new LinkedHashMap();
        importQueue = new ArrayList();
        
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.setOnTabChangedListener(tabChangeListener);
       
        addTab(R.string.Library, R.drawable.ic_tab_library, new Intent().setClass(this, LibraryViewController.class));
        addTab(R.string.BookStore, R.drawable.ic_tab_bookstore, new Intent().setClass(this, BookStoreViewGroup.class));
        
        // The Messages tab is built by hand rather than through addTab, so that its indicator's
        // badge view can be kept for updateBadge.
        Intent messageIntent = new Intent().setClass(MainViewController.this, MessagesViewController.class);
        View msgTabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tabs_bg_badge, null);
        TextView msgTitle = (TextView)msgTabIndicator.findViewById(R.id.tabsText);
        TextView msgBadge = (TextView)msgTabIndicator.findViewById(R.id.badgeView);
        msgTitle.setText(R.string.MessageCenter);  
        ImageView msgIcon = (ImageView)msgTabIndicator.findViewById(R.id.icon);
        msgIcon.setImageResource(R.drawable.ic_tab_message);
        String msgLabel = tabHost.getContext().getString(R.string.MessageCenter);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(msgLabel).setIndicator(msgTabIndicator).setContent(messageIntent);  
        tabHost.addTab(tabSpec);
        badgeView = msgBadge;
        badgeView.setVisibility(View.INVISIBLE); 
        
        // to import a local book or open a book
    	Intent intent = getIntent();        
        // The path comes from the openFile extra set by the splash screen, or from the data URI
        // when the app is asked to view a file; the URI path takes precedence.
        String action = intent.getAction();
        String filePath = intent.getStringExtra("openFile");
		if(Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();        
			filePath=uri.getPath();
		}
		// An existing file is imported with openAfterImport set, and the Messages tab is selected
		// so its progress is visible.
		if(filePath != null && filePath!="" && ReaderUtils.fileExists(filePath)) {
			CatalogEntry currentBook = new CatalogEntry();
			currentBook.openAfterImport = true;
			currentBook.title = ReaderUtils.getFileName(filePath);
			currentBook.source = filePath;
			
			startImport(currentBook, false, false);
			getTabHost().setCurrentTab(Consts.TAB_INDEX_MESSAGES);
		} 
    }
   
    @Override
    public void onDestroy() {
		super.onDestroy();
		// Killing the process discards all static state, including the maps, the queue and the
		// singletons, so nothing carries over into the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());  
	}   
}
