/*
 * Shows a popover inside a parent view: a transparent overlay the size of the parent holds a
 * content box with a background image and an arrow image that points at an anchor rectangle. For
 * each permitted direction, show measures the space on that side of the anchor, shrinks it to the
 * padded content size when that is smaller, picks the candidate with the largest area, and places
 * the content and arrow by margins. Touches on the overlay fade it out, and the animating flag
 * blocks touches and a second fade until finishAnimation clears it. setContentView must run before
 * setContentSize and show, and dismiss removes the overlay from the parent again.
 */
package com.velrizo.epubreadera.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrizo.epubreadera.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PopoverView extends RelativeLayout implements View.OnTouchListener {
	/**
	 * Static defaults copied into the instance ids by setContentView, so a change affects only
	 * popovers whose content is set afterwards.
	 */
	public static int backgroundRes = R.drawable.background_popover;
	public static int arrowUpRes = R.drawable.icon_popover_arrow_up;
	public static int arrowDownRes = R.drawable.icon_popover_arrow_down;
	public static int arrowLeftRes = R.drawable.icon_popover_arrow_left;
	public static int arrowRightRes = R.drawable.icon_popover_arrow_right;
	
	/**
	 * Bit values combined in permittedArrowDirections. The same values key anchorRects.
	 */
	private static final int UP = 1;
	private static final int DOWN = 2;
	private static final int RIGHT = 4;
	private static final int LEFT = 8;
	
	private int backgroundResId;
	private int arrowUpResId;
	private int arrowDownResId;
	private int arrowLeftResId;
	private int arrowRightResId;
	
	/**
	 * Maps a direction bit to its candidate content rectangle in parent coordinates; rebuilt on
	 * each show.
	 */
	private Map anchorRects;
	private Point contentSize = new Point(0, 0);
	/**
	 * Content size plus contentLayout padding; a component of 0 means the whole available space on
	 * that axis is used.
	 */
	private Point paddedContentSize = new Point(0, 0);
	
	RelativeLayout contentLayout;
	
	/**
	 * True from the start of a fade until finishAnimation; while set, touches are swallowed and
	 * animated dismissals are ignored.
	 */
	boolean animating = false;
	private int animDuration = 300;
	DismissListener listener;
    
	private Rect parentRect;
	ViewGroup parentView;
	
	public PopoverView(Context context)
	{
		super(context);
	}
	
	static void finishAnimation(PopoverView p) {
		p.animating = false;
	}
	
	/**
	 * A 100x200 view drawn at screen position (10, 50) gives (10, 50, 110, 250).
	 */
	public static Rect getScreenRect(View view) {
		int[] coords = new int[2];
		view.getLocationOnScreen(coords);
		return new Rect(coords[0], coords[1], coords[0] + view.getWidth(), coords[1] + view.getHeight());
	}
    
	/**
	 * contentLayout is created only in setContentView. The one-argument constructor leaves it
	 * null, so setContentView must run before setContentSize or show.
	 */
	public PopoverView(Context context, AttributeSet attrs, int contentViewId)
	{
		super(context, attrs);
		
		// The null root means the layout's own root params are ignored; setContentView then adds
		// the view with MATCH_PARENT.
		View v = inflate(context, contentViewId, null);
		
		setContentView(v);
	}
	
	/**
	 * Returns the key with the largest area, or null when the map is empty; on equal areas the
	 * first key iterated wins, and HashMap iteration order is unspecified.
	 */
	private Integer largestRectKey() {
		Integer largestRectKey = null;
		Iterator ir = this.anchorRects.keySet().iterator();
		int largestRectArea = 0;
		while (ir.hasNext()) {
			Integer key = (Integer)ir.next();
			if (largestRectKey == null) {
				largestRectKey = key;
				Rect r = (Rect)this.anchorRects.get(largestRectKey);
				largestRectArea = r.width() * r.height();
			}
			else {
				Rect rr = (Rect)this.anchorRects.get(key);
				int rArea = rr.width() * rr.height();
				if (largestRectArea < rArea) {
					largestRectKey = key;
					largestRectArea = rArea;
				}
			}
		}
		return largestRectKey;
	}
	
	public final void setContentSize(Point p)
	{
		this.contentSize = p;
		this.paddedContentSize = new Point(p);
		// Content of 200x100 with 10 px padding on every side gives 220x120.
		this.paddedContentSize.x += this.contentLayout.getPaddingLeft() + this.contentLayout.getPaddingRight();
		this.paddedContentSize.y += this.contentLayout.getPaddingTop() + this.contentLayout.getPaddingBottom();
	}
	
	public final void show(ViewGroup parentView, Rect anchor, int permittedArrowDirections)
	{
		this.parentView = parentView;
		// The overlay covers the parent and receives touches outside the content.
		parentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		int x;
		int y;
		int baseWidth;
		int baseHeight;
		
		this.parentRect = getScreenRect(this.parentView);

		
		this.anchorRects = new HashMap();
		// Add upward arrow calculations if permittedArrowDirections has that bit set
		if ((permittedArrowDirections & UP) != 0) {
			baseWidth = this.parentRect.width();
			if (baseWidth < 0)
				baseWidth = 0;
			// The space below the anchor: a parent at top 0 and 1000 px high with the anchor
			// bottom at 300 leaves 700.
			baseHeight = this.parentRect.height() - (anchor.bottom - this.parentRect.top);
			if (baseHeight < 0)
				baseHeight = 0;
			// The content size only shrinks the box; a content size larger than the space is
			// ignored and the box keeps all of it.
			if (this.paddedContentSize.x > 0 && this.paddedContentSize.x < baseWidth)
				baseWidth = this.paddedContentSize.x;
			if (this.paddedContentSize.y > 0 && this.paddedContentSize.y < baseHeight)
				baseHeight = this.paddedContentSize.y;
			
			// Centers the box on the anchor and keeps it inside the parent; an anchor center of 50
			// with a 220 px box gives -60, which becomes 0.
			x = anchor.centerX() - this.parentRect.left - baseWidth / 2;
			
			if (x < 0)
				x = 0;
			else if (x + baseWidth > this.parentRect.width())
				x = this.parentRect.width() - baseWidth;
			
			// The UP key places the box just below the anchor, with the arrow pointing up at it.
			y = anchor.bottom - this.parentRect.top;
			this.anchorRects.put(UP, new Rect(x, y, x + baseWidth, y + baseHeight));
		}
		
		// Add downward arrow calculations if permittedArrowDirections has that bit set
		if ((permittedArrowDirections & DOWN) != 0) {
			baseWidth = this.parentRect.width();
			if (baseWidth < 0)
				baseWidth = 0;
			baseHeight = anchor.top - this.parentRect.top;
			if (baseHeight < 0)
				baseHeight = 0;
			if (this.paddedContentSize.x > 0 && this.paddedContentSize.x < baseWidth)
				baseWidth = this.paddedContentSize.x;
			if (this.paddedContentSize.y > 0 && this.paddedContentSize.y < baseHeight)
				baseHeight = this.paddedContentSize.y;
			
			x = anchor.centerX() - this.parentRect.left - baseWidth / 2;	
			if (x < 0)
				x = 0;
			else if (x + baseWidth > this.parentRect.width())
				x = this.parentRect.width() - baseWidth;
			
			// The box ends exactly at the anchor's top edge.
			y = anchor.top - this.parentRect.top - baseHeight;
			this.anchorRects.put(DOWN, new Rect(x, y, x + baseWidth, y + baseHeight));
		}
		
		// Add leftward arrow calculations if permittedArrowDirections has that bit set
		if ((permittedArrowDirections & LEFT) != 0) {
			baseWidth = anchor.left - this.parentRect.left;
			if (baseWidth < 0)
				baseWidth = 0;
			baseHeight = this.parentRect.height();
			if (baseHeight < 0)
				baseHeight = 0;
			if (this.paddedContentSize.x > 0 && this.paddedContentSize.x < baseWidth)
				baseWidth = this.paddedContentSize.x;
			if (this.paddedContentSize.y > 0 && this.paddedContentSize.y < baseHeight)
				baseHeight = this.paddedContentSize.y;
			
			// No clamp is needed because the width never exceeds the space left of the anchor, so
			// x stays at or above 0.
			x = anchor.left - this.parentRect.left - baseWidth;
			
			y = anchor.centerY() - this.parentRect.top - baseHeight / 2;
			if (y < 0)
				y = 0;
			else if (y + baseHeight > this.parentRect.height())
				y = this.parentRect.height() - baseHeight;
			
			this.anchorRects.put(LEFT, new Rect(x, y, x + baseWidth, y + baseHeight));
		}
		
		// Add rightward arrow calculations if permittedArrowDirections has that bit set
		if ((permittedArrowDirections & RIGHT) != 0) {
			baseWidth = this.parentRect.width() - (anchor.right - this.parentRect.left);
			if (baseWidth < 0)
				baseWidth = 0;
			baseHeight = this.parentRect.height();
			if (baseHeight < 0)
				baseHeight = 0;
			if (this.paddedContentSize.x > 0 && this.paddedContentSize.x < baseWidth)
				baseWidth = this.paddedContentSize.x;
			if (this.paddedContentSize.y > 0 && this.paddedContentSize.y < baseHeight)
				baseHeight = this.paddedContentSize.y;
			
			// The box starts exactly at the anchor's right edge.
			x = anchor.right - this.parentRect.left;
			
			y = anchor.centerY() - this.parentRect.top - baseHeight / 2;
			if (y < 0)
				y = 0;
			else if (y + baseHeight > this.parentRect.height())
				y = this.parentRect.height() - baseHeight;
			
			this.anchorRects.put(RIGHT, new Rect(x, y, x + baseWidth, y + baseHeight));
		}
		
		// Set arrow direction according to contentSize and anchorRects
		Integer largestRectKey = largestRectKey();
		// The largest space wins whatever its direction; an anchor near the top of the parent
		// usually leaves the most room below, which selects UP.
		Rect contentFrame = (Rect)this.anchorRects.get(largestRectKey);
		
		// Margins place the box because the overlay fills the parent, so overlay coordinates equal
		// parent-relative coordinates.
		LayoutParams contentLayoutParams = new LayoutParams(contentFrame.width(), contentFrame.height());
		contentLayoutParams.leftMargin = contentFrame.left;
		contentLayoutParams.topMargin = contentFrame.top;
		
		addView(this.contentLayout, contentLayoutParams);
		
		int arrowImageHeight = 0;
		int arrowImageWidth = 0;
		Drawable arrowImage = null;
		int arrowPointX = 0;
		int arrowPointY = 0;
		
		ImageView img = new ImageView(getContext());
		// The arrow is centered on the anchor's facing edge; a RIGHT box uses the left-pointing
		// arrow because the box lies right of the anchor.
		if (largestRectKey.intValue() == UP) {
			arrowImage = getResources().getDrawable(this.arrowUpResId);
			arrowImageWidth = arrowImage.getIntrinsicWidth();
			arrowImageHeight = arrowImage.getIntrinsicHeight();
			arrowPointX = anchor.centerX() - arrowImageWidth / 2 - this.parentRect.left;
			arrowPointY = anchor.bottom - this.parentRect.top;
		} else if (largestRectKey.intValue() == DOWN) {
			arrowImage = getResources().getDrawable(this.arrowDownResId);
			arrowImageWidth = arrowImage.getIntrinsicWidth();
			arrowImageHeight = arrowImage.getIntrinsicHeight();
			arrowPointX = anchor.centerX() - arrowImageWidth / 2 - this.parentRect.left;
			arrowPointY = anchor.top - arrowImageHeight - this.parentRect.top;
		} else if (largestRectKey.intValue() == RIGHT) {
			arrowImage = getResources().getDrawable(this.arrowLeftResId);
			arrowImageWidth = arrowImage.getIntrinsicWidth();
			arrowImageHeight = arrowImage.getIntrinsicHeight();
			arrowPointX = anchor.right - this.parentRect.left;
			arrowPointY = anchor.centerY() - arrowImageHeight / 2 - this.parentRect.top;
		} else if (largestRectKey.intValue() == LEFT) {
			arrowImage = getResources().getDrawable(this.arrowRightResId);
			arrowImageWidth = arrowImage.getIntrinsicWidth();
			arrowImageHeight = arrowImage.getIntrinsicHeight();
			arrowPointX = anchor.left - arrowImageWidth - this.parentRect.left;
			arrowPointY = anchor.centerY() - arrowImageHeight / 2 - this.parentRect.top;
		}
		
		img.setImageDrawable(arrowImage);
		
		LayoutParams arrowFrame = new LayoutParams(arrowImageWidth, arrowImageHeight);
		
		arrowFrame.leftMargin = arrowPointX;
		arrowFrame.topMargin = arrowPointY;
		
		addView(img, arrowFrame);
		
		// Fades in only when no fade is already running.
		if (!this.animating) {
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			alpha.setDuration(this.animDuration);
			alpha.setAnimationListener(new ShowAnimationListener(this));
			this.animating = true;
			startAnimation(alpha);
		}
	}
    
	/**
	 * Without animation, the content and overlay are removed and the listener is told at once;
	 * with animation, nothing happens during a running fade, and otherwise a fade-out starts with
	 * DismissAnimationListener attached.
	 */
	public final void dismiss(boolean animated) {
		if (!animated) {
			this.contentLayout.removeAllViews();
			this.removeAllViews();
			
			this.parentView.removeView(this);
			
			if (this.listener != null)
				this.listener.didDismiss();
			return;
		}
		
		if (this.animating)
			return;
		
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(this.animDuration);
		alpha.setAnimationListener(new DismissAnimationListener(this));
		this.animating = true;
		startAnimation(alpha);
	}
	
	public final void setContentView( View view)
	{
		// The overlay is transparent and listens to its own touches so that taps outside the
		// content dismiss it.
		setBackgroundColor(Color.TRANSPARENT);
		
		super.setOnTouchListener(this);
	    
	    this.backgroundResId = backgroundRes;
	    this.arrowUpResId = arrowUpRes;
	    this.arrowDownResId = arrowDownRes;
	    this.arrowLeftResId = arrowLeftRes;
	    this.arrowRightResId = arrowRightRes;
		    
		this.contentLayout = new RelativeLayout(getContext());
		this.contentLayout.setBackgroundDrawable(getResources().getDrawable(this.backgroundResId));
		// The content view fills contentLayout.
		this.contentLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns true, so touches reaching the overlay are consumed and never pass to the
		// views beneath it.
		if (this.animating)
			return true;
		if (v == this) {
			dismiss(true);
		}
		return true;
	}
}
