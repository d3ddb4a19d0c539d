/*
 * Keeps one fraction, clamped by setProgress, and paints it as a filled bar over a grey track
 * inside the padding; each setProgress call invalidates the view so onDraw repaints.
 */
package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin horizontal bar showing a fraction from 0 to 1 (reading, download or import progress).
 */
public class ProgressView extends View {
	private float progress;
	private Paint trackPaint = new Paint();
	private Paint barPaint = new Paint();

	public ProgressView(Context context) {
		super(context);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		trackPaint.setColor(0xffd0d0d0);
		barPaint.setColor(0xff3c7fd8);
	}

	/**
	 * Values outside 0..1 are clamped.
	 */
	public void setProgress(float progress) {
		if (progress < 0)
			progress = 0;
		else if (progress > 1)
			progress = 1;
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content gives a 60 x 6 dp bar
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int)(60 * density), widthMeasureSpec),
				resolveSize((int)(6 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		// Padding as large as the view leaves no area, so nothing is drawn.
		if (right <= left || bottom <= top)
			return;
		canvas.drawRect(left, top, right, bottom, trackPaint);
		// The bar width is the inner width times progress; an inner width of 100 px at progress
		// 0.25 fills 25 px.
		canvas.drawRect(left, top, left + (right - left) * progress, bottom, barPaint);
	}
}
