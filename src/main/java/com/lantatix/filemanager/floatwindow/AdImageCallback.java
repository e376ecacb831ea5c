/*
 * Receives the banner bitmap once it has loaded, stores it in FloatingAdView's shared adImage
 * field and calls showScreen so the ad appears as soon as its image arrives.
 */
package com.lantatix.filemanager.floatwindow;

import android.graphics.Bitmap;

import com.lantatix.filemanager.image.ImageListener;
import com.lantatix.filemanager.image.ImageUtils;

class AdImageCallback implements ImageListener {
	final FloatingAdView outer;

	AdImageCallback(FloatingAdView outer) {
		this.outer = outer;
	}

	@Override
	public void onImageLoaded(String key, Bitmap bitmap) {
		ImageUtils.debugLog("async load img success....show img");
		this.outer.adImage = bitmap;
		this.outer.showScreen();
	}
}
