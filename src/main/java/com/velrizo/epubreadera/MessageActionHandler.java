/*
 * Turns a tap on the Messages common table into an action chosen by the tapped row's start index,
 * so the cases must follow the row order built in MessagesViewController.populateCommonRows.
 */
package com.velrizo.epubreadera;

import android.content.Intent;

import com.velrizo.epubreadera.classes.IntRange;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.locallibrary.MyFileSelectorActivity;
import com.velrizo.epubreadera.locallibrary.WiFiTansportActivity;
import com.velrizo.epubreadera.onlinecatalog.CatalogEntry;
import com.velrizo.epubreadera.preferences.PreferenceActivity;
import com.velrizo.epubreadera.widgets.UITableView.widget.ItemSelectListener;

final class MessageActionHandler implements ItemSelectListener {
	
    final MessagesViewController owner;

    MessageActionHandler(MessagesViewController owner) {
        this.owner = owner;
    }
    
	@Override
	public final void onItemSelected(IntRange range) {
		switch (range.start) {
			case 0: {
				// 系统偏好设置
				Intent intent = new Intent();
				intent.setClass(owner,
						PreferenceActivity.class);
				owner.startActivity(intent);
			}
				break;
			case 1:
				MainViewController.getInstance().startSync();
				break;
			case 2: {
				// WIFI
				android.content.Intent intent = new android.content.Intent();
				intent.setClass(owner,
						WiFiTansportActivity.class);
				// Request code 2 makes onActivityResult import the books in the WiFi inbox.
				owner.startActivityForResult(intent, 2);				
			}
				break;
			case 3: {
				// 导入本地书籍
				String rootDir = ReaderUtils.getAppRootDir();
				String initPath = ReaderUtils.getPrefString("epubReaderLastImportDir", "");
				// Falls back to the app root when the remembered import folder no longer exists.
				if(!ReaderUtils.fileExists(initPath))
					initPath = rootDir;

				android.content.Intent intent = new android.content.Intent();
				intent.putExtra("initPath", initPath);
				intent.setClass(owner,
						MyFileSelectorActivity.class);
				// Request code 1 is handled in onActivityResult as a file selection.
				owner.startActivityForResult(intent, 1);
			}
				break;				
			case 4: {
				CatalogEntry book = new CatalogEntry();
				// Type 1 with an .apk save path makes onDownloadComplete open the installer
				// instead of importing; the file name includes the latest version.
				book.type = 1;
				book.title = owner.getResources().getString(R.string.epubReaderUpdate);			    
				book.source = owner.updateUrl;
				book.epubUrl = owner.updateUrl;
				book.savePath = ReaderUtils.getInboxDir() + "epubReaderA" + owner.latestVersion + ".apk";
				MainViewController.getInstance().addDownloadingBook(book);
			}
				break;
			default:
				break;
		}
	}
}
