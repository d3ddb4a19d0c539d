/*
 * A WebView that shows one EPUB chapter page by page and connects it to the reader screen. Its
 * JavaScript helpers are started through javascript: URLs and reply through the MYHTMLOUT
 * interface on a WebView thread. Those replies become Messages that mHandler runs on the thread
 * that built the view, where bookmark status, dictionary lookup, link handling and note dialogs
 * start. Page state (bookId, chapter and page indexes, widths, readingChapter) lives in public
 * fields that the owner has to set before bookmarks are added or looked up. Text selection is
 * handed to TextSelectionSupport, whose action buttons feed the same handler.
 */
package com.velrizo.epubreadera.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.webviewmarker.TextSelectionSupport;
import com.velrizo.epubreadera.reader.Bookmark;
import com.velrizo.epubreadera.reader.Chapter;
import com.velrizo.epubreadera.reader.DictionaryActivity;
import com.velrizo.epubreadera.reader.ReaderActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MyWebView extends WebView implements DialogNote.DialogNoteDelegate {

	public String bookId = "";
	public int curPageIndex = 0;
	/**
	 * Used by hasBookmarkInPage to turn a stored chapter fraction back into a page index.
	 */
	public int chapterPageCount = 0;
	public int curChapterIndex = 0;
	public float curChapterPercent = 0;
	public int chapterCount = 0;
	public int clientWidth = 0;
	public int clientHeight = 0;
	/**
	 * Page width in pixels; together with contentWidth it turns a page index into the chapter
	 * fraction stored with a bookmark.
	 */
	public float clientWidthPx = 0;;
	public float clientHeightPx = 0;;
	public float totalPercent = 0;
	public int contentWidth = 0;
	public Chapter readingChapter = null;
	public TextSelectionSupport mTextSelectionSupport;

	private Activity mActivity;
	private DbUtils db;
	/**
	 * The what codes for messages posted to mHandler.
	 */
	private static final int MSG_UPDATE_BOOKMARK = 0;
	private static final int MSG_GET_LINK_RESULT = 1;
	private static final int MSG_SHOW_TRASLATE = 2;
	private static final int MSG_SHOW_ACTIONBAR = 3;
	private static final int MSG_ADD_NOTE = 4;
	private static final int MSG_TTS = 5;
	/**
	 * A private static field of android.webkit.BrowserFrame, looked up by reflection once per
	 * process; it stays null when the class or field is absent, and destroy clears it.
	 */
	private static Field sConfigCallback;
	private MywebViewDelegate delegate;

	static {
		try {
			Class<?> sConfigCallbackClass = Class
					.forName("android.webkit.BrowserFrame");
			sConfigCallback = sConfigCallbackClass
					.getDeclaredField("sConfigCallback");
			sConfigCallback.setAccessible(true);
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Built without a Looper argument, so messages run on the thread that constructed the view;
	 * JavaScript interface calls arrive on another thread and are forwarded here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_BOOKMARK: {
				// 不能直接调用reader.updateBookmarkStatus
				// 因为webview不支持跨线程调用
				((ReaderActivity) mActivity).updateBookmarkStatus();
				break;
			}
			case MSG_SHOW_TRASLATE: {
				String srcWord = msg.getData().getString("srcWord");
				Intent intent = new Intent();
				intent.putExtra("srcWord", srcWord);
				intent.setClass(mActivity, DictionaryActivity.class);
				mActivity.startActivity(intent);
				break;
			}
			// linkString holds four parts joined by ;;;;; (kind, url, x, y), e.g.
			// a;;;;;ch2.html#s1;;;;;120;;;;;340 gives an anchor at 120,340. Any other part count
			// leaves type 0, an empty url and -1 coordinates, and the delegate is still called.
			case MSG_GET_LINK_RESULT: {
				String[] ss = msg.getData().getString("linkString")
						.split(";;;;;");
				int type = 0;
				String url = "";
				int x = -1;
				int y = -1;
				if (ss.length == 4) {
					String st = ss[0];
					url = ss[1];
					x = Integer.parseInt(ss[2]);
					y = Integer.parseInt(ss[3]);
					// An unknown kind keeps type 0, but the url and coordinates are still passed
					// on.
					if (st.equals("bookmark")) {
						type = Consts.URL_TYPE_BOOKMARK;
					} else if (st.equals("a")) {
						type = Consts.URL_TYPE_ANCHOR;
					} else if (st.equals("img")) {
						type = Consts.URL_TYPE_IMAGE;
					} else if (st.equals("audio")) {
						type = Consts.URL_TYPE_AUDIO;
						Log.i("HitTest", "hit audio!!!!");
					} else if (st.equals("video")) {
						type = Consts.URL_TYPE_VIDEO;
					}
				}
				delegate.didClickUrl(type, url, x, y);
				break;
			}
			case MSG_ADD_NOTE: {
				// This view is passed twice to DialogNote, and as its DialogNoteDelegate it
				// receives onClickDeleteButton.
				String contextStr = msg.getData().getString("contextText");
				DialogNote dlg = new DialogNote(mActivity,
						MyWebView.this, MyWebView.this,
						-1, contextStr);
				dlg.show();
				break;
			}
			default:
				break;
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	public MyWebView(Activity context) {
		// The base WebView gets the application context, while the activity is kept in mActivity
		// for intents, toasts, dialogs and the ReaderActivity cast.
		super(context.getApplicationContext());

		mActivity = context;
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		// Every helper below is started through a javascript: URL, so JavaScript has to stay on.
		getSettings().setJavaScriptEnabled(true);

		db = DbUtils.Instance();

		// After each action button, the listener either acts directly or posts a message, and then
		// ends selection mode.
		mTextSelectionSupport = TextSelectionSupport.support(context, this);
		mTextSelectionSupport
				.setSelectionListener(new TextSelectionSupport.SelectionListener() {
					@Override
					public void startSelection() {
					}

					@Override
					public void selectionChanged(String text, String cText) {
						Message msg = new Message();
						msg.what = MSG_SHOW_ACTIONBAR;
						mHandler.sendMessage(msg);
					}

					@Override
					public void endSelection() {
					}

					@Override
					public void actionButtonClicked(int tag,
							String selectedText, String contextText) {
						switch (tag) {
						case Consts.ACTION_TAG_COPY: {
							// 点击复制按钮
							ClipboardManager cm = (ClipboardManager) mActivity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(selectedText);

							String hint = mActivity.getResources().getString(
									R.string.FinishCoping);
							Toast.makeText(mActivity, hint, Toast.LENGTH_SHORT)
									.show();
							mTextSelectionSupport.endSelectionMode();
							break;
						}
						case Consts.ACTION_TAG_TRANSLATE: {
							// 点击查词按钮
							Message msg = new Message();
							msg.what = MSG_SHOW_TRASLATE;
							Bundle bundle = new Bundle();
							bundle.putString("srcWord", selectedText);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
							mTextSelectionSupport.endSelectionMode();
							break;
						}
						case Consts.ACTION_TAG_NOTE: {
							Message msg = new Message();
							msg.what = MSG_ADD_NOTE;
							Bundle bundle = new Bundle();
							// The note dialog gets the surrounding context text, not selectedText.
							bundle.putString("contextText", contextText);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
							mTextSelectionSupport.endSelectionMode();
							break;
						}
						default:
							break;
						}
					}
				});

		// ensure hardware acceleration is disabled
		try {
			// setLayerType is called by reflection and then directly. If the reflective lookup
			// throws, the direct call is skipped and the exception is ignored.
			Method setLayerTypeMethod = getClass().getMethod("setLayerType",
					int.class, Paint.class);
			setLayerTypeMethod.invoke(MyWebView.this, View.LAYER_TYPE_SOFTWARE,
					null);
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception ex) {
		}

		// The view starts hidden; the owner has to make it visible.
		setVisibility(View.INVISIBLE);

		String manufacturer = Build.MANUFACTURER.toLowerCase();
		int sdkInt = Build.VERSION.SDK_INT;
		// fix htc one webview bug
		if (manufacturer.indexOf("htc") >= 0 && sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Black with alpha 1: nearly invisible but not fully transparent, used only on HTC
			// devices at ICE_CREAM_SANDWICH or later.
			setBackgroundColor(0x01000000);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		getSettings().setSupportZoom(false);
		getSettings().setBuiltInZoomControls(false);
		setInitialScale(100);

		// set webview chromeClient
		setWebChromeClient(new MyWebChromeClient());

		setClickable(true);
		setSelected(true);

		setLongClickable(true);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (mTextSelectionSupport != null) {
					mTextSelectionSupport.doLongClick();
				}

				// Returning false leaves the long click unconsumed, so default handling still runs
				// after selection starts.
				return false;
			}
		});

		// MYHTMLOUT is the name the javascript: URLs below use to call back into
		// JavaScriptInterface.
		addJavascriptInterface(new JavaScriptInterface(), "MYHTMLOUT");

		try {
			// setFindIsUp is looked up by reflection; if it is missing or throws, the error is
			// ignored.
			Method method = WebView.class.getMethod("setFindIsUp",
					new Class[] { Boolean.TYPE });
			method.invoke(this, new Object[] { Boolean.valueOf(true) });
		} catch (Throwable error) {
		}
	}

	public void setDelegate(MywebViewDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Methods called from page JavaScript. They run off the UI thread, so each one posts to
	 * mHandler instead of touching views, and a null result becomes an empty string.
	 */
	class JavaScriptInterface {
		@JavascriptInterface
		public void getBookmarkText(String result) {
			if (result == null) {
				result = "";
			}

			// Gives the centre of the current page as a fraction of the chapter. With curPageIndex
			// 2, clientWidthPx 1080 and contentWidth 5400 it is 2.5*1080/5400 = 0.5, and
			// hasBookmarkInPage maps 0.5 back to page 2 when chapterPageCount is 5. contentWidth
			// has to be set through setContentWidth first.
			float chapterPercent = (float) (curPageIndex + 0.5) * clientWidthPx / contentWidth;

			DbUtils db = DbUtils.Instance();
			// result is stored as the bookmark text, and both timestamps are the current time.
			// MSG_UPDATE_BOOKMARK is sent whether or not the insert succeeded.
			boolean ret = db.addBookmark(Consts.BOOKMARK_TYPE_BOOKMARK, bookId, curChapterIndex,
					curPageIndex, totalPercent, chapterPercent,
					readingChapter.title, result, "",
					MiscUtils.getCurrentTimestamp(), 0,
					MiscUtils.getCurrentTimestamp());
			if (!ret) {
				Log.i("MyWebView", "添加书签失败");
			}

			mHandler.sendEmptyMessage(MSG_UPDATE_BOOKMARK);
		}

		@JavascriptInterface
		public void GetLink(String result) {
			if (result == null) {
				result = "";
			}

			Log.i("JsHitTest", result);
			Message msg = new Message();
			msg.what = MSG_GET_LINK_RESULT;
			Bundle bundle = new Bundle();
			bundle.putString("linkString", result);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void GetTextForTTS(String result) {
			if (result == null) {
				result = "";
			}

			Message msg = new Message();
			msg.what = MSG_TTS;
			Bundle bundle = new Bundle();
			bundle.putString("htmlString", result);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void destroy() {
		// super.destroy runs first, then the reflected static field is cleared; an exception from
		// that set is rethrown unchecked.
		super.destroy();

		try {
			if (sConfigCallback != null) {
				sConfigCallback.set(null, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Keeps the default custom-view handling; its media listeners do nothing, and onError returns
	 * false.
	 */
	public class MyWebChromeClient extends WebChromeClient implements
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		@SuppressLint("NewApi")
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	}

	public void setMyOnTouchListener(OnTouchListener onTouchListener) {
		if (mTextSelectionSupport != null)
			mTextSelectionSupport.setOnTouchListener(onTouchListener);
	}

	/**
	 * Keeps the width used by getBookmarkText and passes it on to the selection helper.
	 */
	public void setContentWidth(int contentWidth) {
		this.contentWidth = contentWidth;
		if (mTextSelectionSupport != null) {
			mTextSelectionSupport.setContentWidth(contentWidth);
		}
	}

	public void doLongClick() {
		if (mTextSelectionSupport != null) {
			mTextSelectionSupport.onLongClick(this);
		}
	}

	public void endSelectMode() {

		if (mTextSelectionSupport != null) {
			mTextSelectionSupport.endSelectionMode();
		}
	}

	/**
	 * Returns the id of the first bookmark in curChapterIndex whose stored fraction floors to
	 * pageIndex (chapterPercent * chapterPageCount), or 0 if there is none. Only the current
	 * chapter is searched.
	 */
	public int hasBookmarkInPage(int pageIndex) {
		// 检测当前页面是否有书签
		int bmid = 0;
		ArrayList<Bookmark> bookmarksArray = db.getBookmarkList(
				Consts.BOOKMARK_TYPE_BOOKMARK, bookId, curChapterIndex);
		for (int i = 0; i < bookmarksArray.size(); i++) {
			Bookmark bm = bookmarksArray.get(i);
			if (bm.chapterIndex == curChapterIndex) {
				int bmPageIndex = (int) (bm.chapterPercent * chapterPageCount);
				if (bmPageIndex == pageIndex) {
					bmid = bm.bookmarkId;
					break;
				}
			}
		}

		return bmid;
	}

	public void addBookmarkInCurrentPage() {
		// 取当前页面中心位置元素的文本作为书签文本
		int x = clientWidth / 2;
		int y = clientHeight / 2;
		int l = clientHeight;

		fixHtcWebViewBug();
		loadUrl("javascript:window.MYHTMLOUT.getBookmarkText(getElementFromPoint("
				+ x + "," + y + "," + l + ",false));");
	}

	public void deleteBookmarkInCurrentPage() {
		// Looks the page up again after each delete so that every bookmark on this page is
		// removed, not just the first; the loop stops when hasBookmarkInPage returns 0.
		int bid = hasBookmarkInPage(curPageIndex);
		while (bid > 0) {
			db.deleteBookmark(bid);
			bid = hasBookmarkInPage(curPageIndex);
		}
	}

	public void getLinkAtPoint(int x, int y) {
		fixHtcWebViewBug();
		// The result reaches the handler's link case and then the delegate.
		loadUrl("javascript:window.MYHTMLOUT.GetLink(GetLinkAtPoint(" + x + ","
				+ y + "));");
	}

	public void getTextForTTS() {
		fixHtcWebViewBug();
		// The body's innerText goes to GetTextForTTS, which posts it under the key htmlString.
		loadUrl("javascript:window.MYHTMLOUT.GetTextForTTS(document.getElementsByTagName('body')[0].innerText);");
	}

	public void doLongClickAction(int x, int y) {
		if (mTextSelectionSupport != null) {
			mTextSelectionSupport.onLongClick(this);
		}
	}

	public void resetNoteHighLights() {
		fixHtcWebViewBug();
		// All highlights are cleared first, so notes deleted since the last call don't stay
		// marked; each note of the current chapter is then drawn again.
		loadUrl("javascript:EpubReader_RemoveAllHighlights();");
		ArrayList<Bookmark> noteList = db.getBookmarkList(
				Consts.BOOKMARK_TYPE_NOTE, bookId, curChapterIndex);
		for (int i = 0; i < noteList.size(); i++) {
			Bookmark bookmark = noteList.get(i);
			// Note text is three ;;;;; parts: two values inserted unquoted into the script, then
			// the text. For example, 12;;;;;40;;;;;it's becomes
			// EpubReader_HighlightString('it\'s',id,12,40). Empty text gives two parts after
			// split, so that note is skipped.
			String[] ss = bookmark.bookmarkText.split(";;;;;");
			if (ss.length == 3) {
				// 转义后放入JS单引号字符串
				String noteText = ss[2].replace("\\", "\\\\")
						.replace("'", "\\'").replace("\n", "\\n")
						.replace("\r", "\\r");
				fixHtcWebViewBug();
				loadUrl("javascript:EpubReader_HighlightString('" + noteText + "',"
						+ bookmark.bookmarkId + "," + ss[0] + "," + ss[1]
						+ ")");
			}
		}
	}

	@Override
	public void onClickDeleteButton() {
		resetNoteHighLights();
	}

	private void fixHtcWebViewBug() {
	}

	/**
	 * Receives link taps; hitType is a Consts.URL_TYPE_* value, or 0 when the link string didn't
	 * parse or had an unknown kind.
	 */
	public interface MywebViewDelegate {
		void didClickUrl(int hitType, String url, int x, int y);
	};
}
