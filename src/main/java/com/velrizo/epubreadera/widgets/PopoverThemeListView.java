/*
 * Shows every loaded reading theme as a square thumbnail in one table row, highlights the current
 * theme, and applies a theme's settings when its thumbnail is tapped. The constructor gathers
 * internal themes from the "themes" asset path and the external themes into themeList.
 * getThemeList then renders one ImageView for each entry. Each view's id is its index in
 * themeList, which MyClickListener uses to write the theme's background, background mode and text
 * colour to the settings before calling didChangeTheme. When this object is notified of dismissal,
 * the list and the row are emptied.
 */
package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.MiscUtils;
import com.velrizo.epubreadera.classes.Theme;
import com.velrizo.epubreadera.classes.ThemeUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class PopoverThemeListView extends PopoverView implements PopoverView.PopoverViewDelegate {
	public interface PopoverThemeListViewDelegate {
		
		public void didChangeTheme();
		
	}
	
	/**
	 * Thumbnail edge and label size in density-independent units; getThemeList scales them by the
	 * screen density.
	 */
	private static final int THUMB_BASE_SIZE = 100;
	private static final int TEXT_BASE_SIZE = 20;
	
	private int thumbSize = THUMB_BASE_SIZE;
	private int fontSize = TEXT_BASE_SIZE;
	
	/**
	 * Index order here matches the ids given to the thumbnails. The field becomes null in
	 * popoverViewDidDismiss, so getThemeList and taps need it before then.
	 */
	ArrayList<Theme> themeList = new ArrayList<Theme>();
	
	private TableRow themesRow;
	
	private Context context;
	MyClickListener clickListener;
	
	private PopoverThemeListViewDelegate delegate;
	public void setDelegate(PopoverThemeListViewDelegate delegate){
		this.delegate = delegate;
	}
	
	public PopoverThemeListView(Context context, int tag){
		super(context);
		
		this.context = context;
		
		View viewContainer = View.inflate(context, R.layout.common_popover_theme_list, null);
		themesRow = (TableRow) viewContainer.findViewById(R.id.themesRow);
		
		ThemeUtils.getInternalTheme(context, "themes", themeList);
		ThemeUtils.getExteralTheme(context, themeList);
		
		this.clickListener = new MyClickListener();
		
		this.getThemeList();
		
		initPopoverView(viewContainer);
	}
	
	/**
	 * Clears the row and rebuilds it from themeList, so it can be called again after the list
	 * changes.
	 */
	public void getThemeList(){
		String epubReaderAppearanceCurTheme = MiscUtils.getStringSetting(
						"epubReaderAppearanceCurTheme", 
						"day");
		
		themesRow.removeAllViews();
		
		float factor = context.getResources().getDisplayMetrics().density;
		// With a density of 2.0, thumbnails are 200 px square and labels 40 px.
		this.thumbSize = (int) (THUMB_BASE_SIZE * factor);
		this.fontSize = (int) (TEXT_BASE_SIZE * factor);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(fontSize); // 默认尺寸
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height from ascent to descent, used to centre the title vertically.
		int fh = (int) Math.ceil(fm.descent - fm.ascent); // 字高
		
		int idx = 0;
		for(Theme theme : themeList){
			ImageView imageView = new ImageView(context); 
			
			Bitmap bm = null;
			String	bkg = theme.reading_bkg;
			// Backgrounds that do not start with '#' are treated as asset paths to an image; the
			// rest are parsed as colour strings.
			if(!bkg.startsWith("#")){
				try {
					Bitmap thumb = null;
					InputStream stream = context.getAssets().open(bkg);
					Bitmap thumb_t = BitmapFactory.decodeStream(stream);
					stream.close();
					// Scaled to the square thumbnail size; the decoded original is recycled right
					// after.
					thumb = MiscUtils.resizeImage(thumb_t, thumbSize, thumbSize);
					thumb_t.recycle();
					bm = thumb;
				} catch (Exception ex) {
					// After a failed load bm stays null, so the view is added with no image and no
					// title but can still be clicked.
					imageView.setImageBitmap(null);
				}
			}
			else {
				try {
					bm = Bitmap.createBitmap(this.thumbSize, this.thumbSize, Bitmap.Config.ARGB_8888);
					int[] pix = new int[this.thumbSize * this.thumbSize];
					
					int color = MiscUtils.colorStrToInt(bkg);
					for(int y=0; y< this.thumbSize; y++)
						 for(int x=0; x<this.thumbSize; x++) {
							 int index = y * this.thumbSize + x;
							 // Adds 0xFF000000 to the parsed value to give each pixel a full alpha
							 // byte.
							 pix[index] = 0xFF000000 + color;
						 }
					
					bm.setPixels(pix, 0, thumbSize, 0, 0, thumbSize, thumbSize);
					Canvas c = new Canvas(bm); 
					c.drawBitmap(bm, thumbSize, thumbSize, paint);
				} catch (Exception ex) {
				}
			}
			
			if(bm != null) {
				int color = 0xFF000000 + MiscUtils.colorStrToInt(theme.reading_text_color);
				Canvas c = new Canvas(bm); 
				paint.setColor(color);
				// Centres the title: x is half the thumbnail width and the baseline is (thumbSize
				// + fh) / 2. With 200 px and an fh of 47, the baseline sits at 123.
				c.drawText(theme.title, this.thumbSize / 2, (this.thumbSize + fh) / 2, paint);
				imageView.setImageBitmap(bm);
			}
			// Matches by title against the stored current-theme setting, which defaults to "day".
			if(theme.title.equals(epubReaderAppearanceCurTheme))
				imageView.setBackgroundColor(0xFFF5A100);
			
			// The id doubles as the themeList index read back in MyClickListener.
			imageView.setId(idx);
			imageView.setPadding(3, 3, 3, 3);
			imageView.setOnClickListener(clickListener);
			
			themesRow.addView(imageView);
			
			idx++;
		}
	}
	
	private class MyClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(delegate != null){
				int idx = v.getId();
				Theme theme = PopoverThemeListView.this.themeList.get(idx);
				
				MiscUtils.setStringSetting("epubReaderAppearanceBackground", theme.reading_bkg);
				// Choosing a theme also turns off night mode and the default-background option.
				MiscUtils.setBooleanSetting("epubReaderNightMode", false);
				MiscUtils.setBooleanSetting("epubReaderAppearanceUseDefaultBackground", false);
				MiscUtils.setIntSetting("epubReaderAppearanceBackgroundMode", theme.reading_bkg_mode);
				MiscUtils.setStringSetting("epubReaderAppearanceTextColor", theme.reading_text_color);
				
				delegate.didChangeTheme();
			}
		}
		
	}
	
	public void showPopoverView(ViewGroup groupView, Rect originRect, Point window_size, int direction){
		this.setContentSizeForViewInPopover(window_size);
		showPopoverFromRectInViewGroup(
				groupView, originRect, direction, 
				true);
	}
	
	public void showPopoverView(ViewGroup groupView, View fromView, Point window_size, int direction){
		Rect originRect = PopoverView.getFrameForView(fromView);
		
		this.setContentSizeForViewInPopover(window_size);
		showPopoverFromRectInViewGroup(
				groupView, originRect, direction, 
				true);
	}

	@Override
	public void popoverViewWillShow(PopoverView view) {
	}

	@Override
	public void popoverViewDidShow(PopoverView view) {
	}

	@Override
	public void popoverViewWillDismiss(PopoverView view) {
	}

	@Override
	public void popoverViewDidDismiss(PopoverView view) {
		// Drops the theme list and the thumbnail views once the popover has been dismissed.
		themeList.clear();
		themeList = null;
		themesRow.removeAllViews();	
	}
}
