/*
 * Shows one image: its path arrives URL-encoded in the launching intent's imageUrl extra, is
 * decoded as UTF-8, read into a bitmap through ReaderUtils and placed in a MyImageView added at
 * runtime to imageContainer, whose touches go to an ImageTouchListener given this activity.
 */
package com.velrizo.epubreadera.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.velrizo.epubreadera.R;
import com.velrizo.epubreadera.classes.ReaderUtils;
import com.velrizo.epubreadera.widgets.MyImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ImageViewerActivity extends Activity {
	MyImageView imageView;
	String imageUrl;

	private LinearLayout imageContainer;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	int touchMode = 0;

	PointF startPoint = new PointF();
	PointF lastPoint = new PointF();

	/**
	 * Asks the image view to recompute its screen size after a configuration change such as
	 * rotation; any exception here is ignored.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			imageView.updateScreenSize(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ReaderUtils.restoreBrightness(this);
		setContentView(R.layout.main_reader_imageviewer);

		imageContainer = (LinearLayout) findViewById(R.id.imageContainer);

		ReaderUtils.applyStatusBarSetting(this);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				imageUrl = bundle.getString("imageUrl");
				try {
					imageUrl = URLDecoder.decode(imageUrl, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		imageView = new MyImageView(this);
		imageContainer.addView(imageView);
		imageContainer.setOnTouchListener(new ImageTouchListener(this));

		// A path that yields no bitmap leaves the view empty instead of failing.
		Bitmap bitmap = ReaderUtils.decodeBitmapFile(imageUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
