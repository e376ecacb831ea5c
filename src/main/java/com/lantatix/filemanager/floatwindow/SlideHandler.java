/*
 * Moves SlideView on the handler's thread when SlideGestureListener sends 4097 during a drag;
 * other codes are ignored.
 */
package com.lantatix.filemanager.floatwindow;

import android.os.Handler;
import android.os.Message;

class SlideHandler extends Handler {

		final SlideView slide;
		
		SlideHandler(SlideView view){
			this.slide = view;
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4097:
				slide.updatePosition();
				break;
			}
		}
	}
