/*
 * Draws a battery icon: an outlined body, a solid nub on its right edge, and an inner fill whose
 * width follows the charge level and turns red below 15. Sizes are kept in dp and turned into
 * pixels from the display density on every draw. setLevel and setColor store their value and
 * invalidate, so the change shows on the next onDraw.
 */
package com.velrizo.epubreadera.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {
	/**
	 * Charge in percent; setLevel turns negatives into 0, and onDraw divides this by 100 to get
	 * the fill fraction.
	 */
	private int batteryLevel = 100;
	private int color = 0xFF000000;
	private int left = 0;
	private int top = 0;

	/**
	 * Sizes in dp; updateDimensions multiplies each by the display density and floors the result
	 * into the pixel fields below.
	 */
	private int baseWidthDp = 21;
	private int baseHeightDp = 11;
	private int baseBorderDp = 2;
	private int baseFillHeightDp = 6;
	private int baseInsetDp = 2;

	/**
	 * Start as the raw dp numbers and hold real pixel sizes only once updateDimensions has run.
	 */
	private int bodyWidth = baseWidthDp;
	private int bodyHeight = baseHeightDp;
	private int borderPx = baseBorderDp;
	private int fillHeightPx = baseBorderDp;
	private int insetPx = baseInsetDp;

	public BatteryView(Context context, AttributeSet attributes) {
		super(context, attributes);
		updateDimensions();
	}

 
	public BatteryView(Context context) {
		super(context);
		updateDimensions();
	}

	/*
	 * Android devices have different screen resolutions, so DPs are used
	 * instead of pixels to define sizes.
	 */
	private void updateDimensions() {
		// At density 1.5 the body is floor(31.5)=31 by floor(16.5)=16, the border 3, the nub
		// height 9 and the inset 3.
		float scale = getResources().getDisplayMetrics().density;
		bodyWidth = (int) Math.floor(baseWidthDp * scale);
		bodyHeight = (int) Math.floor(baseHeightDp * scale);
		borderPx = (int) Math.floor(baseBorderDp * scale);
		fillHeightPx = (int) Math.floor(baseFillHeightDp * scale);
		insetPx = (int) Math.floor(baseInsetDp * scale);

		// Centers the body vertically in the measured height, which is still 0 while the
		// constructors run; onDraw repeats this once the view has been measured.
		top = (this.getMeasuredHeight() - bodyHeight) / 2;
	}

	public final void setLevel(int level) {
		this.batteryLevel = level;
		if (this.batteryLevel < 0) {
			this.batteryLevel = 0;
		}
		this.invalidate();
	}

	public final void setColor(int color) {
		this.color = color;
		this.invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs again here so that top uses the view's measured height.
		updateDimensions();

		Paint strokedPaint = new Paint();
		strokedPaint.setColor(color);
		strokedPaint.setAntiAlias(true);
		strokedPaint.setStyle(Paint.Style.STROKE);
		Rect rect = new Rect(left, top, left + bodyWidth, top + bodyHeight);

		canvas.drawRect(rect, strokedPaint);

		// Levels 0 to 100 map to 0.0 to 1.0, so 50 gives 0.5.
		float level = ((float) batteryLevel) / 100;

		// The fill paint copies the outline paint and switches to FILL; the nub is drawn with it
		// before any red is applied, so the nub keeps the base color.
		Paint fillPaint = new Paint(strokedPaint);
		strokedPaint.setAntiAlias(true);
		fillPaint.setColor(color);
		fillPaint.setStyle(Paint.Style.FILL);
		// 画右边的小突出
		canvas.drawRect(new Rect(left + bodyWidth, top + bodyHeight / 2
				- fillHeightPx / 2, left + bodyWidth + borderPx, top
				+ fillHeightPx + bodyHeight / 2 - fillHeightPx / 2), fillPaint);

		// Red is set only after the nub is drawn, so only the level bar turns red.
		if (batteryLevel < 15) {
			fillPaint.setColor(0xFFFF0000); // red
		}

		// At level 0 no fill rectangle is drawn.
		if (level != 0) {
			// At density 2 the body is 42x22 and the inset is 4. At level 50 the fill spans left+4
			// to left+21 (4 + (int)(0.5*34)) and top+4 to top+18.
			canvas.drawRect(new Rect(left + insetPx, top + insetPx,
					(left + insetPx) + (int) (level * (bodyWidth - insetPx * 2)),
					(top + insetPx) + bodyHeight - insetPx * 2), fillPaint);
		}
	}
}
