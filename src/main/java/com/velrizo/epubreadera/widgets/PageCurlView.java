package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.lang.reflect.Method;

/**
 * Draws a simulation of page turning on a device.
 *
 */
public final class PageCurlView extends View {
	// status
	/** The Constant STATE_CURL. */
	private static final int STATE_CURL = 0;
	
	/** The Constant STATE_SCROLL. */
	private static final int STATE_SCROLL = 2;
	
	/** The movement direction. */
	private int direction;
	
	/** The two pages to be rendered. */
	Bitmap currentPage = null, nextPage = null;
	
	/** The state. */
	private int state = STATE_CURL;
	
	/** The view width. */
	private int viewWidth = 480;
	
	/** The view height. */
	private int viewHeight = 800;
	
	/** The corner x, this could be left (0) or right (view_width). */
	private int cornerX = 0;
	
	/** The corner y, this could be bottom(view_height) or top(0). */
	private int cornerY = 0;
	
	/** The touch point. */
	PointF touchPoint = new PointF();
	
	/** The press point. */
	PointF pressPoint = new PointF();
	
	/** The fold base point. */
	PointF foldBase  = new PointF();
	
	/** The curve top point. */
	PointF curveTop  = new PointF();
	
	/** The curve top middle point. */
	PointF curveTopMid  = new PointF();
	
	/** The intersect top point. */
	PointF intersectTop  = new PointF();
	
	/** The fold tail point. */
	PointF foldTail  = new PointF();
	
	/** The curve bottom point. */
	PointF curveBottom  = new PointF();
	
	/** The curve bottom middle point. */
	PointF curveBottomMid  = new PointF();
	
	/** The intersect bottom point. */
	PointF intersectBottom  = new PointF();
	
	/** The mitdle point X coordinate. */
	float midX;
	
	/** The mitdle point Y coordinate. */
	float midY;
	
	/** The touch corner distance. */
	float touchDistance;
	
	/** The rotation degree of the curl. */
	float rotationDegrees;
	
	/** The values of the matrix that mirrors the back page. */
	float[] mirrorMatrixValues = {0, 0, 0,
			0, 0, 0,
			0, 0, 1};
	
	/** The view diagonal. */
	float diagonal = (float)Math.hypot(viewWidth, viewHeight);
	
	/** The defined colors. */
	int[] curlShadowColors = {0xFF111111, 0x00111111};
	
	/** The defined colors for edge shadow. */
	int[] edgeShadowColors = {0x80111111, 0x00111111};
	
	/** Whether the dragged corner is bottom-left or top-right. */
	boolean isReversed = false;
	
	// shadows
	/** The left side (of the fold) shadow. */
	GradientDrawable foldShadowLeft;
	
	/** The right side (of the fold) shadow. */
	GradientDrawable foldShadowRight;
	
	/** The curl shadow running left to right. */
	GradientDrawable curlShadowLeft;
	
	/** The curl shadow running right to left. */
	GradientDrawable curlShadowRight;
	
	/** The edge shadow on left. */
	GradientDrawable edgeShadowLeft;
	
	/** The edge shadow on right. */
	GradientDrawable edgeShadowRight;
	
	/** The edge shadow on top. */
	GradientDrawable edgeShadowTop;
	
	/** The edge shadow on bottom. */
	GradientDrawable edgeShadowBottom;
	
	/** The paths for the page turning effect. */
	private Path frontPath, backPath;
	
	/** The shadow paint. */
	Paint shadowPaint;
	
	/** The shadow filter. */
	ColorMatrixColorFilter shadowFilter;
	
	/** The shadow matrix. */
	Matrix shadowMatrix;
	
	/** The scroller. */
	Scroller scroller;
	
	/** The listener for page turning. */
	public PageTurnListener listener;
	
	/**
	 * Finds the intersection point of two lines.
	 *
	 * @param pointA the first point of first line
	 * @param pointB the second point of first line
	 * @param pointC the first point of second line
	 * @param pointD the second point of second line
	 * @return the point intersect
	 */
	private static PointF computeIntersection(PointF pointA, PointF pointB, PointF pointC, PointF pointD) {
		// Works in slope-intercept form, so neither line may be vertical and the two may not be
		// parallel; either case divides by zero and yields an infinite or NaN point.
		PointF point = new PointF();
		float slope1 = (pointB.y - pointA.y) / (pointB.x - pointA.x);
		// Y-intercept of the first line, so that y = slope1 * x + intercept1, written using both
		// points symmetrically.
		float intercept1 = (pointA.x * pointB.y - pointB.x * pointA.y) / (pointA.x - pointB.x);
		float slope2 = (pointD.y - pointC.y) / (pointD.x - pointC.x);
		
		// Solves slope1 * x + intercept1 = slope2 * x + intercept2, with the second intercept
		// written inline in the same form as intercept1.
		point.x = ((pointC.x * pointD.y - pointD.x * pointC.y) / (pointC.x - pointD.x) - intercept1) / (slope1 - slope2);
		point.y = slope1 * point.x + intercept1;
		return point;
	}
	
	/**
	 * Instantiates a new page curl view.
	 *
	 * @param context the context
	 */
	public PageCurlView(Context context) {
		super(context);
	
		// Called reflectively so the view still builds where setLayerType is absent. Any failure
		// is swallowed and the default layer type stays. Software rendering is what the path
		// clipping in onDraw needs.
		try {
			Method m = this.getClass().getMethod("setLayerType", int.class, Paint.class);
			m.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
		}
		
		frontPath = new Path();
		backPath = new Path();
		int[] colors = {0x00AAAAAA, 0xB0AAAAAA};

		foldShadowLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		foldShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		foldShadowRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		foldShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		curlShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, curlShadowColors);
		curlShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		curlShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, curlShadowColors);
		curlShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		edgeShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, edgeShadowColors);
		edgeShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		edgeShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, edgeShadowColors);
		edgeShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		edgeShadowTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, edgeShadowColors);
		edgeShadowTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		edgeShadowBottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, edgeShadowColors);
		edgeShadowBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		shadowPaint = new Paint();
		shadowPaint.setStyle(Paint.Style.FILL);
		
		// Scales each color channel to 55% and adds 80, and cuts alpha to 20%. White becomes about
		// 220, black 80, and an opaque alpha 51, giving the faded back side of the curl.
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.set(new float[] {.55f, 0, 0, 0, 80, 
								 0, .55f, 0, 0, 80, 
								 0, 0, 	.55f, 0, 80, 
								 0, 0, 	0, .2f, 0});
		shadowFilter = new ColorMatrixColorFilter(cMatrix);
		
		shadowMatrix = new Matrix();
		scroller = new Scroller(getContext());
		// Starts the touch point just off corner (0, 0); updateCurve divides by the
		// touch-to-corner offsets, which must not be zero.
		touchPoint.x = .01f;
		touchPoint.y = .01f;
		setPressPoint(0, 0);
	}
	
	/**
	 * Update the curve data with the touch point and corner.
	 */
	private void updateCurve() {
		// The fold is the perpendicular bisector of the touch-to-corner segment: curveTop is where
		// it meets the corner's row, curveBottom where it meets the corner's column. Example:
		// corner (480, 800) and touch (280, 600) give mid (380, 700), curveTop.x 280,
		// curveBottom.y 600, foldBase.x 180 and foldTail.y 500.
		midX = (touchPoint.x + cornerX) / 2;
		midY = (touchPoint.y + cornerY) / 2;
		curveTop.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
		curveTop.y = cornerY;
		curveBottom.x = cornerX;
		curveBottom.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
		// foldBase and foldTail lie half as far again from the corner as the curve points; they
		// start and end the two quadratic curves.
		foldBase.x = curveTop.x - (cornerX - curveTop.x) / 2;
		foldBase.y = cornerY;
		if (touchPoint.x > 0 && touchPoint.x < viewWidth) {
			// If the fold base leaves the page while the touch is inside, the touch point is
			// pulled toward the corner. Its horizontal and vertical offsets shrink by the same
			// factor, keeping the drag direction, and the curve is then recomputed.
			if (foldBase.x < 0 || foldBase.x > viewWidth) {
				if (foldBase.x < 0) {
					// A negative base is mirrored past the right edge, so viewWidth / foldBase.x
					// stays below one and the touch moves closer to the corner. Example: -100 with
					// width 480 becomes 580.
					foldBase.x = viewWidth - foldBase.x;
				}
				float dx = Math.abs(cornerX - touchPoint.x);
				float newDx = viewWidth * dx / foldBase.x;
				touchPoint.x = Math.abs(cornerX - newDx);
				float newDxTimesDy = Math.abs(cornerX - touchPoint.x) * Math.abs(cornerY - touchPoint.y);
				float newDy = newDxTimesDy / dx;
				touchPoint.y = Math.abs(cornerY - newDy);
				midX = (touchPoint.x + cornerX) / 2;
				midY = (touchPoint.y + cornerY) / 2;
				curveTop.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
				curveTop.y = cornerY;
				curveBottom.x = cornerX;
				curveBottom.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
				foldBase.x = curveTop.x - (cornerX - curveTop.x) / 2;
			}
		}
		foldTail.x = cornerX;
		foldTail.y = curveBottom.y - (cornerY - curveBottom.y) / 2;
		touchDistance = (float) Math.hypot(touchPoint.x - cornerX, touchPoint.y - cornerY);
		
		// Where the lines from the touch point to each curve point cross the foldBase-foldTail
		// line; these end the two curves at the folded edge.
		intersectTop = computeIntersection(touchPoint, curveTop, foldBase, foldTail);
		intersectBottom = computeIntersection(touchPoint, curveBottom, foldBase, foldTail);
		
		// Midpoint (t = 0.5) of the quadratic from foldBase via curveTop to intersectTop: (P0 +
		// 2*P1 + P2) / 4. The bottom midpoint is the same for its curve.
		curveTopMid.x = (foldBase.x + 2 * curveTop.x + intersectTop.x) / 4;
		curveTopMid.y = (2 * curveTop.y + foldBase.y + intersectTop.y) / 4;
		
		curveBottomMid.x = (foldTail.x + 2 * curveBottom.x + intersectBottom.x) / 4;
		curveBottomMid.y = (2 * curveBottom.y + foldTail.y + intersectBottom.y) / 4;
	}
	
	/**
	 * Returns the flag whether the page turn is completed by user or not.
	 *
	 * @return true, if successful
	 */
	private boolean isDragFarEnough() {
		// Integer threshold of a tenth of the width: 48 px for a 480 px view.
		return touchDistance > viewWidth / 10;
	}
	
	/**
	 * Starts the auto scroll for draging or thrusting.
	 */
	private void startAutoScroll() {
		if (state == STATE_CURL) {
			int dx, dy;
			// Sends touch x to -viewWidth when a right corner is dragged and to 2*viewWidth for a
			// left one. These are the bounds at which computeScroll reports the turn finished. Y
			// heads to viewHeight or 1.
			dx = cornerX > 0 ? -(int)(viewWidth + touchPoint.x) : (int) (viewWidth - touchPoint.x + viewWidth);
			dy = cornerY > 0 ? (int) (viewHeight - touchPoint.y) : (int) (1 - touchPoint.y);
			
			scroller.startScroll((int) touchPoint.x, (int) touchPoint.y, dx, dy, 1200);
		}
		if (state == STATE_SCROLL) {
			int dx;
			if (direction == 0) {
				// Moves the page the rest of the way across: the width minus what was already
				// dragged, leftward for direction 0.
				dx = -(int)(viewWidth - Math.abs(touchPoint.x - pressPoint.x));
			} else {
				dx = (int) (viewWidth - Math.abs(touchPoint.x - pressPoint.x));
			}
			scroller.startScroll((int) touchPoint.x, 0, dx, 0, 1200);
		}
	}
	
	/**
	 * Stops the scroller.
	 */
	public final void stopScroll() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}
	
	public final void prepareFlip() {
		stopScroll();
		resetState();
	}
	
	/**
	 * Update the corner from the press point.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public final void updateCorner(float x, float y) {
		// Picks the nearest corner by quadrant; a point exactly on a middle line counts as left or
		// top.
		if (x <= viewWidth / 2) {
			cornerX = 0;
		} else {
			cornerX = viewWidth;
		}
		if (y <= viewHeight / 2) {
			cornerY = 0;
		} else {
			cornerY = viewHeight;
		}
		// Bottom-left and top-right corners are reversed; this flips which shadow drawables and
		// offsets onDraw uses.
		if ((cornerX == 0 && cornerY == viewHeight) || (cornerX == viewWidth && cornerY == 0)) {
			isReversed = true;
		} else {
			isReversed = false;
		}
	}
	
	public final void setFlipStartPoint(float x, float y) {
		updateCorner(x, y);
	}
	
	/**
	 * Sets the page flip direction.
	 * 
	 * @param dir the new direction
	 */
	public final void setDirection(int dir) {
		direction = dir;
	}
	
	public final void setFlipDirection(int dir) {
		setDirection(dir);
	}
	
	/**
	 * Sets the page size.
	 * 
	 * @param width the width of rendering area
	 * @param height the height of rendering area
	 */
	public final void setPageSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
		// The diagonal sets the length of the shadow strips, so it must follow the page size.
		this.diagonal = (float) Math.hypot(viewWidth, viewHeight);
		this.requestLayout();
	}
	
	/**
	 * Start page curl.
	 * 
	 * @param x the x
	 * @param y the y
	 * @param dir the dir
	 */
	public final void startTurn(int x, int y, int dir) {
		this.direction = dir;
		stopScroll();
		
		if (state == STATE_CURL) {
			updateCorner(x, y);
			touchPoint.x = x;
			touchPoint.y = y;
			updateCurve();
			
			// Draws the curl once at the requested point before deciding whether to animate.
			postInvalidate();
			
			if (!isDragFarEnough()) {
				// Too short a drag: the touch is parked 0.09 px off the corner, so the curve math
				// never divides by zero and almost no curl shows.
				touchPoint.x = cornerX - 0.09f;
				touchPoint.y = cornerY - 0.09f;
				return;
			}
		}

		startAutoScroll();
	}
	
	/**
	 * Set the bitmaps of the pages as the data for rendering.
	 *
	 * @param current bitmap of the current page
	 * @param next bitmap of the next page
	 */
	public final void setPages(Bitmap current, Bitmap next) {
		currentPage = current;
		nextPage = next;
	}
	
	/**
	 * Handles the touch events.
	 *
	 * @param event touch event to be responded
	 * @return whether the touch event is handled and consumed
	 */
	public final boolean onTouch(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			touchPoint.x = event.getX();
			touchPoint.y = event.getY();
			postInvalidate();
		}
		// Down only records the point; nothing is redrawn until the first move.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchPoint.x = event.getX();
			touchPoint.y = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (state == STATE_CURL) {
				if (isDragFarEnough()) {
					// use animation to complete action
					startAutoScroll();
				} else {
					// cancel action: move the touch point next to the corner
					touchPoint.x = cornerX - 0.09f;
					touchPoint.y = cornerY - 0.09f;
				}
			} else {
				touchPoint.x = event.getX();
				touchPoint.y = event.getY();
				startAutoScroll();
			}
			
			postInvalidate();
		}
		// Always reports the event as consumed.
		return true;
	}
	
	public final boolean handleTouchEvent(MotionEvent event) {
		return onTouch(event);
	}
	
	/**
	 * Reset the page curl view to initial state.
	 */
	public final void resetState() {
		state = STATE_CURL;
	}
	
	/**
	 * Sets the press point.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public final void setPressPoint(float x, float y) {
		pressPoint.x = x;
		pressPoint.y = y;
	}
	
	public final void setDownPoint(float x, float y) {
		setPressPoint(x, y);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#computeScroll()
	 */
	@Override
	public final void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			float x = scroller.getCurrX();
			float y = scroller.getCurrY();
			
			touchPoint.x = x;
			touchPoint.y = y;
			
			// Keeps y between 1 and viewHeight - 1, so the touch never sits on the corner's row,
			// where updateCurve would divide by zero.
			if (touchPoint.y >= viewHeight) {
				touchPoint.y = viewHeight - 1;
			}
			if (touchPoint.y <= 0) {
				touchPoint.y = 1;
			}
			// Reads as (running and still inside -viewWidth..2*viewWidth) or no listener. Without
			// a listener the view just keeps redrawing. Otherwise, reaching either bound or the
			// scroller's end stops the scroll and calls onTurnFinished.
			if (!scroller.isFinished()
					&& !(touchPoint.x <= -viewWidth)
					&& !(touchPoint.x >= viewWidth * 2)
					|| listener == null) {
				postInvalidate();
			} else {
				// after scrolling complete, trigger the listener
				stopScroll();
				listener.onTurnFinished();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		// Drawing a recycled bitmap throws, so nothing is drawn until both pages are set and live.
		if (currentPage == null || nextPage == null || currentPage.isRecycled() || nextPage.isRecycled()) {
			return;
		}
		
		// obtain approximate page border color as background color
		Bitmap bm = currentPage;
		int w = bm.getWidth();
		int h = bm.getHeight();
		
		// Averages at most the top-left 7x7 block. Capping at 49 pixels keeps the masked red sum
		// within int range: 49 * 0xFF0000 = 818,872,320.
		w = Math.min(w, 7);
		h = Math.min(h, 7);
		
		int redSum = 0;
		int greenSum = 0;
		int blueSum = 0;
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int co = bm.getPixel(i, j);
				redSum += co & 0x00ff0000;
				greenSum += co & 0x0000ff00;
				blueSum += co & 0x000000ff;
			}
		}
		// Division binds tighter than >>, so each channel is averaged first and then shifted down
		// to 0..255. This needs a bitmap of at least 1x1.
		canvas.drawColor(Color.rgb(
				redSum / (w * h) >> 16,
				greenSum / (w * h) >> 8,
				blueSum / (w * h)
			)
		);
		
		// draw contents according to state
		switch (state) {
		case STATE_SCROLL:
			// next page stays in place
			canvas.drawBitmap(nextPage, 0, 0, null);

			// current page moves with the touch
			float deltaX = touchPoint.x -pressPoint.x;
			canvas.drawBitmap(currentPage, deltaX, 0, null);
			break;
		case STATE_CURL:
			updateCurve();
			
			// front page (non-flipped part of content)
			Bitmap frontColors = currentPage;
			
			frontPath.reset();
			frontPath.moveTo(foldBase.x, foldBase.y);
			frontPath.quadTo(curveTop.x, curveTop.y, intersectTop.x, intersectTop.y);
			frontPath.lineTo(touchPoint.x, touchPoint.y);
			frontPath.lineTo(intersectBottom.x, intersectBottom.y);
			frontPath.quadTo(curveBottom.x, curveBottom.y, foldTail.x, foldTail.y);
			frontPath.lineTo(cornerX, cornerY);
			// The front path outlines the curled region including the corner; DIFFERENCE clipping
			// draws the current page everywhere else.
			frontPath.close();
			
			canvas.save();
			canvas.clipPath(frontPath, Region.Op.DIFFERENCE);
			canvas.drawBitmap(frontColors, 0, 0, null);
			canvas.restore();
			
			// back page (flipping part of content)
			Bitmap backColors = nextPage;
			
			// The next page shows only where this quadrilateral overlaps the curled region, the
			// strip between the fold base and the curve midpoints.
			backPath.reset();
			backPath.moveTo(foldBase.x, foldBase.y);
			backPath.lineTo(curveTopMid.x, curveTopMid.y);
			backPath.lineTo(curveBottomMid.x, curveBottomMid.y);
			backPath.lineTo(foldTail.x, foldTail.y);
			backPath.lineTo(cornerX, cornerY);
			backPath.close();
			
			// Angle of the fold line, used to rotate gradient strips so they run along the fold.
			rotationDegrees = (float) Math.toDegrees(Math.atan2(curveTop.x - cornerX, curveBottom.y - cornerY));
			
			// the next page uncovered by the curl, with its shadow
			int rotationLeft, rotationRight;
			GradientDrawable shadowDrawable;
			if (isReversed) {
				rotationLeft = (int)(foldBase.x);
				// The shadow strip is a quarter of the drag distance wide; which side of foldBase
				// it lies on depends on isReversed.
				rotationRight = (int)(foldBase.x + touchDistance / 4);
				shadowDrawable = curlShadowLeft;
			} else {
				rotationLeft = (int)(foldBase.x - touchDistance / 4);
				rotationRight = (int)(foldBase.x);
				shadowDrawable = curlShadowRight;
			}
			
			canvas.save();
			canvas.clipPath(frontPath);
			canvas.clipPath(backPath, Region.Op.INTERSECT);
			canvas.drawBitmap(backColors, 0, 0, null);
			canvas.rotate(rotationDegrees, foldBase.x, foldBase.y);
	        shadowDrawable.setBounds(rotationLeft, (int)(foldBase.y), 
	        						 rotationRight, (int)(foldBase.y + diagonal));
	        shadowDrawable.draw(canvas);
	        canvas.restore();
			
			// calculate the shadow below the edge of front page
	        double quarterPi = 0.7853981633974483;
	        double shadowRadian;
	        if (isReversed) {
	        	// These angles place foldShadowX/Y, the outer point of the triangular edge shadows
	        	// beside the touch point.
	        	shadowRadian = quarterPi - Math.atan2(curveTop.y - touchPoint.y, touchPoint.x - curveTop.x);
	        } else {
	        	shadowRadian = quarterPi - Math.atan2(touchPoint.y - curveTop.y, touchPoint.x - curveTop.x);
	        }
	        double shadowWidth = 35.35;
	        double shadowDeltaX = shadowWidth * Math.cos(shadowRadian);
	        double shadowDeltaY = shadowWidth * Math.sin(shadowRadian);
	        
	        float foldShadowX = (float)(shadowDeltaX + touchPoint.x);
	        float foldShadowY;
	        if (isReversed) {
	        	foldShadowY = (float)(shadowDeltaY + touchPoint.y);
	        } else {
	        	foldShadowY = (float)(touchPoint.y - shadowDeltaY);
	        }
			
			backPath.reset();
			backPath.moveTo(foldShadowX, foldShadowY);
			backPath.lineTo(touchPoint.x, touchPoint.y);
			backPath.lineTo(curveTop.x, curveTop.y);
			backPath.lineTo(foldBase.x, foldBase.y);
			backPath.close();
			
			canvas.save();
			canvas.clipPath(frontPath, Region.Op.DIFFERENCE);
			canvas.clipPath(backPath, Region.Op.INTERSECT);
			if (isReversed) {
				rotationLeft = (int)(curveTop.x);
				// A 25 px strip along the line from curveTop to the touch point; the rotation
				// below aligns it.
				rotationRight = (int)(curveTop.x) + 25;
				shadowDrawable = edgeShadowLeft;
			} else {
				rotationLeft = (int)(curveTop.x - 25);
				rotationRight = (int)(curveTop.x) + 1;
				shadowDrawable = edgeShadowRight;
			}
			float degree = (float)Math.toDegrees(Math.atan2(touchPoint.x - curveTop.x, curveTop.y - touchPoint.y));
			canvas.rotate(degree, curveTop.x, curveTop.y);
			shadowDrawable.setBounds(rotationLeft,
					(int) (curveTop.y - diagonal),
			        rotationRight,
			        (int) (curveTop.y));
			shadowDrawable.draw(canvas);
			canvas.restore();
			
			backPath.reset();
			backPath.moveTo(foldShadowX, foldShadowY);
			backPath.lineTo(touchPoint.x, touchPoint.y);
			backPath.lineTo(curveBottom.x, curveBottom.y);
			backPath.lineTo(foldTail.x, foldTail.y);
			backPath.close();
			
			canvas.save();
			canvas.clipPath(frontPath, Region.Op.DIFFERENCE);
			canvas.clipPath(backPath, Region.Op.INTERSECT);
			if (isReversed) {
				rotationLeft = (int)(curveBottom.y);
				rotationRight = (int)(curveBottom.y + 25);
				shadowDrawable = edgeShadowTop;
			} else {
				rotationLeft = (int)(curveBottom.y - 25);
				rotationRight = (int)(curveBottom.y + 1);
				shadowDrawable = edgeShadowBottom;
			}
			degree = (float)Math.toDegrees(Math.atan2(curveBottom.y - touchPoint.y, curveBottom.x - touchPoint.x));
			canvas.rotate(degree, curveBottom.x, curveBottom.y);
			
			float temp;
			if (curveBottom.y < 0) {
				temp = curveBottom.y - viewHeight;
			} else {
				temp = curveBottom.y;
			}
			
			int curveBottomDistance = (int) Math.hypot(curveBottom.x, temp);
			if (curveBottomDistance > diagonal) {
				shadowDrawable.setBounds((int)(curveBottom.x - 25) - curveBottomDistance,
						rotationLeft,
						(int)(curveBottom.x + diagonal) - curveBottomDistance,
				        rotationRight);
			} else {
				shadowDrawable.setBounds((int)(curveBottom.x - diagonal),
						rotationLeft,
						(int)(curveBottom.x),
				        rotationRight);
			}
			shadowDrawable.draw(canvas);
			canvas.restore();
			
			// the page curl shadow below the edge of back page
			bm = currentPage;
			// The fold shadow width is the smaller of the two curve spans.
			float left = Math.abs((int)(foldBase.x + curveTop.x) / 2 - curveTop.x);
			float right = Math.abs((int)(foldTail.y + curveBottom.y) / 2 - curveBottom.y);
			float foldShadowSpan = Math.min(left, right);
			
			backPath.reset();
			backPath.moveTo(curveBottomMid.x, curveBottomMid.y);
			backPath.lineTo(curveTopMid.x, curveTopMid.y);
			backPath.lineTo(intersectTop.x, intersectTop.y);
			backPath.lineTo(touchPoint.x, touchPoint.y);
			backPath.lineTo(intersectBottom.x, intersectBottom.y);
			backPath.close();

			if (isReversed) {
				rotationLeft = (int)(foldBase.x - 1);
				rotationRight = (int)(foldBase.x + foldShadowSpan + 1);
				shadowDrawable = foldShadowRight;
			} else {
				rotationLeft = (int)(foldBase.x - foldShadowSpan - 1);
				rotationRight = (int)(foldBase.x + 1);
				shadowDrawable = foldShadowLeft;
			}
				
			canvas.save();
			canvas.clipPath(frontPath);
			canvas.clipPath(backPath, Region.Op.INTERSECT);
			shadowPaint.setColorFilter(shadowFilter);
			
			// Unit direction of the fold line, from curveTop toward curveBottom.
			float backPageWidth = (float) Math.hypot(cornerX - curveTop.x, curveBottom.y - cornerY);
			float cosAngle = (cornerX - curveTop.x) / backPageWidth;
			float sinAngle = (curveBottom.y - cornerY) / backPageWidth;
			
			// mirror the page along the fold line
			mirrorMatrixValues[Matrix.MSCALE_X] = 1 - 2 * sinAngle * sinAngle;
			// Together with the line above, this forms the reflection [1-2s², 2sc; 2sc, 1-2c²] =
			// [cos2θ, sin2θ; sin2θ, -cos2θ] across the fold direction. The translation and
			// perspective entries keep their initial 0, 0, 1.
			mirrorMatrixValues[Matrix.MSKEW_X] = sinAngle * (2 * cosAngle);
			mirrorMatrixValues[Matrix.MSKEW_Y] = mirrorMatrixValues[Matrix.MSKEW_X];
			mirrorMatrixValues[Matrix.MSCALE_Y] = 1 - cosAngle * (2 * cosAngle);
			
			shadowMatrix.reset();
			shadowMatrix.setValues(mirrorMatrixValues);
			// Translating before and after by curveTop makes the mirror pass through curveTop, on
			// the fold line, instead of the origin.
			shadowMatrix.preTranslate(-curveTop.x, -curveTop.y);
			shadowMatrix.postTranslate(curveTop.x, curveTop.y);

			// The back of the curl is the current page, mirrored and faded by shadowFilter.
			canvas.drawBitmap(bm, shadowMatrix, shadowPaint);

			// Cleared so later uses of shadowPaint are unfiltered.
			shadowPaint.setColorFilter(null);
			canvas.rotate(rotationDegrees, foldBase.x, foldBase.y);

            shadowDrawable.setBounds(rotationLeft, (int)(foldBase.y), 
            		 rotationRight, (int)(foldBase.y + diagonal));
            shadowDrawable.draw(canvas);
            canvas.restore();
			break;
		}
	}

}
