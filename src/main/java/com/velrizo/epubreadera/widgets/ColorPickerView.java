/*
 * Draws and edits a colour held as an HSV triple in hsv. setColor fills it from an RGB int.
 * ACTION_DOWN decides whether the drag edits hue or saturation/value, and track then rewrites the
 * matching hsv entries and redraws. onSizeChanged lays out both rectangles and builds the shaders
 * that onDraw uses, so nothing is drawn until the view has a size. The listener receives the
 * colour after each move and on release.
 */
package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a saturation/value square with a hue strip at its right. Colours go in and out
 * as 0x00RRGGBB; the listener hears every move and the release.
 */
public class ColorPickerView extends View {
	/**
	 * These are the hue strip's gradient stops, spread evenly from top to bottom; the first and
	 * last stops are equal, so hue 0 at the top and hue near 360 at the bottom look alike.
	 */
	private static final int[] HUES = {0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff,
			0xff0000ff, 0xffff00ff, 0xffff0000};

	/**
	 * Holds hue in degrees, from 0 up to but not including 360, then saturation and value, each in
	 * 0..1.
	 */
	private float[] hsv = {0, 0, 0};
	private ColorListener listener;
	/**
	 * What the current touch drags: 0 nothing, 1 the square, 2 the hue strip.
	 */
	private int tracking;
	private float density;
	private RectF svRect = new RectF();
	private RectF hueRect = new RectF();
	private Paint fillPaint = new Paint();
	private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Shader satShader;
	private Shader valShader;
	private Shader hueShader;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(2 * density);
	}

	public void setColor(int color) {
		// Alpha is forced to opaque before conversion, so alpha bits in the argument are ignored;
		// the listener is not called here.
		Color.colorToHSV(color | 0xff000000, hsv);
		invalidate();
	}

	public void setColorListener(ColorListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content gives 240 x 160 dp
		setMeasuredDimension(resolveSize((int)(240 * density), widthMeasureSpec),
				resolveSize((int)(160 * density), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float pad = 8 * density;
		float strip = 24 * density;
		// At density 1 and a 240 x 160 view, hueRect spans x 208..232 and svRect spans x 8..200,
		// both over y 8..152.
		hueRect.set(w - pad - strip, pad, w - pad, h - pad);
		svRect.set(pad, pad, hueRect.left - pad, h - pad);
		// The shaders are rebuilt on every resize because their end points are absolute view
		// coordinates.
		satShader = new LinearGradient(svRect.left, 0, svRect.right, 0, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		valShader = new LinearGradient(0, svRect.top, 0, svRect.bottom, 0x00000000, 0xff000000, Shader.TileMode.CLAMP);
		hueShader = new LinearGradient(0, hueRect.top, 0, hueRect.bottom, HUES, null, Shader.TileMode.CLAMP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A view too small for the padding leaves the square empty, and then nothing is drawn.
		if (svRect.width() <= 0 || svRect.height() <= 0)
			return;
		// pure hue, then white fading out to the right (saturation), then black fading in
		// downwards (value)
		fillPaint.setShader(null);
		fillPaint.setColor(Color.HSVToColor(new float[] {hsv[0], 1, 1}));
		canvas.drawRect(svRect, fillPaint);
		fillPaint.setShader(satShader);
		canvas.drawRect(svRect, fillPaint);
		fillPaint.setShader(valShader);
		canvas.drawRect(svRect, fillPaint);
		fillPaint.setShader(hueShader);
		canvas.drawRect(hueRect, fillPaint);

		// Saturation maps left to right and value bottom to top; with svRect at x 8..200,
		// saturation 0.5 puts the marker at x 104.
		float x = svRect.left + hsv[1] * svRect.width();
		float y = svRect.top + (1 - hsv[2]) * svRect.height();
		markerPaint.setColor(hsv[2] > 0.5f ? 0xff000000 : 0xffffffff);
		canvas.drawCircle(x, y, 6 * density, markerPaint);
		float hy = hueRect.top + hsv[0] / 360 * hueRect.height();
		markerPaint.setColor(0xff000000);
		canvas.drawRect(hueRect.left - density, hy - 2 * density, hueRect.right + density, hy + 2 * density, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The boundary is the midpoint of the gap between the square and the strip; in the 240
			// x 160 example that is x 204, so a press at or right of it drags the hue.
			tracking = x >= (svRect.right + hueRect.left) / 2 ? 2 : 1;
			track(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// A move or release after a cancel or a finished drag is refused.
			if (tracking == 0)
				return false;
			track(x, y);
			if (event.getAction() == MotionEvent.ACTION_UP)
				tracking = 0;
			if (listener != null)
				listener.onColorChange(Color.HSVToColor(hsv) & 0x00ffffff);
			return true;
		case MotionEvent.ACTION_CANCEL:
			tracking = 0;
			return true;
		default:
			return true;
		}
	}

	private void track(float x, float y) {
		if (svRect.width() <= 0 || svRect.height() <= 0)
			return;
		if (tracking == 2) {
			// Clamping pins the hue at an end when the finger leaves the strip; x is ignored in
			// this mode.
			hsv[0] = clamp((y - hueRect.top) / hueRect.height()) * 360;
			// 360 and 0 are the same red; keep the value inside 0..360 exclusive
			if (hsv[0] >= 360)
				hsv[0] = 359.9f;
		} else {
			hsv[1] = clamp((x - svRect.left) / svRect.width());
			// Value is inverted so the top edge is full brightness, matching the black gradient
			// that deepens downward.
			hsv[2] = 1 - clamp((y - svRect.top) / svRect.height());
		}
		invalidate();
	}

	private static float clamp(float f) {
		return f < 0 ? 0 : (f > 1 ? 1 : f);
	}
}
