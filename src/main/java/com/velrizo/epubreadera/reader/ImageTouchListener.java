/*
 * Touch listener that hands every touch event to the image viewer's imageView and returns whether
 * that view consumed it.
 */
package com.velrizo.epubreadera.reader;

import android.view.MotionEvent;
import android.view.View;

/*
 *  This class is to deal with the touch event of the image
 */
final class ImageTouchListener implements View.OnTouchListener {
  final ImageViewerActivity activity; // the activity

  ImageTouchListener(ImageViewerActivity imageviewer) {
    activity = imageviewer;
  }

@Override
public boolean onTouch(View v, MotionEvent event) {
	return activity.imageView.onTouchEvent(event);
}
}
