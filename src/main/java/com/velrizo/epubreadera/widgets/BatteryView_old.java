/*
 * Draws a battery icon centered in its measured box: an outline, an inner fill that follows level
 * and turns red below 15, and a nub just right of the outline. onMeasure takes the offered size
 * when the spec is EXACTLY or AT_MOST and falls back to fixed pixel sizes otherwise. Each onDraw
 * recomputes the dp-to-pixel sizes and rereads the measured size before it places anything.
 */
package com.velrizo.epubreadera.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView_old extends View {

	/**
	 * Public fields with no setter; assigning them does not request a redraw by itself.
	 */
	public int color = 0xFF764F30;
	public int level = 100;
	int measuredHeight = 0;
	int measuredWidth = 0;

	/**
	 * Sizes in dp; updateDimensions floors each one times the density into the pixel fields.
	 */
	int baseWidthDp = 20;
	int baseHeightDp = 9;
	int baseBorderDp = 1;
	int baseFillDp = 4;

	int width = baseWidthDp;
	int height = baseHeightDp;
	int borderPx = baseBorderDp;
	int fillPx = baseFillDp;

	public BatteryView_old(Context context, AttributeSet attributes) {
		super(context, attributes);
		updateDimensions();
	}

	public BatteryView_old(Context context, AttributeSet attributes, int defaultStyle) {
		super(context, attributes, defaultStyle);
		updateDimensions();
	}

	/*
	 * Android devices have different screen resolutions, so DPs are used
	 * instead of pixels to define sizes.
	 */
	private void updateDimensions() {
		float scale = getResources().getDisplayMetrics().density;

		width = (int) Math.floor(baseWidthDp * scale);
		height = (int) Math.floor(baseHeightDp * scale);
		borderPx = (int) Math.floor(baseBorderDp * scale);
		fillPx = (int) Math.floor(baseFillDp * scale);

		// Cached so that onDraw can center the icon in the space onMeasure granted.
		measuredHeight = getMeasuredHeight();
		measuredWidth = getMeasuredWidth();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		updateDimensions();

		// At density 2, width 40 and border 2 give an inner fill width of 34.
		int fillWidth = width - 4 - borderPx; // fill has 2 px gap

		/*
		 * Center the battery in its view.
		 */
		int x = (measuredWidth - width) / 2;
		// A 32 px tall view with an 18 px body gives y = 7.
		int y = (measuredHeight - height) / 2;
		// The outline stops borderPx short of width, which leaves room for the nub on the right.
		int x2 = x + width - borderPx;
		int y2 = y + height;
		// The ceiling makes any level above 0 show at least 1 px; level 50 with fillWidth 34 gives
		// 17.
		int fillLength = (int) Math.ceil(((float) fillWidth) / 100 * level);

		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);

		canvas.drawRect(new Rect(x, y, x2, y2), p);

		// The fill color is picked after the outline is drawn, so only the fill can turn red.
		if (level < 15)
			p.setColor(0xFFFF0000); // red
		else
			p.setColor(color);

		p.setStyle(Paint.Style.FILL); // fill

		// Moves the fill 2 px inside the outline on the left, top and bottom.
		x += 2;
		int fillTop = y + 2;
		y2 -= 2;
		int fillRight;
		// Levels of 100 and above end the fill at the outline's inner edge; at exactly 100 both
		// branches give x2 - 2, since x + fillWidth reduces to the same value.
		if (level >= 100) {
			fillRight = x2 - 2;
		} else {
			fillRight = x + fillLength; // how much fill to draw
		}

		canvas.drawRect(new Rect(x, fillTop, fillRight, y2), p);

		// The nub starts 1 px right of the outline's right edge.
		x = x2 + 1;
		// Centers the nub vertically: height 18 and fillPx 8 put it 5 px below the outline top.
		y = y + (height - fillPx) / 2;
		// The nub always uses the base color, even when the fill is red.
		p.setColor(color);

		canvas.drawRect(new Rect(x, y, x + borderPx, y + fillPx), p); // nub
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = android.view.View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = android.view.View.MeasureSpec.getSize(heightMeasureSpec);

		int height;

		// UNSPECIFIED falls back to 32 px high and 12 px wide; these are raw pixels, not dp.
		if (heightMode == android.view.View.MeasureSpec.EXACTLY || heightMode == android.view.View.MeasureSpec.AT_MOST) {
			height = heightSize;
		} else {
			height = 32;
		}

		int widthMode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = android.view.View.MeasureSpec.getSize(widthMeasureSpec);

		int width;

		if (widthMode == android.view.View.MeasureSpec.EXACTLY || widthMode == android.view.View.MeasureSpec.AT_MOST) {
			width = widthSize;
		} else {
			width = 12;
		}

		this.setMeasuredDimension(width, height);
	}
}
