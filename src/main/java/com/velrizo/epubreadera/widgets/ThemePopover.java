/*
 * Shows a row of theme tiles, one per theme loaded by ThemeLoader from assets and then through
 * loadThemes. Each tile is a square bitmap of the theme's background image or solid color, with
 * the title drawn in the theme's text color. A tile's view id is its index in themes, which
 * ThemeClickListener uses to find the theme again. The tile whose title matches the saved
 * current-theme preference gets a highlight background.
 */
package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.classes.ThemeInfo;
import com.velrizo.epubreadera.classes.ThemeLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class ThemePopover extends PopoverView implements DismissListener {
	
	
	private TableRow themesRow;
	ThemeClickListener clickListener;
	/**
	 * Replaced by 100 dp in pixels once the tiles are built.
	 */
	private int themeSize = 100;
	private int labelTextSize = 20;
	/**
	 * Order matters: tile ids are positions in this list.
	 */
	ArrayList themes = new ArrayList();
	ThemeSelectListener themeSelectListener;
	private Context context;
	
	public ThemePopover(Context context) {
		super(context);
		this.context = context;
		View view = inflate(context, R.layout.common_popover_theme_list, null);
		
		this.themesRow = (TableRow)view.findViewById(R.id.themesRow);
		ThemeLoader.loadAssetThemes(context, "themes", this.themes);
		// Asset themes are added first, so they take the lowest tile ids.
		ThemeLoader.loadThemes(context, this.themes);
		this.clickListener = new ThemeClickListener(this);
		populateThemes();
		setContentView(view);
	}

	private void populateThemes() {
		String currentTheme = ReaderUtils.getPrefString("epubReaderAppearanceCurTheme", "day");
		this.themesRow.removeAllViews();
		float density = this.context.getResources().getDisplayMetrics().density;
		// Tile and label sizes scale with density, e.g. density 2.0 gives 200 px tiles and a 40 px
		// label.
		this.themeSize = (int)(100F * density);
		this.labelTextSize = (int)(20F * density);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.CENTER);
        paint.setTextSize(this.labelTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Full text line height, used below to centre the title's baseline; with 200 px tiles and
        // a 47 px line, the baseline sits at 123.
        int lineHeight = (int)Math.ceil(fontMetrics.descent- fontMetrics.ascent);
        int i = 0;
        Iterator iterator = this.themes.iterator();
        do {
        	if (!iterator.hasNext())
        		break;
        	ThemeInfo theme = (ThemeInfo)iterator.next();
        	ImageView view = new ImageView(this.context);
        	Bitmap bitmap = null;
        	String path = theme.backgroundPath;
        	// Paths without "#" are images, asset files under "themes/" (built-in themes) or files
        	// (user themes), scaled to the tile size. If loading fails, the tile has no image.
        	if (!path.startsWith("#")) {
        		try {
        			Bitmap tmp;
        			if (path.startsWith("themes/")) {
        				InputStream stream = this.context.getAssets().open(path);
        				tmp = BitmapFactory.decodeStream(stream);
        				stream.close();
        			} else
        				tmp = BitmapFactory.decodeFile(path);
        			bitmap = ReaderUtils.scaleBitmap(tmp, this.themeSize, this.themeSize);
        			// The unscaled bitmap is released once scaleBitmap returns.
        			tmp.recycle();
        		} catch (Exception e) {
        			view.setImageBitmap(null);
        		}
        	} else {
        		// A "#" path is a solid color background
        		try {
        			bitmap = Bitmap.createBitmap(this.themeSize, this.themeSize, Bitmap.Config.ARGB_8888);
        			int[] pixels = new int[this.themeSize * this.themeSize];
        			int c = ReaderUtils.parseColor(path);
        			for (int p = 0; p < themeSize; ++ p)
        				for (int q = 0; q < themeSize; ++ q)
        					pixels[p * this.themeSize + q] = c + 0xff000000;
        			bitmap.setPixels(pixels, 0, this.themeSize, 0, 0, this.themeSize, this.themeSize);
        			Canvas canvas = new Canvas(bitmap);
        			canvas.drawBitmap(bitmap, this.themeSize, this.themeSize, paint);
        		} catch (Exception e) {}
        	}
        	// Tiles whose image could not be made stay blank and get no title.
        	if (bitmap != null) {
        		int c = ReaderUtils.parseColor(theme.textColor) + 0xff000000;
        		Canvas canvas = new Canvas(bitmap);
        		paint.setColor(c);
        		canvas.drawText(theme.title, this.themeSize / 2, ((this.themeSize + lineHeight) / 2), paint);
        		view.setImageBitmap(bitmap);
        	}
        	if (theme.title.equals(currentTheme))
        		view.setBackgroundColor(0xfff5a100);
        	// i counts every theme, including blank tiles, so ids stay equal to list positions.
        	view.setId(i);
        	view.setPadding(3, 3, 3, 3);
        	view.setOnClickListener(this.clickListener);
        	this.themesRow.addView(view);
        	++ i;
        } while (true);
		
	}


	@Override
	public final void didDismiss() {
		// Drops the themes and tiles; themes is null afterwards, so no tile click may follow.
		this.themes.clear();
		this.themes = null;
		this.themesRow.removeAllViews();
	}

	public final void showAt(final ViewGroup parentView, final View view, final Point point) {
		Rect rect = getScreenRect(view);
		setContentSize(point);
		show(parentView, rect, 2);
	}

	public final void setListener(ThemeSelectListener listener) {
		this.themeSelectListener = listener;
	}

}
