/*
 * Holds constants shared across the package: the image cache directory under external storage, and
 * two action strings. The directory path is built once when the class loads and ends with a slash.
 */
package com.lantatix.filemanager.cache;

import android.os.Environment;

public class FilePaths {
	public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/.recommend/images/";
	public static final String uploadKey = "com.lantatix.filemanager.action.UPLOAD";
	public static final String showSlideKey = "com.lantatix.filemanager.action.SHOW_SLIDE";
}
