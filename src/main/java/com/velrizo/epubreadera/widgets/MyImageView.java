/*
 * Image view for dragging and pinch-zooming a bitmap, which moves and resizes its own frame with
 * layout and setFrame instead of transforming the image. The first layout after a bitmap is set
 * records the base width, fits the frame to the bitmap's aspect ratio and centers it with no
 * animation. One finger drags the frame and two fingers grow or shrink it around their midpoint in
 * small steps. When the last finger lifts, the frame is refitted, held between minScale and
 * maxScale times the base width and recentered, with scale and slide animations controlled by
 * animationFlags. The screen size from the display metrics is the bound used for centering.
 */
package com.velrizo.epubreadera.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	// 拖动
	private static final int DRAG = 1;
	// 缩放
	private static final int ZOOM = 2;
	// 放大边框
	private static final int SCALE_ENLARGE = 3;
	// 缩小边框
	private static final int SCALE_SHRINK = 4;
	// 触屏点
	private int lastRawX, lastRawY;
	private int touchOffsetX, touchOffsetY;
	/**
	 * 0 means idle; ACTION_DOWN sets DRAG, ACTION_POINTER_DOWN may set ZOOM, and any pointer
	 * lifting resets it to 0.
	 */
	private int touchMode = 0;

	/**
	 * Fraction of the frame's size gained or lost per zoom step, split between opposite edges by
	 * the pivot; with a centered pivot each edge moves 3%.
	 */
	private float edgeRatio = 0.06f;

	/**
	 * Bounds as multiples of baseWidth, enforced only when the gesture ends.
	 */
	private float maxScale = 2.0f;
	private float minScale = 0.5f;

	// 图像初始宽度
	private int baseWidth = 0;
	// 缩放参考点，范围为[0.0f~1.0f,0.0f~1.0f]，指的是控件大小对应为[1.0f,1.0f]
	private float pivotXRatio = 0.5f;
	/**
	 * Pinch midpoint as a fraction of the view size, used as the pivot of the closing
	 * ScaleAnimation.
	 */
	private float pivotYRatio = 0.5f;
	// 缩放点，表示缩放的中心点，即缩放后不移动的点
	private float pivot[];
	// 动画标志位，bit0-缩放动画，bit1-居中动画
	private int animationFlags = FLAG_ANIM_FIT + FLAG_ANIM_CENTER;
	/**
	 * Clearing FLAG_ANIM_CENTER makes centerImage jump instead of slide; clearing FLAG_ANIM_FIT
	 * makes the end-of-gesture resize apply at once instead of animating.
	 */
	private static final int FLAG_ANIM_FIT = 0x1;
	private static final int FLAG_ANIM_CENTER = 0x2;
	// 图片
	private Bitmap bitmap;
	/**
	 * Bounds used by centerImage; updateScreenSize refreshes them.
	 */
	private int screenHeight;
	private int screenWidth;
	// 图片原始大小
	private int bitmapWidth;
	private int bitmapHeight;
	// 两指距离
	private float currentSpacing;
	/**
	 * Changes only when a zoom step is applied, so slow finger movement builds up until it passes
	 * the 5 px threshold.
	 */
	private float lastSpacing;
	// 动画
	private TranslateAnimation translateAnimation;

	public MyImageView(Context context) {
		super(context);
		setPadding(0, 0, 0, 0);
		// 屏幕大小（像素）
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(0, 0, 0, 0);
		// 屏幕大小（像素）
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	// 得到两点距离
	private static float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/*
	 * 用setFrame实现变形（通过变大/缩小图片来实现）
	 */
	private void scaleFrame(int direction) {
		// pivot holds edge fractions that sum to edgeRatio, so one enlarge step on a 1000 px frame
		// with a centered pivot moves the left edge 30 px out and the right edge 30 px out.
		int newLeft = 0;
		int newTop = 0;
		int newRight = 0;
		int newBottom = 0;
		if (direction == SCALE_ENLARGE) {
			// pivot is created by ACTION_POINTER_DOWN, so this runs only after a two-finger touch
			// has started.
			newLeft = getLeft() - (int) (pivot[0] * getWidth());
			newTop = getTop() - (int) (pivot[1] * getHeight());
			newRight = getRight() + (int) ((edgeRatio - pivot[0]) * getWidth());
			newBottom = getBottom()
					+ (int) ((edgeRatio - pivot[1]) * getHeight());

		} else if (direction == SCALE_SHRINK) {
			newLeft = getLeft() + (int) (pivot[0] * getWidth());
			newTop = getTop() + (int) (pivot[1] * getHeight());
			newRight = getRight() - (int) ((edgeRatio - pivot[0]) * getWidth());
			newBottom = getBottom()
					- (int) ((edgeRatio - pivot[1]) * getHeight());
		}
		setFrame(newLeft, newTop, newRight, newBottom);
	}

	/*
	 * 居中显示图片
	 */
	final void centerImage() {
		int deltaX = 0;
		int deltaY = 0;

		// A dimension smaller than the screen is centered; a larger one has its edges snapped so
		// no gap shows. A height of 800 on a 1000 px screen with top 50 gives deltaY = 100 - 50 =
		// 50.
		if (getHeight() < screenHeight) {
			deltaY = (screenHeight - getHeight()) / 2 - getTop();
		}
		if (getWidth() < screenWidth) {
			deltaX = (screenWidth - getWidth()) / 2 - getLeft();
		}

		if (getHeight() >= screenHeight) {
			if (getTop() > 0) {
				deltaY = -getTop();
			}
			if (getBottom() < screenHeight) {
				deltaY = screenHeight - getBottom();
			}
		}
		if (getWidth() >= screenWidth) {
			if (getLeft() > 0) {
				deltaX = -getLeft();
			}
			if (getRight() < screenWidth) {
				deltaX = screenWidth - getRight();
			}
		}
		// The frame moves at once; the translate animation then starts at the old offset (-delta)
		// and ends at 0, so the move looks like a slide.
		layout(getLeft() + deltaX, getTop() + deltaY, getLeft() + deltaX
				+ getWidth(), getTop() + deltaY + getHeight());
		if ((animationFlags & FLAG_ANIM_CENTER) != 0) {
			translateAnimation = new TranslateAnimation(-deltaX, 0, -deltaY,
					0);
			translateAnimation.setInterpolator(new AccelerateInterpolator());
			translateAnimation.setDuration(100);
			startAnimation(translateAnimation);
		}
	}

	/*
	 * 将原图按比例缩放显示
	 */
	public final void fitImage() {
		// A 600x600 frame and a 1200x800 bitmap give scales 0.5 and 0.75; the smaller one gives a
		// 601x401 frame anchored at the current top-left, with the +1 making up for truncation.
		float scaleW = ((float) getWidth()) / bitmapWidth;
		float scaleH = ((float) getHeight()) / bitmapHeight;

		float sScale = Math.min(scaleW, scaleH);

		int newWidth = (int) (sScale * bitmapWidth) + 1;
		int newHeight = (int) (sScale * bitmapHeight) + 1;
		// 以初始的left和top为基准
		int top = getTop();
		int left = getLeft();
		layout(left, top, newWidth + left, newHeight + top);
	}

	/**
	 * Call this when the display size changes so that centering uses the new bounds.
	 */
	public final void updateScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		invalidate();
	}

	/*
	 * 能够保证此布局的宽与高
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// baseWidth is 0 after construction or setImageBitmap. It is set before fitImage and
		// centerImage call layout, so their nested onLayout calls skip this block. It records the
		// frame width before fitting, and the flags are cleared around centerImage so the first
		// placement does not animate.
		if (this.baseWidth == 0) {
			this.baseWidth = right - left;
			// 缩放图片至能完全显示
			fitImage();
			// 居中显示图片
			animationFlags = 0;
			centerImage();
			animationFlags = FLAG_ANIM_FIT + FLAG_ANIM_CENTER;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean doCenter = false;
		boolean doFit = false;

		// ACTION_MASK strips the pointer index bits so that POINTER_DOWN and POINTER_UP match
		// their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			touchMode = DRAG;
			lastRawX = (int) event.getRawX();
			lastRawY = (int) event.getRawY();
			touchOffsetX = (int) event.getX();
			// These offsets keep the finger's grab point at the same place in the view while
			// dragging.
			touchOffsetY = lastRawY - getTop();

			if (event.getPointerCount() == 2) {
				lastSpacing = spacing(event);
			}
			break;

		// 拖动
		case MotionEvent.ACTION_MOVE:
			if (touchMode == DRAG) { // 拖动
				// 得到偏移量
				// 用layout实现原形拖动
				// .layout(r, t, r2, b2)参数为所需产生动画的边界位置
				this.layout(lastRawX - touchOffsetX, lastRawY - touchOffsetY,
						lastRawX + getWidth() - touchOffsetX, lastRawY
								+ getHeight() - touchOffsetY);
				// The frame is laid out at the previous raw position before the new one is stored,
				// so the view trails the finger by one move event.
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();
			} else if (touchMode == ZOOM) {// 缩放
				// Steps are ignored while the fingers are 10 px or less apart, and need the
				// distance to change by more than 5 px; each step is one scaleFrame call.
				if (spacing(event) > 10f) {
					// 得到两点距离
					currentSpacing = spacing(event);
					int direction;
					// 缩放值
					float scale = currentSpacing - lastSpacing;
					if (scale != 0 && Math.abs(scale) > 5) {
						if (scale > 0) {
							// 两指分开，放大图片
							direction = SCALE_ENLARGE;
						} else {
							// 两指靠拢，缩小图片
							direction = SCALE_SHRINK;
						}
						// 缩放计算
						scaleFrame(direction);
						lastSpacing = currentSpacing;
					}
				}
			}
			break;

		// 两个手指都放上去，会产生此事件
		case MotionEvent.ACTION_POINTER_DOWN:
			// 得到缩放参考点
			pivot = new float[2];
			// 坐标得到缩放点
			float xoff;
			float yoff;
			// 坐标，实际坐标，屏幕中两指所占的坐标
			float cx1 = event.getX(0);
			float cy1 = event.getY(0);
			float cx2 = event.getX(1);
			float cy2 = event.getY(1);
			// 算出偏移量
			xoff = Math.abs((cx2 - cx1) / 2.0f);
			// The midpoint is the larger coordinate minus half the distance; fingers at x 100 and
			// 300 give 200, which is 0.25 of an 800 px width and a pivot[0] of 0.015, so enlarging
			// moves the left edge 1.5% out and the right edge 4.5% out.
			yoff = Math.abs((cy2 - cy1) / 2.0f);
			// 两点中间的点为缩放点
			pivot[0] = Math.max(cx1, cx2) - xoff;
			pivot[1] = Math.max(cy1, cy2) - yoff;
			// 算出缩放点所占百分比，用来显示缩放效果
			pivotXRatio = pivot[0] / getWidth();
			pivotYRatio = pivot[1] / getHeight();

			// 调整缩放点表示：表示左边缩小时左边缩小的方向和值与right相减确定新坐标
			pivot[0] = pivot[0] / getWidth() * edgeRatio;
			pivot[1] = pivot[1] / getHeight() * edgeRatio;
			// 缩放
			if (spacing(event) > 10f) {
				// Fingers 10 px or closer leave the mode unchanged.
				touchMode = ZOOM;
				lastSpacing = spacing(event);
			}
			break;
		// 在双手都放上去时，又有一个手指离开，产生此事件
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers stops both dragging and zooming until the next
			// ACTION_DOWN.
			touchMode = 0;
			break;
		// 单手时，放上或离开
		case MotionEvent.ACTION_UP:
			touchMode = 0;
			// Fitting and limiting happen only when the last finger lifts.
			doFit = true;
			break;
		}

		// 缩放图片处理：大小+回中
		if (doFit) {
			// 缩放图片
			fitImage();
			// scale
			int fittedWidth;
			int fittedHeight;
			float scaleW = 1;
			float scaleH = 1;
			fittedWidth = getWidth();
			fittedHeight = getHeight();
			// 缩放处理
			if (pivot == null) {// 未发生过双指缩放时pivot为null
				doCenter = true;
			} else {
				// 图片大小超出default的maxScale倍时
				if (getWidth() > baseWidth * maxScale) {// 当图片太大时，缩小
					// Shrinks the frame around the pivot one edgeRatio step per pass until its
					// width is at most maxScale times baseWidth, e.g. 1000 px for a base of 500.
					while (getWidth() > baseWidth * maxScale) {
						this.setFrame(
								getLeft() + (int) (pivot[0] * getWidth()),
								getTop() + (int) (pivot[1] * getHeight()),
								getRight()
										- (int) ((edgeRatio - pivot[0])
												* getWidth()),
								getBottom()
										- (int) ((edgeRatio - pivot[1])
												* getHeight()));
					}
					// The ratio of the fitted size to the limited size, used as the start scale so
					// the animation runs from the fitted look to the final frame.
					scaleW = ((float) fittedWidth) / getWidth();
					scaleH = ((float) fittedHeight) / getHeight();
				}
				// 图片大小超出default的minScale倍时
				if (getWidth() < baseWidth * minScale) {// 当图片比基本图片width的一半还小时
					// Rounding up makes each pass grow the frame by at least one pixel on a side
					// with a positive pivot fraction, even for a small frame.
					while (getWidth() < baseWidth * minScale) {
						this.setFrame(
								getLeft() - (int) Math.ceil(pivot[0] * getWidth()),
								getTop() - (int) Math.ceil(pivot[1] * getHeight()),
								getRight()
										+ (int) Math.ceil((edgeRatio - pivot[0])
												* getWidth()),
								getBottom()
										+ (int) Math.ceil((edgeRatio - pivot[1])
												* getHeight()));
					}
					scaleW = ((float) fittedWidth) / getWidth();
					scaleH = ((float) fittedHeight) / getHeight();
				}
				// If no limit applied, the frame is only centered; with FLAG_ANIM_FIT cleared it
				// is refitted and centered at once; otherwise a 300 ms scale animation runs with
				// ImageFitListener attached.
				if (scaleW == 1 && scaleH == 1) {
					doCenter = true;
				} else if ((animationFlags & FLAG_ANIM_FIT) == 0) {
					fitImage();
					doCenter = true;
				} else {
					// The pivot is relative to the view, so the ratios from the pinch midpoint are used.
					ScaleAnimation animation = new ScaleAnimation(scaleW, 1, scaleH, 1, Animation.RELATIVE_TO_SELF, pivotXRatio, Animation.RELATIVE_TO_SELF, pivotYRatio);
					animation.setDuration(300);
					animation.setInterpolator(new AccelerateInterpolator());
					animation.setAnimationListener(new ImageFitListener(this));
					startAnimation(animation);
				}
			}
		}

		// 中心处理：居中
		if (doCenter) {
			centerImage();
		}
		// Returning true keeps the later MOVE and UP events of this gesture coming to the view.
		return true;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// 下次布局时重新计算初始宽度
		this.baseWidth = 0;
		// bm must be non-null; the previous bitmap is recycled once the new one is in place, so
		// the view owns whatever bitmap it was last given.
		bitmapWidth = bm.getWidth();
		bitmapHeight = bm.getHeight();
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();

		bitmap = bm;
	}

}
