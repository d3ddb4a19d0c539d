/*
 * Scales the content layout live during a pinch, but only while ReaderTouchListener has set
 * gestureState to 3.
 */
package com.velrizo.epubreadera.reader;

import android.view.ScaleGestureDetector;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 捏合缩放WebView的手势控制器
 *
 */
final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final ReaderActivity activity;
	
	PinchZoomListener(ReaderActivity a) { activity = a; }
	
	//捏合时按比例缩放内容
	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		//用动画快速、流畅的呈现效果
		if (activity.gestureState == 3) {
			// textScale accumulates the factors; for example, 1.0 with a factor of 1.1 becomes
			// 1.1.
			float newScale = activity.textScale * detector.getScaleFactor();
			Animation anim = new ScaleAnimation(activity.textScale, newScale, activity.textScale, newScale, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
			anim.setDuration(0);
			anim.setFillAfter(true); //结束动画后保持动画的状态
			activity.contentLayout.startAnimation(anim);
			activity.textScale = newScale;
		}
		// Returning true even outside state 3 marks the event handled, so the detector measures
		// the next factor from this event instead of accumulating.
		return true;
	}
}
