/*
 * Gesture callbacks for SlideView. A press or long press sets dragging. While dragging, scrolls
 * compute a new window y and ask SlideHandler to move the window. A single tap clamps the stored
 * position, opens GaHostActivity and hides the handle.
 */
package com.lantatix.filemanager.floatwindow;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lantatix.filemanager.ads.BackgroundService;
import com.lantatix.filemanager.ads.GaHostActivity;
import com.lantatix.filemanager.image.ImageUtils;

class SlideGestureListener implements GestureDetector.OnGestureListener {

		final SlideView slide;
		SlideGestureListener(SlideView view){
			slide = view;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			slide.dragging=true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if(slide.dragging){
				// Raw screen y minus the status bar height gives the window y. For example, raw
				// 600 with a 72 px bar gives 528.
				slide.dragY = e2.getRawY()-slide.touchOffset;
				slide.handler.sendEmptyMessage(4097);
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			ImageUtils.debugLog("onShowPress。。。。。");
			slide.dragging = true;
			// Takes e.getY(), which is relative to the view, as the starting drag position;
			// onScroll later replaces it with a raw-screen value.
			slide.dragY = e.getY()-slide.touchOffset;
		}

		// Keeps the stored position on screen, then opens the host activity.
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			ImageUtils.debugLog("单机。。。");
			// Clamps the shared position: zero or less becomes 1, and maxY or more becomes 50 dp
			// above maxY. For example, a maxY of 1720 with 150 px for 50 dp gives 1570.
			// AppListView reads this value for its handle margin.
			if(BackgroundService.slideY<=0){
				BackgroundService.slideY = 1;
			}else if(BackgroundService.slideY>=slide.maxY){
				BackgroundService.slideY = slide.maxY-ImageUtils.dpToPx(slide.context, 50);
			}
			Intent intent = new Intent(slide.context,GaHostActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.putExtra("ga_type", 1);
			slide.context.startActivity(intent);
			slide.setVisibility(View.GONE);
			return false;
		}

	}
