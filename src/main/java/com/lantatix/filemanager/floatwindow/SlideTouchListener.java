/*
 * Feeds every touch on SlideView to its gesture detector and returns the detector's result.
 * Dragging is cleared when the finger lifts or the gesture is cancelled, so a later scroll cannot
 * move the window without a new press.
 */
package com.lantatix.filemanager.floatwindow;

import android.view.MotionEvent;
import android.view.View;

class SlideTouchListener implements View.OnTouchListener {

		final SlideView slide;
		
		SlideTouchListener(SlideView view){
			slide = view;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			if(slide.gestureDetector !=null&&event!=null){
				int action = event.getAction();
				if(action == MotionEvent.ACTION_CANCEL||action == MotionEvent.ACTION_UP){
					slide.dragging = false;
				}
				result = slide.gestureDetector.onTouchEvent(event);
			}
			return result;
		}
	}
