/*
 * Gives each file extension a drawable icon id from a static table that is filled once when the
 * class loads, and offers case-insensitive tests for image, video and APK extensions. getExt pulls
 * the extension out of a path, and its result can be passed to the other methods. Any unknown
 * extension gets the ext_unknown_file icon.
 */
package com.lantatix.filemanager;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

/**
 * 该类用来统一获取图片的ImageID。
 * <p>
 * 通过该类,你可以根据一个后缀,如"jpg","mp3"取得代表这个扩展名的图标ID。
 * 
 */
public final class FileIcon {
	/**
	 * Hashtable does not accept null keys, so lookups must pass a real extension.
	 */
	private static Map<String, Integer> extToImageMap = 
		new Hashtable<String, Integer>();
	static {
		addItem( new String[] { "mp3", "wma", "ogg", "mid", "wav", "aif", "au", "ape", "flac", "aac", "m4a", "amr"},R.drawable.ext_music);
		addItem( new String[] { "jpg", "jpeg", "gif", "png","bmp", "wbmp", "ico", "tif", "pcx", "tga"},R.drawable.ext_picture);
		addItem( new String[] { "pdf" },R.drawable.ext_pdf);
		addItem( new String[] { "doc", "docx" },R.drawable.ext_word);
		addItem( new String[] { "ppt", "pptx" },R.drawable.ext_unknown_file);
		addItem( new String[] { "xls", "xlsx" },R.drawable.ext_unknown_file);
		addItem( new String[] { "txt", "log", "xml", "ini" ,"lrc"},R.drawable.ext_text);
		addItem( new String[] { "zip", "rar" },R.drawable.ext_zip);
		addItem( new String[] { "apk"},R.drawable.ic_launcher);
		addItem( new String[] { "mp4", "wmv", "mpeg", "m4v","3gp", "3gpp", "3g2",
				"3gpp2", "asf" ,"mkv","rm","rmvb","mpg","vob","flv","ram"},R.drawable.ext_media);
		addItem( new String[] { "dcim"},R.drawable.ext_dcim);
		
	}

	/**
	 * Each extension in the array is stored separately under the same id; a later call for the
	 * same extension would replace the earlier id.
	 */
	private static void addItem(String[] exts,int resId) {
		for( String ext : exts ) {
			extToImageMap.put( ext, resId );
		}
	}

	/**
	 * "JPG" is lowercased to "jpg" and gets ext_picture. A null ext throws inside the try and so
	 * also ends up with ext_unknown_file.
	 */
	public static int getImageResId( String ext ) {
		int iRet = R.drawable.ext_unknown_file;
		try{
			Integer i = extToImageMap.get( ext.toLowerCase() );
			if ( i != null ) {
				iRet = i;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return iRet;
	}

	/**
	 * Covers a smaller set than the picture icon list: "gif" has a picture icon but returns false
	 * here.
	 */
	public static boolean isImage(final String ext ) {
		if (ext != null) {
			return ext.equalsIgnoreCase( "jpg" )
					|| ext.equalsIgnoreCase( "png" )
					|| ext.equalsIgnoreCase( "jpeg" )
					|| ext.equalsIgnoreCase( "bmp" )
					|| ext.equalsIgnoreCase( "jpeg" )
					|| ext.equalsIgnoreCase( "wbmp" ) ;
		}
		return false;
	}
	public static boolean isApk(final String ext ) {
		if (ext != null) {
			return ext.equalsIgnoreCase( "apk" );
			}
		return false;
	}
	/**
	 * Covers a smaller set than the media icon list: "mkv" and "flv" return false.
	 */
	public static boolean isVideo(final String ext ) {
		if (ext != null) {
			return ext.equalsIgnoreCase( "mp4" )
					|| ext.equalsIgnoreCase( "wmv" )
					|| ext.equalsIgnoreCase( "mpeg" )
					|| ext.equalsIgnoreCase( "m4v" )
					|| ext.equalsIgnoreCase( "3gp" )
					|| ext.equalsIgnoreCase( "3gpp" )
					|| ext.equalsIgnoreCase( "3g2" )
					|| ext.equalsIgnoreCase( "3gpp2" )
					|| ext.equalsIgnoreCase( "asf" );
		}
		return false;
	}

	/**
	 * 从本地路径中提取后缀名。
	 * <p>
	 * 这里的后缀名是指如"a.jpg",其中"jpg"就是后缀名。
	 * 
	 * @param path 本地路径，如"a.jpg"。
	 * @return 返回的是不包括"."的后缀名，没有"."时返回空字符串，如果本地路径本身就是一个目录名该方法就会返回null。
	 */
	public static String getExt( String path ) {
		// The directory check uses the file system; a path that does not exist is not a directory,
		// so its extension is taken from the string alone.
		File file=new File(path);
		
		if(file.isDirectory()){
			return null;
		}else{
			// Only the last dot counts: "a.tar.gz" gives "gz", and "README" gives "".
			int idx = path.lastIndexOf( "." );
	        return (idx == -1) ? "" : path.substring( idx + 1);
		}
		
	}
}
