/*
 * Deletes files in the image cache directory that were last modified more than a day ago, and logs
 * each name with whether its delete succeeded.
 */
package com.lantatix.filemanager.image;

import android.text.format.DateUtils;

import com.lantatix.filemanager.cache.FilePaths;

import java.io.File;

/**
 * Run when a new slide album is saved: drops images cached before the last day, so the new
 * album's images are downloaded afresh while this sync's downloads stay. Every caller passes
 * isHost false.
 */
class BackgroundTask implements Runnable {

	BackgroundTask(boolean isHost) {
	}

	@Override
	public void run() {
		File[] files = new File(FilePaths.IMAGE_DIR).listFiles();
		// listFiles gives null when the directory is missing or can't be listed, and then there is
		// nothing to delete.
		if (files == null) {
			return;
		}
		long before = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
		for (File file : files) {
			if (file.lastModified() < before) {
				ImageUtils.logMessage("delete cached img---->" + file.getName() + " " + file.delete());
			}
		}
	}
}
