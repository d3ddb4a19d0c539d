/*
 * Builds the text setting popover: a color picker, a size label, a seek bar and zoom buttons that
 * all edit fontSize and color in place. The helper listener classes write straight into these
 * package-private fields and set changed. OkClickListener later reports mode, fontSize and color
 * through textSettingListener, while Cancel drops them. The seek bar's progress is the size's
 * offset from Consts.TEXT_SIZE_MIN.
 */
package com.velrizo.epubreadera.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.R;

import java.lang.reflect.Method;

/**
 * Popover for choosing font size (10 to 120) and text color. Edits reach textSettingListener only
 * when Ok is pressed and something changed.
 */
@SuppressLint("InlinedApi")
public final class TextSettingPopover extends PopoverView implements ColorListener {
	
	private View contentView;
	private TextView sizeView;
	SeekBar seekBar;
	private final int maxProgress = 110;
	/**
	 * Set by any size or color edit; the initial setup leaves it false.
	 */
	boolean changed = false;
	/**
	 * Stays 1 here and is passed unchanged to the listener.
	 */
	int mode = 1;
	int fontSize;
	int color;
	TextSettingListener textSettingListener;
	
	public TextSettingPopover(final Context context, final int c, final int size) {
		super(context);
		this.fontSize = size;
		this.color = c;
		this.contentView = inflate(context, R.layout.main_reader_text_setting_popover, null);
		ColorPickerView colorView = (ColorPickerView)this.contentView.findViewById(R.id.colorPickerView);
		colorView.setColor(c);
		colorView.setColorListener(this);
		try {
			// Switch the color picker to a software layer where the API exists
			Method method = this.getClass().getMethod("setLayerType", Integer.TYPE, Paint.class);
			method.invoke(colorView, View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(this.contentView);
		this.sizeView = (TextView)this.contentView.findViewById(R.id.textSizeView);
		updateSizeView();
		// Adding 0xff000000 makes an RGB value opaque, e.g. 0x336699 becomes 0xff336699.
		this.sizeView.setTextColor(0xff000000 + c);
		this.seekBar = (SeekBar)this.contentView.findViewById(R.id.seekBarTextSize);
		this.seekBar.setMax(this.maxProgress);
		// Progress is set before the seek listener is attached, so this initial move does not mark
		// the settings changed.
		this.seekBar.setProgress(toProgress(size));
		this.seekBar.setOnSeekBarChangeListener(new TextSizeSeekListener(this));
		((ZoomButton)this.contentView.findViewById(R.id.btnDecSize)).setOnClickListener(new DecSizeClickListener(this));
		((ZoomButton)this.contentView.findViewById(R.id.btnIncSize)).setOnClickListener(new IncSizeClickListener(this));
		((Button)this.contentView.findViewById(R.id.btnOk)).setOnClickListener(new OkClickListener(this));
		((Button)this.contentView.findViewById(R.id.btnCancel)).setOnClickListener(new CancelClickListener(this));
	}

	final void updateSizeView() {
		float density = getResources().getDisplayMetrics().density;
		this.sizeView.setText(new StringBuilder(String.valueOf(this.fontSize)).append("号").toString());
		// Dividing by density shows the size in pixels, e.g. size 30 at density 2.0 gives 15 sp,
		// which is 30 px at default font scale.
		this.sizeView.setTextSize(this.fontSize / density);
	}

	static int toProgress(int size) {
		if (size < Consts.TEXT_SIZE_MIN)
			size = Consts.TEXT_SIZE_MIN;
		// Sizes below the minimum map to progress 0; larger sizes are not clamped here.
		return size - Consts.TEXT_SIZE_MIN;
	}


	@Override
	public final void onColorChange(final int color) {
		int c = color + 0xff000000;
		this.sizeView.setTextColor(c);
		// Stores the opaque value, so a color picked here is reported with its alpha byte.
		this.color = c;
		this.changed = true;
	}

	public final void showAt(final ViewGroup parentView, final View view, final Point point) {
		Rect rect = PopoverView.getScreenRect(view);
		setContentSize(point);
		show(parentView, rect, 2);
	}

	public final void setListener(final TextSettingListener listener) {
		this.textSettingListener = listener;
	}

}
