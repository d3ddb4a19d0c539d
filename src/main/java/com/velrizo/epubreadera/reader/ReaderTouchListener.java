/*
 * Turns raw touches on the reader page into one gesture and drives the activity for it. DOWN
 * records the start points and primes the page-flip view. MOVE classifies the gesture while
 * gestureState is 0 or 1, then acts on it at each event. UP finishes the chosen gesture and resets
 * gestureState to 0. The state is shared through the activity: gestureState, touchPoints,
 * bookmarkPullState and the flip flags, also read by BookmarkAnimationListener and
 * PinchZoomListener.
 */
package com.velrizo.epubreadera.reader;

import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.velrizo.epubreadera.classes.Consts;
import com.velrizo.epubreadera.classes.ReaderUtils;

/**
 * 触摸WebView的监听器
 * 		- 滑动屏幕改变亮度
 * 		- 捏合缩放字号
 * 		- 滑动：翻页
 * @see ReaderActivity#gestureState
 */
public final class ReaderTouchListener implements View.OnTouchListener {
	final ReaderActivity activity;
	
	public ReaderTouchListener(ReaderActivity a) { activity = a; }
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
        // While a chapter is loading, every touch is ignored but still consumed.
        if (!activity.isChapterLoading) {
        	int fingerCount = event.getPointerCount();
        	if(event.getAction() == MotionEvent.ACTION_DOWN){
        		// Re-read at each DOWN so a changed paging-animation setting applies from the next
        		// gesture, and kept for the whole gesture so that UP takes the same branch MOVE
        		// did.
        		activity.pagingAnimated = ReaderUtils.getPrefBool("epubReaderCommonPagingAnimate", true);
        		//当用户点击屏幕时，该屏幕的焦点不在webview.body和EditText上
        		if (!activity.webView.hasFocus()) {
        			activity.webView.requestFocus();
                }
        		// Both points start equal, so on the first MOVE the step and the total since DOWN
        		// are the same.
        		activity.touchPoints.startPoint=new Point((int)event.getRawX(), (int)event.getRawY()); //点的起点
        		activity.touchPoints.lastPoint=new Point((int)event.getRawX(), (int)event.getRawY()); //点的终点
        		
        		// The flip view gets the DOWN in view coordinates before the gesture is known, so
        		// it can start a flip from here later.
        		activity.pageFlipView.setDownPoint(event.getX(), event.getY()); // 设置触控区域原点
        		activity.pageFlipView.handleTouchEvent(event);
        	}
        	// A second finger touches down while the first is held.
        	if(event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN){
        		//第二个点按下
        		activity.touchPoints.pointerStartPoint=new Point((int)event.getX(1), (int)event.getY(1));
        		activity.touchPoints.pointerLastPoint=new Point((int)event.getX(1), (int)event.getY(1));
        	}
            //移动--手指在屏幕上滑动，包括用一个手指和两个手指
        	if(event.getAction() == MotionEvent.ACTION_MOVE){
        		Point curPoint=new Point((int)event.getRawX(), (int)event.getRawY());
        		// diffX/diffY are the step since the previous MOVE. totalDiffX/totalDiffY are the total
        		// since DOWN, because lastPoint is refreshed after every MOVE.
        		int diffX=curPoint.x-activity.touchPoints.lastPoint.x;
        		int diffY=curPoint.y-activity.touchPoints.lastPoint.y;
        		int totalDiffX=curPoint.x-activity.touchPoints.startPoint.x;
        		int totalDiffY=curPoint.y-activity.touchPoints.startPoint.y;
        		int pointerDiffX=0,pointerDiffY=0,pointerTotalDiffX=0,pointerTotalDiffY=0; //暂时取值,在下面判断
        		// With one finger the second-finger deltas stay 0, so the two-finger test below
        		// can only pass on the first finger's movement.
        		if(fingerCount>=2){
        			curPoint=new Point((int)event.getX(1), (int)event.getY(1));
        			pointerDiffX=curPoint.x-activity.touchPoints.pointerLastPoint.x;
            		pointerDiffY=curPoint.y-activity.touchPoints.pointerLastPoint.y;
            		pointerTotalDiffX=curPoint.x-activity.touchPoints.pointerStartPoint.x;
            		pointerTotalDiffY=curPoint.y-activity.touchPoints.pointerStartPoint.y;
        		}
        		//在没有确定操作类型之前判断用户该进行什么操作
        		if(activity.gestureState==1 || activity.gestureState==0){
        			// Both settings are read again on each MOVE while the gesture is undecided.
        			boolean scaleTextEnable = ReaderUtils.getPrefBool("epubReaderCommonPinchToAdjustTextSize", true);
        			boolean brightenScreenEnable = ReaderUtils.getPrefBool("epubReaderCommonVerticalSwipeToAdjustBrightness", true);
        			// Movement within moveThreshold of the start stays undecided, so small jitter
        			// still ends as a tap.
        			if(fingerCount == 1 && 
        					(Math.abs(totalDiffX)>activity.moveThreshold || Math.abs(totalDiffY)>activity.moveThreshold)){
        				//单指且移动超过阈值：横向为翻页，向下为书签手势
        				if(Math.abs(diffX)>Math.abs(diffY)){
        					// Orientation comes from the latest step, but direction comes from the
        					// total since DOWN. For example, a total of +40 with a step of (15, 4)
        					// gives state 5.
        					if(totalDiffX>0){
        						activity.gestureState=5; //向左翻页
        						// With animation, the flip is set up and flipPage is called at
        						// once; without it, nothing happens until UP calls onTurnFinished.
        						if (activity.pagingAnimated) {
	        						activity.pageFlipView.setFlipDirection(1);
	        						activity.pageFlipView.prepareFlip();
		        					activity.pageFlipView.setFlipStartPoint(event.getX(), event.getY());
		        					activity.flipPage(1);
		        					activity.pageFlipView.handleTouchEvent(event);
	        					}
        					}
        					else{
        						activity.gestureState=4; //向右翻页
        						if (activity.pagingAnimated) {
	        						activity.pageFlipView.setFlipDirection(0);
	        						activity.pageFlipView.prepareFlip();
		                        	activity.pageFlipView.setFlipStartPoint(event.getX(), event.getY());
		                        	activity.flipPage(0);
		                        	activity.pageFlipView.handleTouchEvent(event);
	        					}
        					}
        				}
        				else{
        					// An upward vertical step sets no state, so the gesture stays
        					// undecided and is checked again on the next MOVE.
        					if(diffY>0){
        						//指定为“显示书签”手势
        						activity.gestureState=6;
        					}
        				}
        				// Any single-finger move past the threshold hides the menu, even when no
        				// state was chosen.
        				if(activity.isMenuVisible)
        					activity.hideMenu(false);
        			}
        			else{
        				// With two fingers, moving either finger past the threshold is enough.
        				if(fingerCount>=2 && 
        						(Math.abs(totalDiffX)>activity.moveThreshold || Math.abs(totalDiffY)>activity.moveThreshold
        						|| Math.abs(pointerTotalDiffX)>activity.moveThreshold || Math.abs(pointerTotalDiffY)>activity.moveThreshold)){
        					//两指且移动了一定距离：竖向同向滑动为调节亮度，否则为缩放字号
        					if(brightenScreenEnable
        							&& Math.abs(diffX)<activity.verticalSwipeMaxDx 
        							&& Math.abs(pointerDiffX)<activity.verticalSwipeMaxDx
        							&& totalDiffY*pointerDiffY>0){
        						// Brightness needs both fingers to move mostly vertically, and
        						// totalDiffY*pointerDiffY>0 requires the first finger's total and the second
        						// finger's step to share a sign.
        						activity.gestureState=2;
        					}else{
        						// Falling back to 0 leaves the gesture undecided, so later MOVE
        						// events classify it again, and an UP still in state 0 is handled
        						// as a tap.
        						if(scaleTextEnable){
        							activity.gestureState=3;
        						}else{
        							activity.gestureState=0;
        						}
        					}
        				}
        			}
        		}
        		// Once a state other than 0 or 1 is set, it holds for the rest of the gesture,
        		// because classification runs only in those two states.
        		switch (activity.gestureState) {
        		case 2: //两指调节亮度
        			// Brightness changes only with exactly two fingers down; a third finger pauses
        			// it.
        			if (fingerCount == 2) {
	        			int curBr = ReaderUtils.getScreenBrightnessPercent(activity);
	        			// Moving down lowers the brightness. Example: with screenHeight 1000 and
	        			// diffY 50, diff is 10, so 60 becomes 50.
	        			int diff = (int)((float) 100*2*diffY / activity.screenHeight);
	        			int brightness = curBr - diff;
	        			// Any result at or below zero is raised to MIN_BRIGHTNESS rather than left
	        			// at zero.
	        			if(brightness <= 0){
	        				brightness = Consts.MIN_BRIGHTNESS;
	        			}
	        			if(brightness > Consts.MAX_BRIGHTNESS){
	        				brightness = Consts.MAX_BRIGHTNESS;
	        			}
	        			ReaderUtils.setScreenBrightness(activity, brightness);
	        			Log.i("touch","调整亮度"+":cur:"+curBr+" adj:"+diff+" new:"+brightness);
        			}
        			break;
        		// The scaling itself happens in PinchZoomListener, through scaleDetector at the
        		// end of this method.
        		case 3:
        			Log.i("touch","调整字号"+"--移动");
        			break;
        		case 4:
        			// Without animation the move is ignored, and the turn happens only on UP.
        			if (activity.pagingAnimated) {
        				activity.pageFlipView.handleTouchEvent(event);
        			}
        			break;
        		case 5:
        			if (activity.pagingAnimated) {
        				activity.pageFlipView.handleTouchEvent(event);
        			}
        			break;
        		case 6:
        			// Moves the container by the step only, so its top accumulates the total pull.
        			activity.pageContainer.offsetTopAndBottom(diffY);
                	activity.rootLayout.invalidate();
                	//下拉超过阈值时显示“松开”提示，否则显示“下拉”提示
        			if (activity.pageContainer.getTop() > activity.bookmarkPullThreshold) {
        				// Past the threshold the icon previews the result of a release: shown when
        				// the page has no bookmark, hidden when bookmarkAtPage is positive. Below
        				// the threshold it shows the current state.
        				int visibility = (activity.bookmarkAtPage > 0) ? View.INVISIBLE : View.VISIBLE;
        				activity.bookmarkIcon.setVisibility(visibility);
                		// bookmarkPullState records which side of the threshold the pull was on, so
                		// the tips swap and the arrow rotates only when the threshold is crossed.
                		if (activity.bookmarkPullState != 1) {
                			activity.pullDownTipView.setVisibility(View.INVISIBLE);
                    		activity.releaseTipView.setVisibility(View.VISIBLE);
                    		ReaderActivity.rotateView(activity.bookmarkPullDownIcon, -1);
                		}
                		activity.bookmarkPullState = 1;
                	} else {
                		int visibility = (activity.bookmarkAtPage > 0) ? View.VISIBLE : View.INVISIBLE;
        				activity.bookmarkIcon.setVisibility(visibility);
                		if (activity.bookmarkPullState != 0) {
                			activity.pullDownTipView.setVisibility(View.VISIBLE);
                    		activity.releaseTipView.setVisibility(View.INVISIBLE);
                    		ReaderActivity.rotateView(activity.bookmarkPullDownIcon, 1);
                		}
                    	activity.bookmarkPullState = 0;
                	}
        			break;
        		}
        		//不管进入哪个判断条件赋值最后一个点的坐标
        		activity.touchPoints.lastPoint=new Point((int)event.getRawX(), (int)event.getRawY());
        		// The second finger's last point is refreshed only with exactly two fingers down.
        		if(fingerCount==2)
        			activity.touchPoints.pointerLastPoint=new Point((int)event.getX(1), (int)event.getY(1));
        	}
        	
            if (event.getAction() == MotionEvent.ACTION_UP) {
            	// 单点点击
            	switch (activity.gestureState) {
            	// A gesture that never left the undecided state is passed to the WebView as a tap
            	// in view coordinates.
            	case 0:
            		// 未识别为滑动手势，交给WebView按点击位置处理
            		int clickX = (int) event.getX();
                    int clickY = (int) event.getY();
                    activity.webView.handleTap(clickX, clickY);
                    break;
            	case 2: //两个手指拉动--结束
            		Log.i("touch","亮度--结束");
            		break;
            	case 3: //两个手指缩放--结束
            		// Ends the pinch started by PinchZoomListener.
            		activity.finishTextSizeAdjust();
            		Log.i("touch","字号--结束");
                    break;
            	case 4: //右翻--结束
            		// pendingFlipDirection is set before the flip view reads it, so the animated
            		// and plain paths use the same direction.
            		activity.pendingFlipDirection = 0;
            		Log.i("touch","翻页--结束");
            		if (activity.pagingAnimated) {
	            		activity.pageFlipView.setFlipDirection(activity.pendingFlipDirection);
	        			activity.pageFlipView.handleTouchEvent(event);
            		} else {
            			// Without animation, the turn is completed directly here.
            			activity.onTurnFinished();
            		}
            		break;
            	case 5: //左翻--结束
            		activity.pendingFlipDirection = 1;
            		Log.i("touch","翻页--结束");
            		if (activity.pagingAnimated) {
	            		activity.pageFlipView.setFlipDirection(activity.pendingFlipDirection);
	        			activity.pageFlipView.handleTouchEvent(event);
            		} else {
            			activity.readerRootLayout.clearAnimation();
            			activity.onTurnFinished();
            		}
            		break;
            	case 6:
	            	Log.i("touch", "书签--结束");
	            	// pageTop is how far the container was pulled. Animating by -pageTop moves it
	            	// back to the top visually, and BookmarkAnimationListener then applies any
	            	// bookmark change.
	            	int pageTop = activity.pageContainer.getTop();
	            	
					TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -pageTop);
	                //动画的执行时间
					anim.setDuration(Consts.BOOKMARK_ANIMATE_DURATION);
					anim.setAnimationListener(new BookmarkAnimationListener(this));
					activity.pageContainer.startAnimation(anim);
                    break;
            	}
            	//重置手势状态
                activity.gestureState = 0;
            }
            // Fed last, so a gestureState of 3 set during this MOVE already applies to onScale in
            // the same event. On UP the state has already been reset to 0.
            activity.scaleDetector.onTouchEvent(event);
        }
        // Always true, so this listener consumes every event, including those that arrive while
        // loading.
        return true;
	}
}
