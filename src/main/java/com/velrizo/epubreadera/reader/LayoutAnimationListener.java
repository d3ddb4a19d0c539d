/*
 * Animation listener for a reader bar layout: when the animation ends it stops the animation and
 * places the layout above blankView.
 */
package com.velrizo.epubreadera.reader;

import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrizo.epubreadera.R;

/*
 *  This class is to deal with the animation event of the bar
 */
final class LayoutAnimationListener implements  Animation.AnimationListener {
	  final ReaderActivity activity; // the activity
	  private final LinearLayout layout;   // the layout that the animation belongs to

	  LayoutAnimationListener(ReaderActivity reader, LinearLayout layoutView) {
		activity = reader;
	    layout = layoutView;
	  }

	public void onAnimationEnd(Animation arg0) {
	    layout.clearAnimation();  //Stop animation when it's finished.
	    // The cast requires the layout's parent to be a RelativeLayout; the rule is added to the
	    // existing params, which are set back so the view lays out again.
	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
	    layoutParams.addRule(RelativeLayout.ABOVE,R.id.blankView);
	    layout.setLayoutParams(layoutParams);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}
}
