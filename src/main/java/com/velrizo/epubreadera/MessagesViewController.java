/*
 * Runs the Messages tab: a common table of fixed actions, plus two tables that mirror
 * MainViewController's active downloads and imports. MainViewController drives refreshes through
 * the static instance, which is set only at the end of onCreate, after all tables exist. Taps on
 * the common table go to MessageActionHandler, and file-picker and WiFi results come back through
 * onActivityResult to start imports.
 */
package com.velrizo.epubreadera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.onlinecatalog.CatalogEntry;
import com.velrizo.epubreadera.widgets.UITableView.cell.TableCell;
import com.velrizo.epubreadera.widgets.UITableView.widget.ItemSelectListener;
import com.velrizo.epubreadera.widgets.UITableView.widget.UITableView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class MessagesViewController  extends Activity {

	UITableView commonTable, downloadingTable, importingTable;

	private final int typeDefault = 0;
	private final int typeSync = 1;
	private final int typeWifi = 2;
	private final int typeImport = 3;
	private final int typeUpgrade = 4;	
	private final int stateReady = 1;
	private final int stateDone = 2;
	/**
	 * Filled by parseUpdateInfo; a non-empty version adds the upgrade row, and the URL is what
	 * that row downloads.
	 */
	public String latestVersion = "";
	public  String updateUrl = "";
    /**
     * Kept so that updateSyncCell can change the sync row in place without rebuilding the table.
     */
    private TableCell syncCell; //同步栏
	private static MessagesViewController instance = null;

	public MessagesViewController() {
	}
	
	public static MessagesViewController getInstance() {
		return instance;
	}
	
	/**
	 * The row order fixes the indexes MessageActionHandler switches on: 0 preferences, 1 sync, 2
	 * WiFi, 3 import and 4 upgrade, the last present only when a latest version is known.
	 */
	private void populateCommonRows() {

		commonTable.clear();
		commonTable.addBasicItem(R.drawable.ic_preference,
				getResources().getString(R.string.Preference));

		TableCell cell = new TableCell(R.drawable.ic_synchronize,
				getResources().getString(R.string.SynchronizeReadingRecords),
				"");
		cell.setState(typeDefault);
		commonTable.addItem(syncCell = cell);
		updateSyncCell();

		commonTable.addBasicItem(R.drawable.ic_wifi,
				getResources().getString(R.string.WiFiTransmission));
		commonTable.addBasicItem(R.drawable.ic_import_local_books,
				getResources().getString(R.string.ImportLocalBook));
		
		// If no version has been parsed yet, the notice already stored on the main controller is
		// parsed so the upgrade row can appear.
		if(latestVersion.equals("")&&MainViewController.getInstance()!=null){
			parseUpdateInfo(MainViewController.getInstance().updateInfo);
		}
		if (!latestVersion.equals("")) {			
			cell = new TableCell(R.drawable.ic_upgrade,
					getResources().getString(R.string.NewClientVersion),
					latestVersion);

			commonTable.addItem(cell);
		}
		commonTable.commit();
	}

	public final void parseUpdateInfo(String updateInfo) {
		// Expects exactly version;url. Any other part count, including an empty string, leaves
		// both fields unchanged.
		String[] result=updateInfo.split(";");
		if(result.length==2){
			latestVersion=result[0];
			updateUrl=result[1];
			// A relative URL is joined to the bookstore URL setting with exactly one slash; for
			// example, files/a.apk becomes the base followed by /files/a.apk.
			if(!updateUrl.startsWith("http")){
				String preupdateUrl=ReaderUtils.getPrefString("epubReaderCommonBookStoreUrl", "https://www.bookstore.example/opds");
				if(!updateUrl.startsWith("/"))
					updateUrl="/"+updateUrl;
				updateUrl=preupdateUrl+updateUrl;
			}
		}

	}

	/**
	 * Rebuilds the rows from scratch in map order, one progress cell per book, so a row disappears
	 * once MainViewController removes its book.
	 */
	public final void refreshDownloadingTable() {
		downloadingTable.clear();
		MainViewController parent = MainViewController.getInstance();
		LinkedHashMap downloadingBooks = parent.getDownloadingBooks();
		Iterator itr = downloadingBooks.entrySet().iterator();
		while (itr.hasNext()) {
			HashMap.Entry anotherEntry = (HashMap.Entry) itr.next();
			CatalogEntry book = (CatalogEntry) anotherEntry.getValue();
			TableCell cell = new TableCell(book.title, book.subtitle);
			cell.setState(Consts.ACCESSORY_TYPE_PROGRESS);
			cell.setProgress(book.progress);
			downloadingTable.addItem(cell);
		}
		downloadingTable.commit();
	}

	/**
	 * Same rebuild as the downloading table, over the importing map.
	 */
	public final void refreshImportingTable() {
		importingTable.clear();
		MainViewController parent = MainViewController.getInstance();
		LinkedHashMap importingBooks = parent.getImportingBooks();
		Iterator itr = importingBooks.entrySet().iterator();
		while (itr.hasNext()) {
			HashMap.Entry anotherEntry = (HashMap.Entry) itr.next();
			CatalogEntry book = (CatalogEntry) anotherEntry.getValue();
			TableCell cell = new TableCell(book.title, book.subtitle);
			cell.setState(Consts.ACCESSORY_TYPE_PROGRESS);
			cell.setProgress(book.progress);
			importingTable.addItem(cell);
		}
		importingTable.commit();
	}
	
	public final void updateSyncCell() {
		if (syncCell != null) {
			// Needs MainViewController's instance. The row shows the stored sync time or a
			// never-synced text, and a progress bar while a sync runs.
			boolean isSyncing = MainViewController.getInstance().isSyncing();
			String latestSyncTime = ReaderUtils.getPrefString("epubReaderLatestSyncTime", "");
			if (latestSyncTime.equals("") )
				syncCell.setSubtitle(getResources().getString(R.string.NeverSync));
			else {
				String additionalInfo = getResources().getString(R.string.LatestSyncAt);
				additionalInfo += ":" +latestSyncTime;
				syncCell.setSubtitle(additionalInfo);
			}

			if (isSyncing) 				
				syncCell.setState(Consts.ACCESSORY_TYPE_PROGRESSBAR);
			else 
				syncCell.setState(Consts.ACCESSORY_TYPE_NONE);			
		}
	}
	
	/**
	 * Rebuilding the whole table lets the upgrade row appear once update info arrives.
	 */
	public final void refreshCommonTable() {
		populateCommonRows();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 导入本地新片			
			// Result code 1 from the file selector carries the chosen paths under selectedFiles;
			// they are imported and the source files are kept.
			if (resultCode == 1) {
				Bundle bundle = data.getExtras();				
				if (bundle != null) {
					ArrayList selectPathlist = bundle.getStringArrayList("selectedFiles");
					MainViewController.getInstance().importFiles(selectPathlist, false);
				}
			}			
			break;
			// Runs for any result code. Every visible .epub file in the inbox, matched
			// case-sensitively, is imported with its source file marked for deletion after import.
			case 2:// 导入WLAN传入收件箱的书籍
				String inboxBookDir = ReaderUtils.getInboxDir();
				File inboxFile = new File(inboxBookDir);
				if(inboxFile.exists()){
					File files[] = inboxFile.listFiles();
					if(files != null){
						ArrayList pathlist = new ArrayList();
						for(int i = 0; i < files.length; i++){
							File file = files[i];
							String name = file.getName();
							String path = file.getPath();
							boolean isDir = file.isDirectory();
							if(isDir)
								continue;
							if(!name.endsWith(".epub"))
								continue;
							if(name.startsWith("."))
								continue;
							pathlist.add(path);
						}
						
						MainViewController.getInstance().importFiles(pathlist, true);
					}
				}
				break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//未捕获异常捕捉器
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this)); 
		setContentView(R.layout.main_messages);

		TextView title = (TextView) findViewById(R.id.Title);
		title.setText(R.string.MessageCenter);

		String appName = getResources().getString(R.string.app_name);
		String versionNumber = ReaderUtils.getAppVersionName();
		title = (TextView) findViewById(R.id.VersionInfo);
		title.setText(appName + " " + versionNumber);

		commonTable = (UITableView) findViewById(R.id.tableViewCommon);
		// The handler maps the row indexes set up in populateCommonRows to actions.
		ItemSelectListener handler = new MessageActionHandler(this);
		commonTable.setClickListener(handler);
		populateCommonRows();

		downloadingTable = (UITableView) findViewById(R.id.tableViewDownloading);
		importingTable = (UITableView) findViewById(R.id.tableViewImporting);

		refreshDownloadingTable();
		refreshImportingTable();

		// Set last, so callbacks from MainViewController never see tables that are still null.
		instance = this;
	}

	@Override
	public void onResume() {
		// The tables are rebuilt each time the tab returns, to pick up changes made while it was
		// hidden.
		refreshDownloadingTable();
		refreshImportingTable();
		super.onResume();
	}

}
