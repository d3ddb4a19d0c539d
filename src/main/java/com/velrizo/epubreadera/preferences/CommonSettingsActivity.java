/*
 * Shows the common settings as three tables: general (store URL, auto sync, interface language),
 * display checkboxes, and a single security row. onCreate connects all three tables to one
 * CommonSettingsTableListener and then calls buildTables, which fills each cell from the stored
 * preferences. titleIds and prefKeys are indexed [table][row], and each cell records the same pair
 * through setPosition. The two static pickers open a ListPopover whose id comes back as
 * onItemClick's row, so id 0 stores a store URL and id 1 switches the locale; onPasswordChanged
 * stores a new private password.
 */
package com.velrizo.epubreadera.preferences;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.AppConfig;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.HintDialog;
import com.velrizo.epubreadera.classes.PasswordCallback;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.widgets.ItemClickListener;
import com.velrizo.epubreadera.widgets.ListPopover;
import com.velrizo.epubreadera.widgets.UITableView.cell.TableCell;
import com.velrizo.epubreadera.widgets.UITableView.widget.UITableView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements ItemClickListener and PasswordCallback so that popovers and the password dialog
 * report their results back to this activity.
 */
public class CommonSettingsActivity  extends Activity implements PasswordCallback, ItemClickListener {
	UITableView generalTable;
	UITableView displayTable;
	UITableView securityTable;
    /**
     * Kept as fields so the pickers can anchor popups to their views and onItemClick can update
     * them; both are null until buildTables has run.
     */
    TableCell bookStoreCell;
    TableCell localeCell;
    
    /**
     * These are compile-time constants, so they can be case labels. They serve both as table rows
     * and as popup ids passed to ListPopover.
     */
    private final int rowZero = 0;
    private final int rowOne = 1;
    private final int colZero = 0;
    private final int colOne = 1;
    
    /**
     * Parallel to prefKeys: the string id at [t][r] titles the cell whose value is stored under
     * prefKeys[t][r]. Both arrays are filled in the constructor, before onCreate calls
     * buildTables.
     */
    int titleIds[][];
    String prefKeys[][];
  
	/**
	 * Rebuilds the tables from stored preferences by clearing, refilling and committing each one.
	 * The checks are nested, so the display table is built only when the general table exists, and
	 * the security table only when the display table exists.
	 */
	final void buildTables(){
		Resources r = getResources();
		String url, title;
		int index = -1;

		if(generalTable != null){
			generalTable.clear();
            title = r.getString(titleIds[rowZero][colZero]);
            // This URL is the default when nothing has been stored yet, and showBookStoreUrlPicker
            // uses the same default.
            url = ReaderUtils.getPrefString(prefKeys[rowZero][colZero], "https://bookstore.example/opds");         
            bookStoreCell = new TableCell(title, url);
            bookStoreCell.setAccessoryType(Consts.ACCESSORY_TYPE_TEXT);
            bookStoreCell.setPosition(rowZero, colZero);
           
            generalTable.addCell(bookStoreCell);
            
            title = r.getString(titleIds[rowZero][colOne]);
            TableCell cell = new TableCell(title);
            cell.setChecked(ReaderUtils.getPrefBool(prefKeys[rowZero][colOne], true));
            cell.setAccessoryType(Consts.ACCESSORY_TYPE_CHECKBOX);
            cell.setPosition(rowZero, colOne);
            generalTable.addCell(cell);          
            
            title = r.getString(titleIds[rowZero][2]);
            localeCell = new TableCell(title);

            r.getString(R.string.Default);
            // Any exception from the read is swallowed, leaving index at -1, which is then passed
            // to getLanguageLabel.
            try{
            	index = ReaderUtils.readIntPref("epubReaderCommonLocale", Consts.DEFAULT_COMMONLOCALE);
            }catch(Exception e){}
            String localeName = ReaderUtils.getLanguageLabel(this, index);
            localeCell.setValue(localeName);
            localeCell.setAccessoryType(Consts.ACCESSORY_TYPE_TEXT);
            localeCell.setPosition(rowZero, 2);
            generalTable.addCell(localeCell);            
            
            generalTable.commit();

            if(displayTable != null){
    			displayTable.clear();      
    			
                title = r.getString(titleIds[rowOne][0]);
                cell = new TableCell(title);
                cell.setChecked(ReaderUtils.getPrefBool(prefKeys[rowOne][0], false));
                cell.setAccessoryType(Consts.ACCESSORY_TYPE_CHECKBOX);
                cell.setPosition(rowOne, 0);
                displayTable.addCell(cell);                
                
                title = r.getString(titleIds[rowOne][1]);
                cell = new TableCell(title);
                cell.setChecked(ReaderUtils.getPrefBool(prefKeys[rowOne][1], false));
                cell.setAccessoryType(Consts.ACCESSORY_TYPE_CHECKBOX);
                cell.setPosition(rowOne, 1);
                displayTable.addCell(cell);     
                                
                title = r.getString(titleIds[rowOne][2]);
                cell = new TableCell(title);
                cell.setChecked(ReaderUtils.getPrefBool(prefKeys[rowOne][2], true));
                cell.setAccessoryType(Consts.ACCESSORY_TYPE_CHECKBOX);
                cell.setPosition(rowOne, 2);
                displayTable.addCell(cell);      
                
                title = r.getString(titleIds[rowOne][3]);
                cell = new TableCell(title);
                cell.setChecked(ReaderUtils.getPrefBool(prefKeys[rowOne][3], true));
                cell.setAccessoryType(Consts.ACCESSORY_TYPE_CHECKBOX);
                cell.setPosition(rowOne, 3);
                displayTable.addCell(cell);      
                
                displayTable.commit();
                
                if(securityTable != null){
        			securityTable.clear();
        			
                    // rowOne + 1 is 2, the security table. The cell is a plain row with no
                    // checkbox and no value, so taps on it go to the shared table listener.
                    title = r.getString(titleIds[rowOne + 1][0]);
                    cell = new TableCell(title);
                    cell.setAccessoryType(Consts.ACCESSORY_TYPE_NORM);
                    cell.setPosition(rowOne + 1, 0);
                    securityTable.addCell(cell);     
                    
                    securityTable.commit();
                }
            }
		}
	}
	
	/**
	 * The arrays are filled here so they exist before onCreate runs; the third table has one entry
	 * in each array.
	 */
	public CommonSettingsActivity() {
		titleIds = new int[][]{
				{R.string.epubReaderCommonBookStoreUrl, R.string.epubReaderCommonAutoSync, R.string.epubReaderCommonUILanguage},
				{R.string.epubReaderCommonAutoOpenLastReading, R.string.epubReaderCommonShowStatusBar, R.string.epubReaderCommonSelectEngineWhenStartTTS, R.string.epubReaderCommonConfirmExit},
				{R.string.PrivatePassword}
		};		
		prefKeys = new String[][]{
				{"epubReaderCommonBookStoreUrl", "epubReaderCommonAutoSync", "epubReaderCommonLocale"},
				{"epubReaderCommonAutoOpenLastReading", "epubReaderCommonShowStatusBar", "epubReaderCommonSelectTtsEngineWhenStartTts", "epubReaderCommonConfirmExit"},
				{"epubReaderCommonPrivatePassword"}
		};
	}

	/**
	 * Opens the store chooser under the store cell. The list order must match
	 * AppConfig.opdsUrls, because onItemClick looks the chosen index up there.
	 */
	static void showBookStoreUrlPicker(CommonSettingsActivity activity) {
		ArrayList<String> list = new ArrayList<>();
		list.add(activity.getResources().getString(R.string.Server1));
		list.add(activity.getResources().getString(R.string.Server2));
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.rootLayout);
		String url = ReaderUtils.getPrefString("epubReaderCommonBookStoreUrl", "https://bookstore.example/opds");

		// Preselect the stored store, falling back to the first one
		int selected = 0;
		// When the stored URL matches none of AppConfig.opdsUrls, the preselection stays at 0.
		for(int i = 0; i < AppConfig.opdsUrls.length; i++){
			if(url.equals(AppConfig.opdsUrls[i])){
				selected = i;
				break;
			}
		}

		// Popup id 0 equals rowZero, so onItemClick receives the choice as row 0, with col set to
		// the chosen index into AppConfig.opdsUrls.
		ListPopover popup = new ListPopover(activity, list, selected, 0);
		popup.setItemListener(activity);
		Point screen = ReaderUtils.getScreenSize(activity);
		// The width is three quarters of the shorter screen side. For example, 1080x1920 gives 810
		// wide and 270 high.
		int width = (int) (Math.min(screen.x, screen.y) * 3.0F / 4.0F);
		int height = width / 3;
		popup.showAtAnchorDirected(layout, activity.bookStoreCell.getView(), new Point(width, height), 1);
	}

	/**
	 * Opens the language chooser under the locale cell. onItemClick stores the chosen position as
	 * the locale index and passes it to getLocaleForIndex and getLanguageLabel, so the order of
	 * these three entries sets that mapping.
	 */
	static void showLanguagePicker(CommonSettingsActivity activity) {
		int index = -1;
		ArrayList<String> list = new ArrayList<>();
		list.add(activity.getResources().getString(R.string.en));
		list.add(activity.getResources().getString(R.string.zh_CN));
		list.add(activity.getResources().getString(R.string.zh_TW));
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.rootLayout);
		try{
			index = ReaderUtils.readIntPref("epubReaderCommonLocale", Consts.DEFAULT_COMMONLOCALE);
		}catch(Exception e){}

		// Popup id 1 equals rowOne, which routes the choice to the locale branch of onItemClick.
		// If the preference read failed, -1 is passed as the selection.
		ListPopover popup = new ListPopover(activity, list, index, 1);
		popup.setItemListener(activity);
		Point screen = ReaderUtils.getScreenSize(activity);
		int width = (int) (Math.min(screen.x, screen.y) * 3.0F / 4.0F);
		// The height is half the width, taller than the store popup. For example, a width of 810
		// gives a height of 405.
		int height = width / 2;
		popup.showAtAnchorDirected(layout, activity.localeCell.getView(), new Point(width, height), 1);
	}
	
	@Override
	public final void onItemClick(int row, int col) {
		// row is the popup id given to ListPopover, not a table row; col is the position chosen in
		// that popup.
		switch(row){
		case rowZero:
			ReaderUtils.setPrefString("epubReaderCommonBookStoreUrl", AppConfig.opdsUrls[col]);
            bookStoreCell.setTitle(AppConfig.opdsUrls[col]);
			break;
		case rowOne:
			// The index is stored first. Then a Configuration carrying only the new locale is
			// applied to this activity's Resources, so the getString calls below already return
			// text in the new language.
			ReaderUtils.setPrefInt("epubReaderCommonLocale", col);
			Locale locale = ReaderUtils.getLocaleForIndex(col);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getResources().updateConfiguration(config, null);
			localeCell.setValue(ReaderUtils.getLanguageLabel(this, col));
			
			String msg = String.format(getResources().getString(R.string.LangChanged), ReaderUtils.getLanguageLabel(this, col));
			// getParent() is the activity hosting this one when it is embedded, and the dialog is
			// created on it.
			new HintDialog(getParent(), null, getResources().getString(R.string.Hint), msg, 0).show();			
			break;
		}
	}	
	
	@Override
	public final void onPasswordChanged(int type, String password) {
		// Only type 1 (rowOne) is handled; any other type changes nothing.
		switch(type){
		case rowOne:
			ReaderUtils.setPrefString("epubReaderCommonPrivatePassword", password);
			Toast.makeText(this, getResources().getString(R.string.PasswordChanged), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Installs a CrashReporter as the process-wide default handler for uncaught exceptions,
		// replacing any earlier one each time the activity is created.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		setContentView(R.layout.settings_common);
        
		TextView title = (TextView) findViewById(R.id.Title);
		title.setText(R.string.Common);
		
		generalTable = (UITableView) findViewById(R.id.tableView1);
		// One listener instance is shared by all three tables.
		CommonSettingsTableListener listener = new CommonSettingsTableListener(this);
		generalTable.setClickListener(listener);

		displayTable = (UITableView) findViewById(R.id.tableView2);
		displayTable.setClickListener(listener);
		
		securityTable  = (UITableView) findViewById(R.id.tableView3);
		securityTable.setClickListener(listener);

		// Runs after all three tables have been looked up, because buildTables skips any table
		// that is still null, together with the tables nested under it.
		buildTables();
	}
}
