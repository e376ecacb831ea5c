package com.lantatix.filemanager.image;

import android.graphics.Bitmap;

class DeliverBitmapTask implements Runnable {

	final DownloadTask task;
	final Bitmap bitmap;

	DeliverBitmapTask(DownloadTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		task.listener.onImageLoaded(task.url, bitmap);
	}
}
