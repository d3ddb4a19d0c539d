/*
 * WebView that renders one book chapter in columns and connects the page's JavaScript to reader
 * features. Java calls functions in the page through javascript: URLs, and results come back
 * through the MyHTMLOUT bridge and the callbacks. Those results reach the UI thread as messages to
 * WebViewHandler: 0 refreshes the bookmark tip, and 1 reports a tapped link. Bookmark positions
 * are stored as a fraction of the chapter width, derived from pageIndex, columnWidthPx and
 * contentWidthPx. Those three fields must therefore be kept current before a bookmark is added or
 * looked up. Notes are redrawn as page highlights by reapplyHighlights whenever one is deleted.
 */
package com.velrizo.epubreadera.classes;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velrizo.epubreadera.classes.touch.TouchDispatcher;
import com.velrizo.epubreadera.reader.PageEntry;
import com.velrizo.epubreadera.reader.TocEntry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class ReaderWebView extends WebView implements NoteDeleteCallback
{
	public String bookId = "";
	public int pageIndex = 0;	// 所在页码
	public int pageCount = 0;	// 本章的页数
	public int chapterIndex = 0;	// 是第几章
	public float chapterPercent = 0.0f;
	public int columnIndex = 0;
	public int viewWidth = 0;	// 这个WebView的宽度
	public int viewHeight = 0;	// 这个WebView的高度
	/**
	 * The width of one page column, in pixels. Together with contentWidthPx it converts between a
	 * page index and a chapter fraction.
	 */
	public float columnWidthPx = 0;
	public float xOffset = 0;
	public float totalPercent = 0;
	/**
	 * The full scrolled width of the chapter content, in pixels.
	 */
	public int contentWidthPx = 0;
	public TocEntry currentChapter = null;
	public TouchDispatcher touchDispatcher;	// 由它负责触屏事件调度
	public int tapX = -1;	// 最近一次点击的位置
	public int tapY = -1;
	
	Activity activity;
	PageEventListener linkListener;
	private BookDatabase noteManager;
	

	
	/**
	 * Looked up once by reflection. The value stays null where android.webkit.BrowserFrame or its
	 * sConfigCallback field does not exist, and destroy then skips clearing it.
	 */
	private static Field sConfigCallbackField = null;
    static
    {
        try {
            Class<?> clazz = Class.forName("android.webkit.BrowserFrame");
            sConfigCallbackField = clazz.getDeclaredField("sConfigCallback");
            sConfigCallbackField.setAccessible(true);
        }
        catch (Exception e) {
        }
    }

	/**
	 * Runs bridge and callback results on the thread that built this view.
	 */
	Handler handler = new WebViewHandler(this);
	private ValueCallback bookmarkTextCallback = new TextValueCallback(this);
	private ValueCallback linkCallback = new LinkValueCallback(this);
	private ValueCallback htmlCallback = new HtmlValueCallback(this);
	
	@SuppressWarnings("deprecation")
	public ReaderWebView(Activity activity)
	{
		// The view uses the application context, while the activity is kept separately for
		// starting screens and casting to ReaderActivity.
		super(activity.getApplicationContext());
		this.activity = activity;
		
		// setup reader webview
		WebSettings settings = this.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// JavaScript is needed for every javascript: URL this class loads and for the MyHTMLOUT
		// bridge.
		settings.setJavaScriptEnabled(true);
		
		noteManager = BookDatabase.getInstance();
	
		touchDispatcher = TouchDispatcher.create(activity, this);
        touchDispatcher.setActionListener(new MenuActionHandler(this));
        
        try
        {
            // Software layering is requested both by reflection and by a direct call. Any failure
            // is ignored and leaves the default layer type.
            Method m = this.getClass().getMethod("setLayerType", int.class, Paint.class);
            m.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        catch (Exception e)
        {
        }
        
        // The view starts hidden, so whatever shows it must call setVisibility.
        setVisibility(View.INVISIBLE);
        String mf = Build.MANUFACTURER.toLowerCase();
        int apiVersion = Build.VERSION.SDK_INT;
        // HTC devices from API 14 get a nearly transparent colour instead of Color.TRANSPARENT.
        if ( mf.indexOf("htc") >= 0 && apiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
        {
        	setBackgroundColor(0x01000000);		// Htc 设备上的区分处理
        }
        else
        {
        	setBackgroundColor(Color.TRANSPARENT); 	
        }      
		setVerticalScrollBarEnabled(false);		// 把滚动条关闭
		setHorizontalScrollBarEnabled(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        setInitialScale(100);
        this.setWebChromeClient(new JsAlertChromeClient(this));
        setClickable(true);
        setSelected(true);
        setLongClickable(true);
		setOnLongClickListener(new LongClickListener(this));
		// The scripts in queryBookmarkText and queryLinkAt call window.MyHTMLOUT, so this name
		// must match them.
		this.addJavascriptInterface( new JsBridge(this), "MyHTMLOUT");
		
		try
		{
			// The setFindIsUp call is made by reflection, and it is silently skipped where the
			// method does not exist.
			Method m = WebView.class.getMethod( "setFindIsUp", boolean.class );
			m.invoke(this, true);
		}
		catch (Throwable ignored)
		{
		}
	}
	
	// public methods
	
	public final void loadPage(String url)
	{
		this.loadUrl(url);
	}
	
	public final void resetTouch()
	{
		if (touchDispatcher != null)
			touchDispatcher.reset();
	}
	
	public final void setTouchListener(OnTouchListener listener)
	{
		if (touchDispatcher != null)
			touchDispatcher.setTouchListener(listener);
	}
	
	public final void setLinkListener(PageEventListener listener)
	{
		this.linkListener = listener;
	}
	
	public final void queryBookmarkText()
	{
		// The centre of the view picks the element whose text labels the bookmark. The view height
		// is passed as the third argument to the page's getElementFromPoint.
		int x = viewWidth / 2;
		int y = viewHeight / 2;
		int z = viewHeight;
		this.loadUrl("javascript:window.MyHTMLOUT.getBookmarkText(getElementFromPoint(" + x + "," + y + "," + z + ",false));");
	}
	
	public final void queryLinkAt(int x, int y)
	{
		// The link hit test runs in the page, and its answer returns through the bridge's GetLink.
		this.loadUrl("javascript:window.MyHTMLOUT.GetLink(GetLinkAtPoint(" + x + "," + y + "));");
	}
	
	public final void handleTap(int x, int y)
	{
		tapX = x;
		tapY = y;
		queryLinkAt(x, y);
	}
	
	public final void addBookmark()
	{
		queryBookmarkText();
	}
	
	public final void removeBookmark()
	{
		removeBookmarkAtPage();
	}
	
	public final void addBookmark(String text)
	{
		if ( text == null )
			text = "";
		
		// The +0.5 marks the middle of the page so that truncation maps it back reliably. With
		// page 2, columns 400px wide and content 2000px wide: 2.5*400/2000 = 0.5.
		float percent = (float)(pageIndex + 0.5) * columnWidthPx / contentWidthPx;
		
		// currentChapter must be set, because its title is stored with the bookmark. The creation
		// and update times are the same.
		boolean ok = BookDatabase.getInstance().insertBookmark(Consts.BOOKMARK_TYPE_BOOKMARK, bookId, chapterIndex, pageIndex, totalPercent, percent, currentChapter.title, text, "", ReaderUtils.currentUnixTime(), ReaderUtils.currentUnixTime());
		if ( !ok )
		{
			Log.i("MyWebView", "添加书签失败");
		}
		
		// Message 0 makes WebViewHandler refresh the activity's bookmark indicator.
		handler.sendEmptyMessage(0);
	}
	
	public final void removeBookmarkAtPage()
	{
		int bookmarkId = this.findBookmarkIdAt(pageIndex);
		// Every bookmark on this page is hidden one at a time. The loop ends only once
		// queryBookmarks no longer returns the hidden ones.
		while ( bookmarkId > 0 )
		{
			noteManager.hideBookmark(bookmarkId);
			
			bookmarkId = this.findBookmarkIdAt(pageIndex);	
		}
	}
	
	// 根据给定的当前页，找到他对应的书签id
	public final int findBookmarkIdAt(int pageIndex)
	{
		// A return value of 0 means no bookmark was found.
		int bookmarkId = 0;
		
		ArrayList<PageEntry> bookmarks = noteManager.queryBookmarks(Consts.BOOKMARK_TYPE_BOOKMARK, bookId, chapterIndex);
		for ( int i = 0; i < bookmarks.size(); i ++ )
		{
			PageEntry mark = bookmarks.get(i);
			if ( mark.entryId != chapterIndex )
				continue;
			
			// This reverses the fraction from addBookmark: 0.5*2000/400 = 2.5, which truncates to
			// page 2.
			int markPageIndex = (int) (mark.percent * contentWidthPx / columnWidthPx);
			if ( markPageIndex == pageIndex )
			{
				bookmarkId = mark.index;
				break;
			}
		}
		
		return bookmarkId;
	}
	
	public final void postLinkMessage(String strLink)
	{
		if ( strLink == null )
			strLink = "";
		// Message 1 carries the "type;;;;;url;;;;;x;;;;;y" string that WebViewHandler splits.
		Message msg = new Message();
		msg.what = 1;
		Bundle data = new Bundle();
		data.putString("linkString", strLink);
		msg.setData(data);
		handler.sendMessage(msg);		
	}
	
	public final void postHtmlMessage(String strHtml)
	{
		if ( strHtml == null )
			strHtml = "";
		Message msg = new Message();
		msg.what = 5;
		Bundle data = new Bundle();
		data.putString("htmlString", strHtml);
		msg.setData(data);
		handler.sendMessage(msg);	
	}
	
	public final void reapplyHighlights()
	{
		// Existing highlights are cleared first so each note is drawn once.
		this.loadUrl("javascript:EpubReader_RemoveAllHighlights();");	// 在添加高亮之前先将之前所有的高亮删掉，避免重复添加
		ArrayList<PageEntry> bookmarks = noteManager.queryBookmarks(Consts.BOOKMARK_TYPE_NOTE, bookId, chapterIndex);
		for ( int i = 0; i < bookmarks.size(); i ++ )
		{
			PageEntry pageEntry = bookmarks.get(i);				
			// The note subtitle must split into exactly three parts on ";;;;;". The first two
			// parts are inserted unquoted as script arguments and the third is the highlighted
			// text.
			String[] tokens = pageEntry.subtitle.split(";;;;;");
			if ( tokens.length == 3 )
			{
				// Backslash is escaped first, then the quote and line breaks, so the text survives
				// inside a single-quoted JavaScript string.
				String text = tokens[2].replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
				String script = "javascript:EpubReader_HighlightString('" + text + "'," + pageEntry.index + "," + tokens[0] + "," + tokens[1] + ")";
				this.loadUrl(script);
			}
		}
	}

	@Override
	public final void destroy()		// 在super.destroy()之后清除BrowserFrame的静态回调
	{
		// The static config callback is cleared only after the superclass has torn down, so it no
		// longer references this view. A reflection failure is rethrown unchecked.
		super.destroy();
		try
        {
            if (sConfigCallbackField != null)
            {
                sConfigCallbackField.set(null, null);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
	}

	@Override
	public final void onDeleted()
	{
		// 书签或高亮被删除后重新应用高亮
		reapplyHighlights();
	}
}
