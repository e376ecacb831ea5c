package com.lantatix.filemanager;

import java.io.File;

public class Util{
	public static boolean isChinese(char c){
		return c >= 0x4e00 && c <= 0x9fa5;
	}

	/** 字节数转为1.2KB/3.4MB/1.0GB形式 */
	public static String convertStorage(long size){
		long kb = 1024, mb = kb * 1024, gb = mb * 1024;
		if(size >= gb) return String.format("%.1fGB", (float) size / gb);
		if(size >= mb) return String.format("%.1fMB", (float) size / mb);
		if(size >= kb) return String.format("%.1fKB", (float) size / kb);
		return String.format("%.1fB", (float) size);
	}

	public static String concatStr(String... strs){
		StringBuilder sb = new StringBuilder();
		for(String s : strs) sb.append(s);
		return sb.toString();
	}

	/** 文件夹下的文件个数,隐藏文件仅在showHidden时计入 */
	public static int getDirCount(File dir, boolean showHidden){
		File[] files = dir.listFiles();
		if(files == null) return 0;
		int count = 0;
		for(File f : files){
			if(showHidden || !f.isHidden()) count++;
		}
		return count;
	}

	public static String makePath(String dir, String name){
		return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
	}

	/** 扩展名(不含点),没有时为"" */
	public static String getExtFromFilename(String filename){
		int i = filename.lastIndexOf('.');
		return i == -1 ? "" : filename.substring(i + 1);
	}

	public static String getNameFromFilename(String filename){
		int i = filename.lastIndexOf('.');
		return i == -1 ? filename : filename.substring(0, i);
	}
}
