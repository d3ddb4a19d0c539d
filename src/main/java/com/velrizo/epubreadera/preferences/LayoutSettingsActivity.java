/*
 * Lets the user set margins, line spacing, paragraph spacing, indentation and text alignment, and
 * shows a sample page in a WebView. onCreate configures the WebView, connects both tables to one
 * LayoutSettingsTableListener, builds the tables, sets the preview background from the appearance
 * preferences and finally calls loadPreview. The sliders get their own seek bar listeners in
 * buildTables. Indentation and alignment are picked through a ListPopover whose id comes back as
 * onItemClick's row; each choice is stored and loadPreview renders the page again.
 */
package com.velrizo.epubreadera.preferences;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.CrashReporter;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.widgets.ItemClickListener;
import com.velrizo.epubreadera.widgets.ListPopover;
import com.velrizo.epubreadera.widgets.UITableView.cell.TableCell;
import com.velrizo.epubreadera.widgets.UITableView.widget.UITableView;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class LayoutSettingsActivity extends Activity implements ItemClickListener {
	UITableView spacingTable;   
	private LinearLayout contentView;
	WebView previewView;
	private UITableView paragraphTable;
    /**
     * Kept as fields so the pickers can anchor popups to the indent and alignment cells, and so
     * onItemClick and the seek bar setup can reach the cells after the tables are built.
     */
    TableCell marginsCell;
    TableCell lineSpacingCell;
    TableCell paragraphSpacingCell;
    TableCell indentCell;
    TableCell alignCell;

    /**
     * Popup ids given to ListPopover and handed back as onItemClick's row. They are separate from
     * table rows.
     */
    int indentIndex = 0;
    int alignIndex = 1;

    private int titleIds[][] = new int[][]{
    		{R.string.epubReaderLayoutMargings, R.string.epubReaderLayoutLineSpacing},
    		{R.string.epubReaderLayoutParagraphSpacing, R.string.epubReaderLayoutParagraphIndention, R.string.epubReaderLayoutTextAlign}
    };	
    
    private String prefKeys[][] = new String[][]{
    		{"epubReaderLayoutMargings", "epubReaderLayoutLineSpacing"},
    		{"epubReaderLayoutParagraphSpacing", "epubReaderLayoutParagraphIndention", "epubReaderLayoutTextAlign"}
    };	
    
    /**
     * Integer defaults laid out like prefKeys. Text alignment is stored as a string, so
     * buildTables reads it with the default "justify" instead of the value in this array.
     */
    private int defaultValues[][] = new int[][]{
    		{Consts.DEFAULT_LAYOUTMARGINS, Consts.DEFAULT_LAYOUTLINESPACING},
    		{Consts.DEFAULT_LAYOUTPARAGRAPHSPACING, Consts.DEFAULT_LAYOUTPARAGRAPHINDENTION, 0}
    };
        
    /**
     * Renders the sample text with the current settings. The content width is the display width
     * minus the margin on both sides, scaled by density; for example, 720 - 2*20 = 680 at density
     * 2.0 gives 1360, which is passed to buildPageCss.
     */
    final void loadPreview(){
    	int margins = ReaderUtils.readIntPref("epubReaderLayoutMargings", defaultValues[0][0]);
		Display display = getWindowManager().getDefaultDisplay(); 
		display.getHeight();
		int width = display.getWidth() - margins * 2;
		
		float scale = getResources().getDisplayMetrics().density;
		float scaledWidth = width * scale;
		Resources r = getResources();
		
		String content = r.getString(R.string.PreviewContents);
		int fontSize = ReaderUtils.readIntPref("epubReaderAppearanceTextSize", Consts.DEFAULT_APPEARANCETEXTSIZE);
		
		previewView.getSettings().setDefaultFontSize(fontSize);
		LinearLayout contentView = (LinearLayout) findViewById(R.id.contentView);
		contentView.setPadding(margins, margins, margins, margins);
		String style = ReaderUtils.buildPageCss(scaledWidth, false, false);
		content = "<html>" + style + "<body>" + content + "</body></html>";
		
		// History and cache are cleared before each load so that an earlier preview is not reused.
		previewView.clearHistory();
		previewView.clearCache(true);
		previewView.loadDataWithBaseURL("fake-url", content, "text/html", "UTF-8", null);		
    }

	/**
	 * which is either indentIndex or alignIndex. The lists start with the indent options and are
	 * replaced for alignment. values holds the stored form of each option in the same order as the
	 * visible labels, so a position maps to both.
	 */
	static void showParagraphOptionPicker(LayoutSettingsActivity activity, int which) {
		ArrayList<String> list = new ArrayList<>();
		list.add("0em");
		list.add("1em");
		list.add("2em");
		String values[] = {"0", "1", "2"};
		String current = String.valueOf(ReaderUtils.readIntPref("epubReaderLayoutParagraphIndention", Consts.DEFAULT_LAYOUTPARAGRAPHINDENTION));
		if(which == activity.alignIndex){
			list.clear();
			list.add(activity.getResources().getString(R.string.left));
			list.add(activity.getResources().getString(R.string.right));
			list.add(activity.getResources().getString(R.string.justify));
			values = new String[]{"left", "right", "justify"};
			current = ReaderUtils.getPrefString("epubReaderLayoutTextAlign", "justify");
		}
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.rootLayout);

		// Preselect the stored value, falling back to the first option
		int selected = 0;
		// If the stored value matches no option, the first one is preselected.
		for(int i = 0; i < values.length; i++){
			if(current.equals(values[i])){
				selected = i;
				break;
			}
		}

		ListPopover popup = new ListPopover(activity, list, selected, which);
		Point screen = ReaderUtils.getScreenSize(activity);
		// The popup is square, one third of the shorter screen side; for example, 1080 gives 360
		// by 360.
		int size = (int) (Math.min(screen.x, screen.y) / 3.0F);
		popup.setItemListener(activity);
		if(which == activity.indentIndex){
			popup.showAtAnchor(layout, activity.indentCell.getView(), new Point(size, size));
		}else if(which == activity.alignIndex){
			popup.showAtAnchor(layout, activity.alignCell.getView(), new Point(size, size));
		}
		((PreferenceActivity) activity.getParent()).onPopupShown();
	}

	/**
	 * Unlike the other settings screens, the two tables here are built independently, each only
	 * when it exists. The seek bar listeners are attached after commit, and only to cells whose
	 * getSeekBar returns non-null.
	 */
	void buildTables(){
		Resources r = getResources();
		String title, value;

		if(spacingTable != null){
			spacingTable.clear();

			title = r.getString(titleIds[0][0]);   
            marginsCell = new TableCell(title);
            marginsCell.setMax(Consts.MARGIN_MAX);
            int prefValue = ReaderUtils.readIntPref(prefKeys[0][0], defaultValues[0][0]);
            marginsCell.setProgress(prefValue);
            marginsCell.setValue(String.valueOf(prefValue));
            marginsCell.setAccessoryType(Consts.ACCESSORY_TYPE_SEEKBAR);
            marginsCell.setPosition(0, 0);
            spacingTable.addCell(marginsCell); 
            
            title = r.getString(titleIds[0][1]);   
            lineSpacingCell = new TableCell(title);
            // The line spacing slider runs from 0 to 100 and is offset by 100, so it covers 100%
            // to 200%. For example, a stored value of 150 gives progress 50 and the label "150%".
            lineSpacingCell.setMax(100);
            prefValue = ReaderUtils.readIntPref(prefKeys[0][1], defaultValues[0][1]);
            lineSpacingCell.setProgress(prefValue - 100);
            lineSpacingCell.setValue(String.valueOf(prefValue) + "%");
            lineSpacingCell.setAccessoryType(Consts.ACCESSORY_TYPE_SEEKBAR);
            lineSpacingCell.setPosition(0, 1);
            spacingTable.addCell(lineSpacingCell); 
            
            spacingTable.commit();            
            
            SeekBar seekBar;
            
            seekBar = marginsCell.getSeekBar();
            if(seekBar != null){
                seekBar.setOnSeekBarChangeListener(new LayoutMarginsListener(this));		
            }
            
            seekBar = lineSpacingCell.getSeekBar();
            if(seekBar != null){
                seekBar.setOnSeekBarChangeListener(new LayoutLineSpacingListener(this));		
            }
		}		

        if(paragraphTable != null){
        	paragraphTable.clear();
        	
			title = r.getString(titleIds[1][0]);   
            paragraphSpacingCell = new TableCell(title);
            paragraphSpacingCell.setMax(Consts.PARAGRAPHSPACING_MAX);
            int paragraphSpacing = ReaderUtils.readIntPref(prefKeys[1][0], defaultValues[1][0]);
            paragraphSpacingCell.setProgress(paragraphSpacing);
            paragraphSpacingCell.setValue(String.valueOf(paragraphSpacing));
            paragraphSpacingCell.setAccessoryType(Consts.ACCESSORY_TYPE_SEEKBAR);
            paragraphSpacingCell.setPosition(1, 0);
            paragraphTable.addCell(paragraphSpacingCell); 
            
			title = r.getString(titleIds[1][1]);   
            indentCell = new TableCell(title);
            value = String.valueOf(ReaderUtils.readIntPref(prefKeys[1][1], Consts.DEFAULT_LAYOUTPARAGRAPHINDENTION))+"em";
            indentCell.setValue(value);
            indentCell.setAccessoryType(Consts.ACCESSORY_TYPE_TEXT);
            indentCell.setPosition(1, 1);
            paragraphTable.addCell(indentCell);
            
			title = r.getString(titleIds[1][2]);   
            alignCell = new TableCell(title);
            String align = ReaderUtils.getPrefString(prefKeys[1][2], "justify");
            String alignText = r.getString(R.string.justify);
            // Any stored value other than "left" or "right" shows the justify label.
            if(align.equals("left")){
            	alignText = r.getString(R.string.left);
            }else if(align.equals("right")){
            	alignText = r.getString(R.string.right);
            }
            alignCell.setValue(alignText);
            alignCell.setAccessoryType(Consts.ACCESSORY_TYPE_TEXT);
            alignCell.setPosition(1, 2);
            paragraphTable.addCell(alignCell);
        	
            paragraphTable.commit();
                        
            SeekBar seekBar;
            
            seekBar = paragraphSpacingCell.getSeekBar();
            if(seekBar != null){
                seekBar.setOnSeekBarChangeListener(new LayoutParagraphSpacingListener(this));		
            }
        }
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		setContentView(R.layout.settings_layout);
		contentView = (LinearLayout) findViewById(R.id.contentView);
				
		TextView title = (TextView) findViewById(R.id.Title);
		title.setText(R.string.Layout);

		Method method;
		try {
			// The reflective lookup and call are wrapped in a try block, and any exception they
			// throw is ignored.
			method = this.getClass().getMethod("setLayerType", int.class, Paint.class);
			method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
		}

		previewView = (WebView) findViewById(R.id.webView);
		// The preview loads without cache and has a transparent background, so contentView's
		// background shows through behind the text. Scroll bars are hidden and the initial scale
		// is fixed at 100.
		WebSettings webSettings = previewView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		
        previewView.setBackgroundColor(Color.TRANSPARENT);		
        previewView.setVerticalScrollBarEnabled(false);
        previewView.setHorizontalScrollBarEnabled(false);
        previewView.setInitialScale(100);
		
		spacingTable  = (UITableView) findViewById(R.id.tableView1);
		LayoutSettingsTableListener listener = new LayoutSettingsTableListener(this);
		spacingTable.setClickListener(listener);
		
		paragraphTable = (UITableView) findViewById(R.id.tableView2);
		paragraphTable.setClickListener(listener);

		buildTables();

		// Detaches the layout's current background, clears its callback and recycles its bitmap
		// before a new background is set; any exception here is ignored.
		try{
			BitmapDrawable b = (BitmapDrawable) contentView.getBackground();
			contentView.setBackgroundResource(0);
			
			if(b != null){
				b.setCallback(null);
				if(b.getBitmap() != null) {
					b.getBitmap().recycle();
				}
			}
		}catch(Exception e1){
		}
		
		// There are three background cases: the bundled image when the default background is
		// enabled; a color when the stored value starts with "#"; otherwise the image file at
		// getBackgroundImagePath, which falls back to the bundled image if the file is missing.
		if(ReaderUtils.getPrefBool("epubReaderAppearanceUseDefaultBackground", true)){
			Bitmap bm = BitmapFactory.decodeResource(LayoutSettingsActivity.this.getResources(),  R.drawable.bg);
			BitmapDrawable bmpDraw= new BitmapDrawable(LayoutSettingsActivity.this.getResources(), bm);
			contentView.setBackgroundDrawable(bmpDraw);
		}else{
			String backgroundColor = ReaderUtils.getPrefString("epubReaderAppearanceBackground", "#ffffff");
			if(backgroundColor.startsWith("#")){
				int color = ReaderUtils.parseColor(backgroundColor) - 0x01000000;
				contentView.setBackgroundColor(color);
			}else{
				String bgPath = ReaderUtils.getBackgroundImagePath();
				if(!ReaderUtils.fileExists(bgPath)){
					Bitmap bm = BitmapFactory.decodeResource(LayoutSettingsActivity.this.getResources(), R.drawable.bg);
					BitmapDrawable bmpDraw= new BitmapDrawable(LayoutSettingsActivity.this.getResources(), bm);
					contentView.setBackgroundDrawable(bmpDraw);							
				}else{
					Drawable d = Drawable.createFromPath(bgPath);
					contentView.setBackgroundDrawable(d);							
				}
			}
		}

		// Runs last, after the tables and background are in place, so the first preview uses the
		// current settings.
		loadPreview();
	}

	@Override
	public final void onItemClick(int row, int col) {
		// row is the popup id and col is the chosen position, from 0 to 2. Indentation stores col
		// directly, so position 1 is saved as 1 and shown as "1em".
		if(row == indentIndex){
			ReaderUtils.setPrefInt("epubReaderLayoutParagraphIndention", col);
			String value = String.valueOf(col)+"em";
			indentCell.setValue(value);
		}else if(row == alignIndex){
			// Same order as the options in showParagraphOptionPicker, so col selects the matching
			// stored value and label.
			String values[] = {"left", "right", "justify"};
			ReaderUtils.setPrefString("epubReaderLayoutTextAlign", values[col]);
			
			String texts[] = new String[]{
					getResources().getString(R.string.left), 
					getResources().getString(R.string.right), 
					getResources().getString(R.string.justify)				
			};
			
			alignCell.setValue(texts[col]);
		}
		// Renders the preview again after either choice.
		loadPreview();
	}
}
