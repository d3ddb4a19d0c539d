/*
 * Shows controller settings in three tables: five gesture checkboxes, one paging-animation
 * checkbox and one touch-settings row. onCreate installs the crash handler, attaches one
 * ControllerSettingsTableListener to every table and then calls buildTables. titleIds, prefKeys
 * and defaults are parallel arrays indexed [table][row], and each cell's setPosition records the
 * same pair.
 */
package com.velrizo.epubreadera.preferences;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.widgets.UITableView.cell.TableCell;
import com.velrizo.epubreadera.widgets.UITableView.widget.UITableView;

public class ControllerSettingsActivity  extends Activity {
	UITableView gestureTable;	
	UITableView pagingTable;		
	UITableView touchTable;
	
	int titleIds[][] = new int[][]{
			{R.string.epubReaderCommonDisableAutoRotation, R.string.epubReaderCommonDisableSleep, R.string.epubReaderCommonVerticalSwipeToAdjustBrightness, R.string.epubReaderCommonPinchToAdjustTextSize, R.string.epubReaderControllFlipWithVolumeKey},
			{R.string.epubReaderCommonPagingAnimate},
			{R.string.epubReaderCommonTouchSettings}
	};	
	String prefKeys[][] = new String[][]{
			{"epubReaderCommonDisableAutoRotation", "epubReaderCommonDisableSleep", "epubReaderCommonVerticalSwipeToAdjustBrightness", "epubReaderCommonPinchToAdjustTextSize", "epubReaderControllFlipWithVolumeKey"},
			{"epubReaderCommonPagingAnimate"},
			{"epubReaderCommonTouchSettings"}
	};	
	/**
	 * Defaults exist only for the two checkbox tables, since the touch row reads no preference.
	 * Each inner array must be at least as long as its prefKeys row, because buildTables reads
	 * defaults[t][i] for every key.
	 */
	boolean defaults[][] = new boolean[][]{
			{true, true, true, true, false},
			{true}
	};
	
	/**
	 * Clears, refills and commits each table from preferences. As in the other settings screens,
	 * the checks are nested, so a table is built only when every table before it exists.
	 */
	final void buildTables(){
		Resources r = getResources();
		String title;
		
		TableCell cell;
		if(gestureTable != null){
			gestureTable.clear();
			
			// One checkbox per key, checked from the stored value or its default. For example, i =
			// 4 reads the volume-key flip setting with default false.
			for(int i = 0; i < prefKeys[0].length; i ++){
				title = r.getString(titleIds[0][i]);
				cell = new TableCell(title);
				cell.setChecked(ReaderUtils.getPrefBool(prefKeys[0][i], defaults[0][i]));
				cell.setAccessoryType(Consts.ACCESSORY_TYPE_CHECKBOX);
				cell.setPosition(0, i);
				gestureTable.addCell(cell);
			}
			
			gestureTable.commit();
			
			if(pagingTable != null){
				pagingTable.clear();	

				for(int i = 0; i < prefKeys[1].length; i ++){
					title = r.getString(titleIds[1][i]);
					cell = new TableCell(title);
					cell.setChecked(ReaderUtils.getPrefBool(prefKeys[1][i], defaults[1][i]));
					cell.setAccessoryType(Consts.ACCESSORY_TYPE_CHECKBOX);
					cell.setPosition(1, i);
					pagingTable.addCell(cell);
				}
				
				pagingTable.commit();
				
				if(touchTable != null){
					touchTable.clear();	

					for(int i = 0; i < prefKeys[1].length; i ++){
						title = r.getString(titleIds[2][i]);
						cell = new TableCell(title);
						// A plain row with no checkbox and no stored value; the shared table
						// listener handles taps on it.
						cell.setAccessoryType(Consts.ACCESSORY_TYPE_NORM);
						cell.setPosition(2, i);
						touchTable.addCell(cell);
					}
					
					touchTable.commit();					
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		setContentView(R.layout.settings_control);

		TextView title = (TextView) findViewById(R.id.Title);
		title.setText(R.string.Control);

		// A single listener instance receives clicks from all three tables.
		ControllerSettingsTableListener controllerSettingsListener = new ControllerSettingsTableListener(this);

		gestureTable = (UITableView) findViewById(R.id.tableView1);
		gestureTable.setClickListener(controllerSettingsListener);
		
		pagingTable = (UITableView) findViewById(R.id.tableView2);
		pagingTable.setClickListener(controllerSettingsListener);
		
		touchTable = (UITableView) findViewById(R.id.tableView3);
		touchTable.setClickListener(controllerSettingsListener);

		buildTables();
	}
}
