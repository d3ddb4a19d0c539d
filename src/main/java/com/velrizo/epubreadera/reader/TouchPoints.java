/*
 * Holds the gesture points written by ReaderTouchListener: first-finger points in raw screen
 * coordinates, second-finger points relative to the view.
 */
package com.velrizo.epubreadera.reader;

import android.graphics.Point;

/**
 * 封装与手势操作有关的点
 *
 */
final class TouchPoints {
	final ReaderActivity activity;
	
	TouchPoints(ReaderActivity a) { activity = a; }
	
	public Point startPoint, lastPoint;
	public Point pointerStartPoint, pointerLastPoint;
}
