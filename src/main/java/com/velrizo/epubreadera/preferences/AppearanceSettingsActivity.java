/*
 * Shows and edits the reader's appearance preferences, with a live sample of how a page will look.
 * onCreate finds the views, applies the background, builds three tables of cells and renders the
 * preview, in that order. buildTables builds each cell from the parallel titleResIds, prefKeys and
 * defaultValues arrays, and keeps the font, size and color cells in fields. Font, background and
 * color popovers report back through onItemClick and onColorPicked, which write preferences and
 * then redraw the background or the preview. nightMode, changed only by setNightMode, decides
 * which palette applyBackground and reloadPreview use, and the hosting parent must be a
 * PreferenceActivity.
 */
package com.velrizo.epubreadera.preferences;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.IntRange;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.widgets.ColorPickedListener;
import com.velrizo.epubreadera.widgets.ColorPickerPopover;
import com.velrizo.epubreadera.widgets.ItemClickListener;
import com.velrizo.epubreadera.widgets.ListPopover;
import com.velrizo.epubreadera.widgets.UITableView.cell.TableCell;
import com.velrizo.epubreadera.widgets.UITableView.widget.UITableView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppearanceSettingsActivity extends Activity implements ColorPickedListener, ItemClickListener
{
	private RelativeLayout contentLayout;
	private WebView previewWebView;
	private UITableView firstTable;
	private UITableView secondTable;
	private UITableView thirdTable;
	
	/**
	 * Cells that buildTables replaces on every rebuild; the popover code later uses them as
	 * anchors and recolors their detail labels, so they only point at live cells after buildTables
	 * has run.
	 */
	TableCell fontSizeCell;
    TableCell fontFamilyCell;
    private TableCell textColorCell;
    private TableCell nightTextColorCell;
	TableCell backgroundCell;
	/**
	 * Stays null, or keeps a stale cell from an earlier build, while the default background is on,
	 * because buildTables only creates the two background cells when it is off.
	 */
	private TableCell nightBackgroundCell;

	private CheckBox nightModeCheckBox;
	
	/**
	 * Starts in day mode and is changed only by setNightMode; applyBackground picks its palette
	 * from it and reloadPreview passes it to the page CSS builder.
	 */
	boolean nightMode = false;
		
	/**
	 * These are popover data-row ids passed to ListPopover and ColorPickerPopover and echoed
	 * back to onItemClick and onColorPicked; they are not table row positions.
	 */
	private final int FONT_PICKER_ROW=0;
	private final int TEXT_COLOR_ROW=1;
	private final int NIGHT_TEXT_COLOR_ROW=2;
	private final int NIGHT_BACKGROUND_ROW=3;
	private final int BACKGROUND_CHOICE_ROW=4;
	private final int BACKGROUND_COLOR_ROW=5;

	/**
	 * Section indexes matching the first index of the three parallel arrays below.
	 */
	private final int TEXT_SECTION=0;
	private final int BACKGROUND_SECTION=1;
	private final int PREVIEW_SECTION=1;
	
	/**
	 * Indexed as [section][row]; each slot lines up with the same slot in prefKeys and
	 * defaultValues, so adding a row means adding it to all three arrays at the same position.
	 */
	private int[][] titleResIds={
		{
			R.string.epubReaderAppearanceFontfamily,
			R.string.epubReaderAppearanceUseMultiFontfamily,
			R.string.Bold,
			R.string.epubReaderAppearanceTextSize,
			R.string.epubReaderAppearanceTextColor,
			R.string.epubReaderAppearanceTextColorNightMode
		},
		{
			R.string.epubReaderAppearanceUseDefaultBackground,
			R.string.epubReaderAppearanceBackground,
			R.string.epubReaderAppearanceBackgroundNightMode
		},
		{
			R.string.epubReaderAppearanceShowHeader,
			R.string.epubReaderAppearanceShowFooter
		}
	};
	
	/**
	 * Preference keys for each cell, in the same [section][row] layout as titleResIds;
	 * toggleSetting flips the boolean stored under one of these keys.
	 */
	String[][] prefKeys=	{
		{	"epubReaderAppearanceFontfamily",
			"epubReaderAppearanceUseMultiFontfamily",
			"epubReaderAppearanceFontWeightBold",
			"epubReaderAppearanceTextSize",
			"epubReaderAppearanceTextColor", 
			"epubReaderAppearanceTextColorNightMode"
		},
		{	
			"epubReaderAppearanceUseDefaultBackground",
			"epubReaderAppearanceBackground", 
			"epubReaderAppearanceBackgroundNightMode"
		},
		{
			"epubReaderAppearanceShowHeader",
			"epubReaderAppearanceShowFooter"
		}
	};
	
	/**
	 * Fallback values for boolean preferences in the same layout; buildTables reads them only for
	 * checkbox rows, so the other slots just keep the arrays aligned.
	 */
	boolean[][] defaultValues= {
		{	false, 
			false,
			false,
			false,
			false,
			false},
		{	true,
			false,
			false
		},
		{
			true,
			true
		}
	};
	
	/**
	 * Repaints the area behind the preview; the WebView is made transparent so whatever is set on
	 * contentLayout shows through it.
	 */
	final void applyBackground(){
		previewWebView.setBackgroundColor(Color.TRANSPARENT);
		try {
			// Frees the bitmap of a previous image background before replacing it; if the current
			// background is not a BitmapDrawable, the cast throws and the empty catch skips the
			// cleanup.
			BitmapDrawable bg=(BitmapDrawable)contentLayout.getBackground();
			contentLayout.setBackgroundResource(0);
			if(bg!=null) {
				bg.setCallback(null);
				if(bg.getBitmap()!=null)
					bg.getBitmap().recycle();
			}
		}
		catch(Exception e) {
			
		}
		BitmapDrawable bg=null;
		boolean useDefaultBg=
			ReaderUtils.getPrefBool("epubReaderAppearanceUseDefaultBackground", 
					true);
		// Day mode uses the bundled bg image, a stored color, or a stored background image; night
		// mode uses only colors.
		if(!nightMode){
			if(useDefaultBg) {
				Bitmap bgBmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.bg);
				bg=new BitmapDrawable(this.getResources(), bgBmp);
				contentLayout.setBackgroundDrawable(bg);
			}
			else {
				String bgColorStr=ReaderUtils.getPrefString("epubReaderAppearanceBackground", //$NON-NLS-1$
						"#ffffff");
				// A stored value starting with '#' is a color; any other value means a picked
				// image is in use.
				if(bgColorStr.startsWith("#")) {
					int bgColorVal=ReaderUtils.parseColor(bgColorStr);
					// Subtracting 0x01000000 lowers the alpha byte by one and wraps from 0x00 to
					// 0xFF, so 0x00FFFFFF becomes 0xFFFFFFFF and 0xFFFFFFFF becomes 0xFEFFFFFF.
					bgColorVal-=0x01000000;
					contentLayout.setBackgroundColor(bgColorVal);
				}
				else {
					// The image is loaded from ReaderUtils.getBackgroundImagePath rather than from
					// the stored value, and the bundled bg image is used when that file is
					// missing.
					String imagePath=ReaderUtils.getBackgroundImagePath();
					if(!ReaderUtils.fileExists(imagePath)) {
						Bitmap bgBmp=BitmapFactory.decodeResource(this.getResources(), R.drawable.bg);
						bg=new BitmapDrawable(this.getResources(), bgBmp);
						contentLayout.setBackgroundDrawable(bg);
					}
					else {
						Drawable imageBg=Drawable.createFromPath(imagePath);
						contentLayout.setBackgroundDrawable(imageBg);
					}
				}
			}
		}
		else {
			if(useDefaultBg) {
				// The default night background is a fixed opaque dark grey.
				contentLayout.setBackgroundColor(Color.argb(255, 0x2a, 0x2a, 0x2a));
			}
			else {
				String bgColorStr=ReaderUtils.getPrefString("epubReaderAppearanceBackgroundNightMode", //$NON-NLS-1$
						"#2a2a2a");
				int bgColorVal=ReaderUtils.parseColor(bgColorStr);
				bgColorVal-=0x01000000;
				contentLayout.setBackgroundColor(bgColorVal);
			}
		}			
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any uncaught exception on any thread from this point on goes to CrashReporter.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		this.setContentView(R.layout.settings_appearance);
		this.contentLayout=
			(RelativeLayout)findViewById(R.id.contentView);
		TextView tv=(TextView)findViewById(R.id.Title);
		tv.setText(R.string.Appearance);
		this.nightModeCheckBox=(CheckBox)findViewById(R.id.checkBoxNightMode);
		final float scale = getResources().getDisplayMetrics().density;
		// Adds dp-based padding to the checkbox; with density 2.0 the left grows by
		// (int)(56+0.5)=56 px and the other three sides by 10 px each.
		nightModeCheckBox.setPadding(nightModeCheckBox.getPaddingLeft()+(int) (28 * scale + 0.5f), 
				nightModeCheckBox.getPaddingTop()+(int) (5 * scale), 
				nightModeCheckBox.getPaddingRight()+(int) (5 * scale), 
				(int) (scale * 5)+nightModeCheckBox.getPaddingBottom());
		nightModeCheckBox.setOnCheckedChangeListener(new AppearanceSwitchListener(this));
		
		try {
			// Looks up setLayerType by reflection so that software layering can be requested; any
			// failure in the lookup or the call is ignored.
			Method m=this.getClass().getMethod("setLayerType", //$NON-NLS-1$
					new Class<?>[] {Integer.TYPE, Paint.class});
			m.invoke(this, new Object[]{View.LAYER_TYPE_SOFTWARE, null});
		}
		catch(Exception e) {			
		}
		
		//Preview
		this.previewWebView=(WebView)findViewById(R.id.webView);
	
		WebSettings webSettings = previewWebView.getSettings();
		// Preview settings: high render priority, no HTTP cache, plugins only on demand.
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		
		// A transparent WebView lets contentLayout's background, set by applyBackground, show
		// through the preview text.
		this.previewWebView.setBackgroundColor(Color.TRANSPARENT);
		previewWebView.setVerticalScrollBarEnabled(false);
		previewWebView.setHorizontalScrollBarEnabled(false);
		previewWebView.setInitialScale(100);
				
		firstTable=(UITableView)findViewById(R.id.tableView1);
		// One listener object serves all three tables.
		AppearanceTableListener tableListener=new AppearanceTableListener(this);
		firstTable.setItemSelectListener(tableListener);

		secondTable=(UITableView)findViewById(R.id.tableView2);
		secondTable.setItemSelectListener(tableListener);
		
		thirdTable=(UITableView)findViewById(R.id.tableView3);
		thirdTable.setItemSelectListener(tableListener);
		
		// The background is applied before buildTables and reloadPreview, so the preview is first
		// drawn over the stored background.
		applyBackground();
		
		buildTables();
		
		reloadPreview();
		
	}
	/**
	 * Clears and refills each of the three tables from the current preferences; toggleSetting
	 * calls it again after every checkbox change, so the cells and their fields are recreated each
	 * time.
	 */
	final void buildTables(){
		if(firstTable!=null){
			firstTable.clear();
			String cellTitle=this.getResources().getString(titleResIds[0][0]);
			fontFamilyCell=new TableCell(cellTitle);
			fontFamilyCell.setDetailText(ReaderUtils.getPrefString(prefKeys[0][0], "default"));
			fontFamilyCell.setDisplayMode(Consts.ACCESSORY_TYPE_TEXT);
			// The data pair holds the cell's [section][row] slot in the parallel arrays.
			fontFamilyCell.setDataPair(0, 0);
			firstTable.addCell(fontFamilyCell);
			
			cellTitle=this.getResources().getString(titleResIds[0][1]);
			TableCell cell=new TableCell(cellTitle);
			cell.setSelected(ReaderUtils.getPrefBool(prefKeys[0][1], defaultValues[0][1]));
			cell.setDisplayMode(Consts.ACCESSORY_TYPE_CHECKBOX);
			cell.setDataPair(0, 1);
			firstTable.addCell(cell);
			
			cellTitle=this.getResources().getString(titleResIds[0][2]);
			cell=new TableCell(cellTitle);
			cell.setSelected(ReaderUtils.getPrefBool(prefKeys[0][2], defaultValues[0][2]));
			cell.setDisplayMode(Consts.ACCESSORY_TYPE_CHECKBOX);
			cell.setDataPair(0, 2);
			firstTable.addCell(cell);
			
			cellTitle=this.getResources().getString(titleResIds[0][3]);
			fontSizeCell=new TableCell(cellTitle);
			// The seek bar runs from 0 to Consts.TEXT_SIZE_MAX, and its starting position is the
			// stored text size.
			fontSizeCell.setSeekBarMax(Consts.TEXT_SIZE_MAX);
			int prefTextSize=ReaderUtils.readIntPref(prefKeys[0][3], Consts.DEFAULT_APPEARANCETEXTSIZE);
			fontSizeCell.setSeekBarProgress(prefTextSize);
			fontSizeCell.setDetailText(String.valueOf(prefTextSize));
			fontSizeCell.setDisplayMode(Consts.ACCESSORY_TYPE_SEEKBAR);
			fontSizeCell.setDataPair(0, 3);
			firstTable.addCell(fontSizeCell);
			
			cellTitle=this.getResources().getString(titleResIds[0][4]);
			textColorCell=new TableCell(cellTitle);
			// A run of block characters works as a color swatch: its text color is set to the
			// chosen color after the table reloads.
			textColorCell.setDetailText("\u2588\u2588\u2588\u2588\u2588\u2588\u2588"); //$NON-NLS-1$
			textColorCell.setDisplayMode(Consts.ACCESSORY_TYPE_TEXT);
			textColorCell.setDataPair(0, 4);
			firstTable.addCell(textColorCell);
			
			cellTitle=this.getResources().getString(titleResIds[0][5]);
			nightTextColorCell=new TableCell(cellTitle);
			nightTextColorCell.setDetailText("\u2588\u2588\u2588\u2588\u2588\u2588\u2588"); //$NON-NLS-1$
			nightTextColorCell.setDisplayMode(Consts.ACCESSORY_TYPE_TEXT);
			nightTextColorCell.setDataPair(0, 5);
			firstTable.addCell(nightTextColorCell);
						
			firstTable.reloadData();
			
			// Swatch colors are set on the detail labels only after reloadData, using the same
			// alpha adjustment as applyBackground.
			int color=ReaderUtils.parseColor(ReaderUtils.getPrefString("epubReaderAppearanceTextColor",//$NON-NLS-1$
					"default"));//$NON-NLS-1$
			color-=0x01000000;
			textColorCell.getDetailLabel().setTextColor(color);
			color=ReaderUtils.parseColor(ReaderUtils.getPrefString("epubReaderAppearanceTextColorNightMode",//$NON-NLS-1$
					"#939393"));//$NON-NLS-1$
			color-=0x01000000;
			nightTextColorCell.getDetailLabel().setTextColor(color);

			// The seek bar listener is attached only when the cell actually provides a seek bar.
			SeekBar bar=fontSizeCell.getSeekBar();
			if(bar!=null)
				bar.setOnSeekBarChangeListener(
						new AppearanceTextSizeListener(this));
		}
		
		if(secondTable!=null){
			secondTable.clear();
			String cellTitle=this.getResources().getString(titleResIds[1][0]);
			TableCell cell=new TableCell(cellTitle);
			cell.setSelected(ReaderUtils.getPrefBool(
					prefKeys[1][0], defaultValues[1][0]));
			cell.setDisplayMode(Consts.ACCESSORY_TYPE_CHECKBOX);
			cell.setDataPair(1, 0);
			secondTable.addCell(cell);
			
			// While the default background is on, only the checkbox row is added and both color
			// rows are left out.
			boolean useDefaultBg=ReaderUtils.getPrefBool("epubReaderAppearanceUseDefaultBackground", true);//$NON-NLS-1$
			
			if(!useDefaultBg){
				cellTitle=this.getResources().getString(titleResIds[1][1]);
				this.backgroundCell=new TableCell(cellTitle);
				backgroundCell.setDetailText("\u2588\u2588\u2588\u2588\u2588\u2588\u2588"); //$NON-NLS-1$
				backgroundCell.setDisplayMode(Consts.ACCESSORY_TYPE_TEXT);
				backgroundCell.setDataPair(1, 1);
				secondTable.addCell(backgroundCell);
				
				cellTitle=this.getResources().getString(titleResIds[1][2]);
				nightBackgroundCell=new TableCell(cellTitle);
				nightBackgroundCell.setDetailText("\u2588\u2588\u2588\u2588\u2588\u2588\u2588"); //$NON-NLS-1$
				nightBackgroundCell.setDisplayMode(Consts.ACCESSORY_TYPE_TEXT);
				nightBackgroundCell.setDataPair(1, 2);
				secondTable.addCell(nightBackgroundCell);
			}
			secondTable.reloadData();
			if(!useDefaultBg){
				String bgValue=ReaderUtils.getPrefString("epubReaderAppearanceBackground", "#ffffff");//$NON-NLS-1$ //$NON-NLS-2$
				// The plain white default is shown as the localized Default text, and the next
				// check treats that text like an image path unless it starts with '#'.
				if(bgValue.equals("#ffffff")) //$NON-NLS-1$
					bgValue=this.getResources().getString(R.string.Default);
				if(bgValue.startsWith("#")){ //$NON-NLS-1$
					int color=ReaderUtils.parseColor(bgValue);
					color-=0x01000000;
					backgroundCell.getDetailLabel().setTextColor(color);
				}
				else { 
					// Image paths are truncated at the start so the file name end stays visible,
					// and are drawn in black instead of as a swatch.
					backgroundCell.getDetailLabel().setEllipsize(TextUtils.TruncateAt.START);
					backgroundCell.getDetailLabel().setText(bgValue);
					backgroundCell.getDetailLabel().setTextColor(Color.BLACK);
				}
								
				int color=ReaderUtils.parseColor(ReaderUtils.getPrefString("epubReaderAppearanceBackgroundNightMode",//$NON-NLS-1$
						"#2a2a2a"));//$NON-NLS-1$
				color-=0x01000000;
				nightBackgroundCell.getDetailLabel().setTextColor(color);
			}
		}
		if(thirdTable!=null){
			thirdTable.clear();
			String cellTitle=this.getResources().getString(titleResIds[2][0]);
			TableCell cell=new TableCell(cellTitle);
			cell.setSelected(ReaderUtils.getPrefBool(
					prefKeys[2][0], defaultValues[2][0]));
			cell.setDisplayMode(Consts.ACCESSORY_TYPE_CHECKBOX);
			cell.setDataPair(2, 0);
			thirdTable.addCell(cell);
			
			cellTitle=this.getResources().getString(titleResIds[2][1]);
			cell=new TableCell(cellTitle);
			cell.setSelected(ReaderUtils.getPrefBool(prefKeys[2][1],
					defaultValues[2][1]));
			cell.setDisplayMode(Consts.ACCESSORY_TYPE_CHECKBOX);
			cell.setDataPair(2, 1);
			thirdTable.addCell(cell);
			
			thirdTable.reloadData();
						
		}
		
	}
	
	/**
	 * Rebuilds the sample page from the current margin, text size and night mode settings and
	 * loads it into the WebView.
	 */
	final void reloadPreview(){
			int marginSize=ReaderUtils.readIntPref("epubReaderLayoutMargings", Consts.DEFAULT_LAYOUTMARGINS);
			Display display=getWindowManager().getDefaultDisplay();  
			int height=display.getHeight();
			// The CSS width is the display width minus both margins, scaled by density; for
			// example a 720 px display, margin 20 and density 2.0 give (720-40)*2 = 1360.
			float width=display.getWidth()-2*marginSize;
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			float scaleRatio=metrics.density;		
			width*=scaleRatio;
			
			String embeddedStyle=ReaderUtils.buildPageCss(width, false, nightMode);
			String fakeHtml=this.getResources().getString(R.string.PreviewContents);

			int fontSize=ReaderUtils.readIntPref("epubReaderAppearanceTextSize",Consts.DEFAULT_APPEARANCETEXTSIZE); //$NON-NLS-1$
			this.previewWebView.getSettings().setDefaultFontSize(fontSize);
			// The same margin is applied as padding around the preview so it matches the width
			// used for the CSS.
			contentLayout.setPadding(marginSize, marginSize, marginSize, marginSize);
			
			// The page is put together as "<html>" + style markup + "<body>" + sample text +
			// "</body></html>".
			String htmlContents=embeddedStyle+"<body>"+fakeHtml+"</body></html>"; //$NON-NLS-1$ //$NON-NLS-2$
			
			htmlContents= "<html>" + htmlContents; //$NON-NLS-1$
			
			// History, cache and the current view are cleared before each load so the previous
			// sample is not shown again.
			previewWebView.clearHistory();
			previewWebView.clearCache(true);
			previewWebView.clearView();
			
			previewWebView.loadDataWithBaseURL("fake-url", htmlContents, "text/html", "utf-8", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Lists "default" followed by every font key in map order, preselecting the stored font; with
	 * keys A and B and current font B the list is [default, A, B] and selectedIndex is 2. A stored
	 * font that is not in the map leaves selectedIndex at 0.
	 */
	static void showFontPicker(AppearanceSettingsActivity activity) {
		LinkedHashMap<String,String> fontMap=ReaderUtils.loadFontMap();
		ArrayList<String> fontNames=new ArrayList<String>();
		String currentFont=ReaderUtils.getPrefString("epubReaderAppearanceFontfamily", "default"); //$NON-NLS-1$ //$NON-NLS-2$
		RelativeLayout rl=(RelativeLayout)activity.findViewById(R.id.rootLayout);
		int index=1;
		fontNames.add(0, "default"); //$NON-NLS-1$
		int selectedIndex=0;
		for(Map.Entry<String, String> entry:fontMap.entrySet()){
			if(currentFont.equals(entry.getKey()))
				selectedIndex=index;
			fontNames.add(entry.getKey());
			index++;
		}
		// Data row 0: font family picker
		ListPopover popover=new ListPopover(activity, fontNames, selectedIndex, activity.FONT_PICKER_ROW);
		popover.setItemListener(activity);
		Point screenSize = ReaderUtils.getScreenSize(activity);
		// The popover is square, two thirds of the shorter screen side, capped at 480; on
		// 1080x1920 that is 720, which the cap lowers to 480.
		int popoverSize=(int) (Math.min(screenSize.x, screenSize.y)*2f/3f);
		if(popoverSize>480)
			popoverSize=480;
		popover.showAtAnchor(rl, activity.fontFamilyCell.getDetailLabel(), new Point(popoverSize, popoverSize));
		// The parent is cast to PreferenceActivity, so this only works when the activity is hosted
		// in one.
		PreferenceActivity parent=(PreferenceActivity) activity.getParent();
		parent.refreshSettings();
	}

	static void openColorPicker(AppearanceSettingsActivity activity, int aDataRow) {
		activity.showColorPicker(aDataRow);
	}

	/**
	 * Flips the boolean preference for the cell's slot, using the pair's end as the first array
	 * index and its start as the second, then rebuilds all tables so every checkbox matches the
	 * stored value.
	 */
	static void toggleSetting(AppearanceSettingsActivity activity, IntRange aDataPair) {
		boolean current=ReaderUtils.getPrefBool(activity.prefKeys[aDataPair.end][aDataPair.start],
				activity.defaultValues[aDataPair.end][aDataPair.start]);
		ReaderUtils.setPrefBool(activity.prefKeys[aDataPair.end][aDataPair.start], !current);
		activity.buildTables();
	}

	static void applyNightMode(AppearanceSettingsActivity activity, boolean aStatus) {
		activity.setNightMode(aStatus);
	}

	/**
	 * Anchors on backgroundCell, which buildTables only creates while the default background is
	 * off.
	 */
	static void showBackgroundChoice(AppearanceSettingsActivity activity) {
		ArrayList<String> choices=new ArrayList<String>();
		choices.add(activity.getResources().getString(R.string.epubReaderAppearanceUseImageAsBackground));
		choices.add(activity.getResources().getString(R.string.epubReaderAppearanceUseColorAsBackground));
		RelativeLayout rl=(RelativeLayout)activity.findViewById(R.id.rootLayout);
		// Data row 4: background choice, nothing preselected
		ListPopover popover=new ListPopover(activity, choices, -1, activity.BACKGROUND_CHOICE_ROW);
		int popoverWidth=ReaderUtils.getScreenSize(activity).x/2;
		popover.setItemListener(activity);
		popover.showAtAnchor(rl, activity.backgroundCell.getDetailLabel(), new Point(popoverWidth, 150));
		PreferenceActivity parent=(PreferenceActivity) activity.getParent();
		parent.refreshSettings();
	}

	@Override
	public final void onItemClick(int aDataRow, int aDataCell) {
		switch(aDataRow) {
		case FONT_PICKER_ROW:  //Font family
		{
			LinkedHashMap<String,String> fontMap=ReaderUtils.loadFontMap();
			if(aDataCell==0)//Use default font family
			{
				ReaderUtils.setPrefString("epubReaderAppearanceFontfamily", "default"); //$NON-NLS-1$ //$NON-NLS-2$
				// The default font clears the stored font URL along with the name.
				ReaderUtils.setPrefString("epubReaderAppearanceFontfamilyUrl",""); //$NON-NLS-1$ //$NON-NLS-2$
				fontFamilyCell.setDetailText("default"); //$NON-NLS-1$
				reloadPreview();
			}
			else //User defined font family
			{
				// Walks the map until the running index reaches the chosen cell; if aDataCell is
				// past the last entry, nothing is stored and the preview is not reloaded.
				int index=1;
				for(Map.Entry<String, String> entry:fontMap.entrySet() ){
					if(index==aDataCell){
						ReaderUtils.setPrefString("epubReaderAppearanceFontfamily", entry.getKey()); //$NON-NLS-1$
						ReaderUtils.setPrefString("epubReaderAppearanceFontfamilyUrl", entry.getValue()); //$NON-NLS-1$
						fontFamilyCell.setDetailText(entry.getKey());
						reloadPreview();
						break;
					}
					else {
						index++;
					}						
				}
			}			
		}
			break;
		case TEXT_COLOR_ROW: //Text Color
			break;
		case NIGHT_TEXT_COLOR_ROW: //Night mode text color
			break;
		case NIGHT_BACKGROUND_ROW: //Night mode background
			break;
		case BACKGROUND_CHOICE_ROW: //Background
		{
			//Use an image as background
			if(aDataCell==0) {
				// Shows the current stored value as text, then opens the system image picker;
				// request code 1 is the one onActivityResult checks for.
				String bgValue=ReaderUtils.getPrefString("epubReaderAppearanceBackground", "#ffffff");//$NON-NLS-1$ //$NON-NLS-2$
				backgroundCell.getDetailLabel().setEllipsize(TextUtils.TruncateAt.START);
				backgroundCell.getDetailLabel().setText(bgValue);
				backgroundCell.getDetailLabel().setTextColor(Color.BLACK);
				Intent intent = new Intent();   
				intent.setType("image/*"); //$NON-NLS-1$
				intent.setAction(Intent.ACTION_GET_CONTENT);    
				startActivityForResult(intent, 1);
				break;
			}
			//Use a color as background
			if(aDataCell==1){
				String bgValue=ReaderUtils.getPrefString("epubReaderAppearanceBackground", "#ffffff");//$NON-NLS-1$ //$NON-NLS-2$
				// A stored color is shown as a swatch; anything else, such as an image path, is
				// shown as plain text.
				if(bgValue.startsWith("#")){ //$NON-NLS-1$
					int color=ReaderUtils.parseColor(bgValue);
					color-=0x01000000;
					backgroundCell.getDetailLabel().setTextColor(color);
					bgValue="\u2588\u2588\u2588\u2588\u2588\u2588\u2588";  //$NON-NLS-1$
				}
				backgroundCell.getDetailLabel().setText(bgValue);
				
				// Switches back to day mode first so the background being picked is the one shown
				// behind the preview.
				setNightMode(false);
				showColorPicker(BACKGROUND_COLOR_ROW);
				break;
			}
		}
			break;
		case BACKGROUND_COLOR_ROW: //Background color
			break;
		}		
	}
	
	
	/**
	 * The single place where nightMode changes; it syncs the checkbox and then redraws both the
	 * background and the preview.
	 */
	private void setNightMode(boolean aStatus){
		nightMode=aStatus;
		this.nightModeCheckBox.setChecked(nightMode);
		applyBackground();
		reloadPreview();
	}
	/**
	 * Maps the data row to its preference key and fallback; TEXT_COLOR_ROW, and any other row not
	 * listed, uses the day text color.
	 */
	private void showColorPicker(int aDataRow) {
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.rootLayout);
		String colorKey="epubReaderAppearanceTextColor"; //$NON-NLS-1$
		String defaultColor="default";//$NON-NLS-1$
		if(aDataRow==NIGHT_TEXT_COLOR_ROW) {
			colorKey="epubReaderAppearanceTextColorNightMode"; //$NON-NLS-1$
			defaultColor="#939393"; //$NON-NLS-1$
		}
		else if(aDataRow==NIGHT_BACKGROUND_ROW) {
			colorKey="epubReaderAppearanceBackgroundNightMode"; //$NON-NLS-1$
			defaultColor="#2a2a2a"; //$NON-NLS-1$
		}
		else if(aDataRow==BACKGROUND_COLOR_ROW) {
			colorKey="epubReaderAppearanceBackground"; //$NON-NLS-1$
			defaultColor="#ffffff"; //$NON-NLS-1$
		}

		String initHexColor=ReaderUtils.getPrefString(colorKey, defaultColor);
		int initColor= ReaderUtils.parseColor(initHexColor); 
		ColorPickerPopover popover=new ColorPickerPopover(this, initColor, aDataRow);
		
		popover.setColorListener(this);
		
		Point screenSize = ReaderUtils.getScreenSize(this);
		// The popover is half the shorter screen side wide and four fifths of that high; on
		// 1080x1920 that is 540 by 432.
		int popoverWidth = Math.min(screenSize.x, screenSize.y)/2; 
		int popoverHeight=(int) (popoverWidth*4f/5f);
		
		// The anchor is the swatch of the matching cell; a row other than these four builds the
		// popover but never shows it.
		if(aDataRow==NIGHT_TEXT_COLOR_ROW)
			popover.showAtAnchor(rl, this.nightTextColorCell.getDetailLabel(), new Point(popoverWidth,popoverHeight));
		else if(aDataRow==NIGHT_BACKGROUND_ROW)
			popover.showAtAnchor(rl, nightBackgroundCell.getDetailLabel(), new Point(popoverWidth,popoverHeight));
		else if(aDataRow==TEXT_COLOR_ROW)
			popover.showAtAnchor(rl, textColorCell.getDetailLabel(), new Point(popoverWidth,popoverHeight));
		else if(aDataRow==BACKGROUND_COLOR_ROW)
			popover.showAtAnchor(rl, backgroundCell.getDetailLabel(), new Point(popoverWidth,popoverHeight));
		
	}

	@Override
	public final void onColorPicked(int aDataRow, int aColor) {
		// The hex string is what gets stored; realColor adds 0xff000000 so a color given as
		// 0x00RRGGBB becomes the opaque 0xFFRRGGBB for the swatch.
		String colorStr=ReaderUtils.colorToHex(aColor);
		int realColor=aColor+0xff000000;
		
		switch(aDataRow)
		{
		case TEXT_COLOR_ROW:
		{
			textColorCell.getDetailLabel().setTextColor(realColor);
			ReaderUtils.setPrefString("epubReaderAppearanceTextColor",colorStr); //$NON-NLS-1$
			// Text colors are drawn by the preview page, so the preview is reloaded; the two
			// background rows call applyBackground instead.
			reloadPreview();
		}
			break;		
		case NIGHT_TEXT_COLOR_ROW:
		{
			nightTextColorCell.getDetailLabel().setTextColor(realColor);
			ReaderUtils.setPrefString("epubReaderAppearanceTextColorNightMode",colorStr); //$NON-NLS-1$
			reloadPreview();
		}
		break;
		case NIGHT_BACKGROUND_ROW:
		{
			nightBackgroundCell.getDetailLabel().setTextColor(realColor);
			ReaderUtils.setPrefString("epubReaderAppearanceBackgroundNightMode",colorStr); //$NON-NLS-1$
			applyBackground();
		}
		break;	
		case BACKGROUND_COLOR_ROW:
		{
			backgroundCell.getDetailLabel().setTextColor(realColor);
			ReaderUtils.setPrefString("epubReaderAppearanceBackground",colorStr); //$NON-NLS-1$
			applyBackground();
		}
			break;		
		}
		// Runs after any row, including ones not handled by the switch.
		PreferenceActivity parent=(PreferenceActivity) getParent();
		parent.refreshSettings();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Code 1 matches the image picker started from the background choice in onItemClick.
			if (requestCode == 1) { 
				Uri selectedImage = data.getData();					        	 
		         String outputImagePath=ReaderUtils.getBackgroundImagePath();
		        
		         ContentResolver resolver=getContentResolver();
		        try {

		            InputStream stream= resolver.openInputStream(selectedImage);
		            
		            Bitmap b=BitmapFactory.decodeStream(stream);
		            Point screenSize = ReaderUtils.getScreenSize(this);
		            int minSize=Math.min(screenSize.x, screenSize.y);
		            int maxSize=Math.max(screenSize.x, screenSize.y);
		            
		            // Scales the decoded image using the shorter and longer screen sides before
		            // saving it.
		            b=ReaderUtils.scaleBitmap(b, minSize, maxSize);
		            File f=new File(outputImagePath);
		            try {
		                BufferedOutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(f));		            
		                // The image is saved as JPEG at quality 80 to the one fixed background
		                // path, replacing any earlier picked image.
		                b.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
		                fileOutputStream.flush();
		                fileOutputStream.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		            // The stored path does not start with '#', so applyBackground takes its image
		            // branch; it is stored even when the write above failed with an IOException.
		            ReaderUtils.setPrefString("epubReaderAppearanceBackground", outputImagePath);
		            applyBackground();
		        }
		        catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
