/*
 * create attaches the dispatcher as the WebView's touch listener. Each ACTION_DOWN posts the
 * dispatcher on the WebView with the long-press timeout, and moving past the touch slop or any
 * other action removes that post. If it fires, run marks the touch as a long press, sends a
 * synthetic ACTION_CANCEL to the forwarded listener and evaluates the page script, whose JSON
 * result arrives in onReceiveValue, which stores word and selection and shows the popup. The
 * selecting flag lasts from the long press until dismissal and blocks a second lookup meanwhile.
 */
package com.velrizo.epubreadera.classes.touch;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.ReaderWebView;
import com.velrizo.epubreadera.classes.selection.MenuActionListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Touch dispatcher and text selection of the ReaderWebView: a long press selects the word under the
 * finger (its paragraph is the note's quote) and shows a copy / look up / note menu; every other
 * touch goes to the listener from setTouchListener. The selection handed to the menu listener is
 * "<start>;;;;;<end>;;;;;<paragraph text>", start and end being the paragraph's offsets in
 * document.body.textContent.
 */
public final class TouchDispatcher implements View.OnTouchListener, View.OnClickListener, Runnable,
		ValueCallback<String>, PopupWindow.OnDismissListener
{
	// 取手指下的单词及其所在段落（坐标按WebView与页面宽高的比例换算）
	private static final String PICK_TEXT_JS = "(function(x,y,w,h){"
		+ "x=x*window.innerWidth/w;y=y*window.innerHeight/h;"
		+ "var r=document.caretRangeFromPoint?document.caretRangeFromPoint(x,y):null;"
		+ "var el=document.elementFromPoint(x,y);var word='';"
		+ "if(r&&r.startContainer.nodeType==3){"
		+ "var t=r.startContainer.data,s=r.startOffset,e=s,re=/[A-Za-z0-9\\u00C0-\\u024F\\u0400-\\u04FF'\\-]/;"
		+ "while(s>0&&re.test(t.charAt(s-1)))s--;"
		+ "while(e<t.length&&re.test(t.charAt(e)))e++;"
		+ "if(s==e&&e<t.length)e++;"
		+ "var wr=document.createRange();wr.setStart(r.startContainer,s);wr.setEnd(r.startContainer,e);"
		+ "word=wr.toString().trim();"
		+ "var sel=window.getSelection();sel.removeAllRanges();sel.addRange(wr);"
		+ "el=r.startContainer.parentNode;}"
		+ "while(el&&el.parentNode&&el.parentNode!=document.body&&window.getComputedStyle(el).display=='inline')el=el.parentNode;"
		+ "if(!el||el==document.body||el==document.documentElement||!document.body.contains(el))return {word:word,text:'',start:0,end:0};"
		+ "var pr=document.createRange();pr.setStart(document.body,0);pr.setEndBefore(el);"
		+ "var start=pr.toString().length;"
		+ "return {word:word,text:el.textContent.replace(/\\s+/g,' ').trim(),start:start,end:start+el.textContent.length};"
		+ "})";
	
	private final Activity activity;
	private final ReaderWebView webView;
	/**
	 * Scaled touch slop in pixels; it decides when the finger has moved, and four of it give the
	 * gap between the finger and the popup.
	 */
	private final int touchSlop;
	private MenuActionListener actionListener;
	private View.OnTouchListener touchListener;
	private PopupWindow menu;
	private boolean selecting = false;		// 长按后直到菜单关闭
	private boolean longPressed = false;	// 当前这次触摸已成为长按
	/**
	 * ACTION_DOWN position in view pixels; passed to the page script and used to place the menu.
	 */
	private float downX, downY;
	/**
	 * word and selection hold the last page result and are read when a menu button is tapped.
	 */
	private String word = "";
	private String selection = "";
	
	private TouchDispatcher(Activity activity, ReaderWebView webView)
	{
		this.activity = activity;
		this.webView = webView;
		this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}
	
	/**
	 * The only way to build one; it replaces any touch listener already set on the WebView, so
	 * other touch handling must go through setTouchListener.
	 */
	public static TouchDispatcher create(Activity activity, ReaderWebView webView)
	{
		TouchDispatcher dispatcher = new TouchDispatcher(activity, webView);
		webView.setOnTouchListener(dispatcher);
		return dispatcher;
	}
	
	public final void setActionListener(MenuActionListener listener)
	{
		this.actionListener = listener;
	}
	
	public final void setTouchListener(View.OnTouchListener listener)
	{
		this.touchListener = listener;
	}
	
	// 取消未到时的长按，并关闭菜单
	public final void reset()
	{
		// Drops the pending run posted on ACTION_DOWN, so a long press cannot fire after reset.
		webView.removeCallbacks(this);
		longPressed = false;
		dismiss();
	}
	
	// 长按：取手指下的文字，取到后显示菜单
	public final void onLongPress()
	{
		// A second long press while the menu is up, or while a script result is still pending, is
		// ignored.
		if ( selecting )
			return;
		selecting = true;
		// The script scales the view pixels by innerWidth/w and innerHeight/h: in a
		// 1080-pixel-wide view over a page 360 CSS px wide, x=540 becomes 180. max(1, ...) keeps
		// it from dividing by zero before layout.
		String js = PICK_TEXT_JS + "(" + downX + "," + downY + "," + Math.max(1, webView.getWidth()) + "," + Math.max(1, webView.getHeight()) + ")";
		webView.evaluateJavascript(js, this);
	}
	
	// 关闭菜单并清除页面上的选中
	public final void dismiss()
	{
		// When no menu is showing, onDismiss is called directly, so selecting is still cleared and
		// the page selection removed.
		if ( menu != null && menu.isShowing() )
			menu.dismiss();		// 会调用onDismiss
		else
			onDismiss();
	}
	
	@Override
	public final void onDismiss()
	{
		selecting = false;
		// No callback, as the result of clearing the selection is not needed.
		webView.evaluateJavascript("window.getSelection().removeAllRanges();", null);
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// The timer starts on every down and is the only path to run, and so to a long press.
		switch ( event.getActionMasked() )
		{
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			longPressed = false;
			webView.postDelayed(this, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			// Each axis is checked against the slop on its own, so moving more than touchSlop
			// pixels in x or in y cancels the long press.
			if ( Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop )
				webView.removeCallbacks(this);
			break;
		default:
			// UP, CANCEL and pointer events all cancel the timer, so a second finger also stops a
			// long press.
			webView.removeCallbacks(this);
			break;
		}
		
		// Once run has fired, every later event of this gesture, UP included, is consumed here and
		// never forwarded; longPressed resets on the next down.
		if ( longPressed )
			return true;	// 长按之后的事件属于选择，不再转发
		if ( touchListener != null )
			return touchListener.onTouch(v, event);
		return false;
	}
	
	// 长按计时到：结束转发中的手势，然后开始选择
	@Override
	public final void run()
	{
		longPressed = true;
		if ( touchListener != null )
		{
			long now = SystemClock.uptimeMillis();
			// The cancel event carries the down position and no meta state and tells the forwarded
			// listener that the gesture it was tracking has ended; it is recycled right after, so
			// the listener must not keep it.
			MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
			touchListener.onTouch(webView, cancel);
			cancel.recycle();
		}
		onLongPress();
	}
	
	// 页面返回选中的文字
	@Override
	public final void onReceiveValue(String value)
	{
		String text;
		try
		{
			// A parse failure, or a result with neither word nor text, resets selecting without
			// showing the menu, so a later long press can try again.
			JSONObject result = new JSONObject(value);
			word = result.optString("word", "");
			text = result.optString("text", "");
			// Example: start 120, end 180, text "Hello world" give "120;;;;;180;;;;;Hello world";
			// optInt yields 0 for a missing value. end comes from the raw textContent length while
			// text has its whitespace collapsed, so end - start can exceed the text's length.
			selection = result.optInt("start") + ";;;;;" + result.optInt("end") + ";;;;;" + text;
		}
		catch (JSONException e)
		{
			selecting = false;
			return;
		}
		if ( word.length() == 0 && text.length() == 0 )
		{
			selecting = false;
			return;
		}
		showMenu();
	}
	
	@Override
	public final void onClick(View v)
	{
		// The tag is the button's index from showMenu, 0 to 2. With a listener set the menu stays
		// open and the listener decides what to close; without one the menu just closes.
		int actionType = ((Integer) v.getTag()).intValue();
		if ( actionListener != null )
			actionListener.onMenuAction(actionType, word, selection);
		else
			dismiss();
	}
	
	private void showMenu()
	{
		// The popup is built once on first use and kept; later calls only place it again.
		if ( menu == null )
		{
			LinearLayout bar = new LinearLayout(activity);
			bar.setOrientation(LinearLayout.HORIZONTAL);
			int[] labels = { R.string.SelectionCopy, R.string.SelectionLookUp, R.string.SelectionNote };
			for ( int i = 0; i < labels.length; i++ )
			{
				Button button = new Button(activity);
				button.setText(labels[i]);
				button.setTag(Integer.valueOf(i));
				button.setOnClickListener(this);
				bar.addView(button);
			}
			menu = new PopupWindow(bar, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			menu.setBackgroundDrawable(new ColorDrawable(0xFFDDDDDD));
			// With a background set, a tap outside can dismiss the popup, which then calls
			// onDismiss through the listener set below.
			menu.setOutsideTouchable(true);
			menu.setOnDismissListener(this);
		}
		
		// 显示在手指上方，太靠上时显示在下方
		View bar = menu.getContentView();
		// Measured unspecified so its height is known before it is first shown.
		bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		webView.getLocationOnScreen(location);
		// Example: WebView top 100, downY 50, bar height 120, slop 16 give y = 100 + 50 - 120 - 64
		// = -34, above the WebView, so the bar goes below the finger at 100 + 50 + 64 = 214.
		int y = location[1] + (int) downY - bar.getMeasuredHeight() - 4 * touchSlop;
		if ( y < location[1] )
			y = location[1] + (int) downY + 4 * touchSlop;
		menu.showAtLocation(webView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
		
		// The listener is told only after the popup is on screen.
		if ( actionListener != null )
			actionListener.sendSignal();
	}
}
