package com.lantatix.filemanager.image;

import android.graphics.Bitmap;

public interface ImageListener {

	/**
	 * 图片加载成功回调方法
	 * @param url
	 * @param bitmap
	 */
	public void onImageLoaded(String url, Bitmap bitmap);
}
