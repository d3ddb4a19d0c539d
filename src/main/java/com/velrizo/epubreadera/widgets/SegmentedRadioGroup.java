/*
 * After inflation, walks the children once and styles each RadioButton by its position, then
 * removes the radio circle so only the segment backgrounds show.
 */
package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velrizo.epubreadera.R;

/**
 * A RadioGroup drawn as segmented tabs: its RadioButtons get the left, middle and right segment
 * backgrounds when the layout is inflated.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int count = getChildCount();
		for (int i = 0; i < count; ++ i) {
			View child = getChildAt(i);
			if (!(child instanceof RadioButton))
				continue;
			// Position counts all children, so a non-button first or last child leaves its
			// neighbour with a middle segment; a lone button gets the left background because i ==
			// 0 is checked first.
			if (i == 0)
				child.setBackgroundResource(R.drawable.segment_radio_left);
			else if (i == count - 1)
				child.setBackgroundResource(R.drawable.segment_radio_right);
			else
				child.setBackgroundResource(R.drawable.segment_radio_middle);
			// A segment shows no radio circle, only its background.
			((RadioButton)child).setButtonDrawable(null);
		}
	}
}
