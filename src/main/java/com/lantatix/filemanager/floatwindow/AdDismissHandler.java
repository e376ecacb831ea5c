/*
 * Handles message 21 on the handler owned by FloatingAdView: it recycles the shared ad bitmap,
 * nulls the field so showScreen treats the image as missing, and hides the overlay container if it
 * is showing.
 */
package com.lantatix.filemanager.floatwindow;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lantatix.filemanager.image.ImageUtils;

class AdDismissHandler extends Handler {
	final FloatingAdView outer;

	AdDismissHandler(FloatingAdView outer) {
		this.outer = outer;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 21:
			ImageUtils.debugLog("img show time is up....dismiss");
			if ((this.outer.adImage != null)
					&& (!this.outer.adImage.isRecycled())) {
				this.outer.adImage.recycle();
				this.outer.adImage = null;
			}

			if (this.outer.container.getVisibility() == View.VISIBLE)
				this.outer.container.setVisibility(View.GONE);
		}

		super.handleMessage(msg);
	}
}
