/*
 * When an icon finishes loading, stores the bitmap on its item and, if an ImageView in the host's
 * appList still carries the loaded key as its tag, shows the image there; recycled cells with
 * other tags are left unchanged.
 */
package com.lantatix.filemanager.floatwindow;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lantatix.filemanager.cache.RecommendItem;
import com.lantatix.filemanager.image.ImageListener;

class CompactImageCallback implements ImageListener {
	final CompactAppAdapter adapter;
	final RecommendItem item;
	CompactImageCallback(CompactAppAdapter compactAppAdapter,
			RecommendItem item) {
		this.adapter = compactAppAdapter;
		this.item = item;
	}

	@Override
	public void onImageLoaded(String key, Bitmap bmp) {
		this.item.bitmap = bmp;
		ImageView imageView = (ImageView) adapter.host.appList.findViewWithTag(key);
		if (imageView != null)
			imageView.setImageBitmap(item.bitmap);
	}

}
