package com.lantatix.filemanager.image;

import android.graphics.Bitmap;
import android.os.Handler;

final class DownloadTask implements Runnable {

	final String url;
	final ImageListener listener;
	final Handler handler;

	DownloadTask(String url, ImageListener listener, Handler handler) {
		this.url = url;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		bitmap = ImageUtils.loadNetBitmap(url, true);

		ImageUtils.logMessage("download img---->" + bitmap);

		if (bitmap != null && listener != null && handler != null) {
			handler.post(new DeliverBitmapTask(this, bitmap));
		}
	}
}
