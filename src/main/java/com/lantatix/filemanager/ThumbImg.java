/*
 * Caches thumbnails for images, videos and APK files, loading missing ones on a timer thread.
 * getBmpByPath returns a cached bitmap, or queues a key built from path, size and type into paths.
 * startTT schedules a TimerTask that drains paths, decodes each entry by its type, stores the
 * result in img_map with the key appended to img_key, and reports it through the last registered
 * Callback. Because img_key keeps insertion order, out-of-memory handling evicts the oldest entry
 * first, and destroy cancels the timer and recycles all cached bitmaps.
 */
package com.lantatix.filemanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import hz.dodo.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述：缩略图管理类
 */

public class ThumbImg{
	private Context mContext;
	public static final int BMP_IMG=0,BMP_VIDEO=1,BMP_APK=2;
	int height,width,type;
	/**
	 * A single shared instance, created by the first getInstance call with that caller's context.
	 */
	private static ThumbImg instance;
	private List<String> paths,img_key;
	private Hashtable<String, Bitmap> img_map;

	Timer timer;
	TimerTask tt;
	private Callback mCallback;
	private Matrix matrix;
	/**
	 * True while a task is draining the queue; volatile because the timer thread writes it and
	 * callers read it.
	 */
	volatile boolean run;
	
	public static ThumbImg getInstance(Context context) {
		if(instance==null){
			instance=new ThumbImg(context);
		}
		return instance;
	}

	private ThumbImg(Context c) {
		mContext=c;
		// The UI thread queues and the timer thread drains, so both lists are shared.
		paths=Collections.synchronizedList(new ArrayList<String>());
		img_key=Collections.synchronizedList(new ArrayList<String>());
		img_map=new Hashtable<String, Bitmap>();
		matrix=new Matrix();
	}
	
	/**
	 * 功能描述：回调接口用于提醒获取图片资源完成
	 */
	interface Callback{
		void imgFinished(String path);
	}
	
	/**
	 * 
	 * 功能描述：通过路径获取图片，若本地不存在则启动线程获取图片返回主页面
	 * 参数1：图片路径
	 * 参数2：图片宽度
	 * 参数3：图片高度
	 * 参数4：图片类型（0：普通图片，1：视频，2：apk包）
	 * 参数5：操作区域是否在移动，移动时不加载
	 * 回调：异步获得资源后回调接口，callback接口
	 */
	public synchronized Bitmap getBmpByPath(Callback callback,String path,int w,int h,int type,boolean moved){
		if(TextUtils.isEmpty(path)){
			return null;
		}
		try {
			// The cache key joins path, size and type, so one file at two sizes gets two entries.
			// The task splits on the same separator, so it must not appear in the path.
			String id=path+"!@&"+w+"!@&"+h+"!@&"+type;
			// Each call replaces the callback, so finished loads are reported only to the latest
			// caller.
			mCallback=callback;
			Bitmap bmp = img_map.get(id);
			if(bmp!=null&&!bmp.isRecycled()){
				return bmp;
			}else if(!moved){
				// Removing before adding keeps one copy of the key, placed at the tail of the
				// queue.
				if(paths.contains(id)){
					paths.remove(id);
				}
				paths.add(id);
				width=w;
				height=h;
				// This holds the type of the most recent request only; the task decodes each entry
				// with the type in its own key.
				this.type=type;
				if(!run){
					startTT();
				}
				// A miss returns null at once; the caller learns of the result through imgFinished
				// and asks again.
				return null;
			}else{
				return null;
			}
		} catch (OutOfMemoryError e) {
				// On out-of-memory, the oldest cached entry is dropped and the caller gets null.
				if(img_key.size()>0){
					img_map.remove(img_key.remove(0));
				}
				return null;
		} catch (Exception e) {
			Logger.e("getBmpByPath="+e.toString());
		}
		return null;
	}
	
	/**
	 * 功能描述：启动任务
	 */
	void startTT(){
		// Any pending task is cancelled first, so repeated calls before it starts leave one
		// scheduled; Timer(true) runs it on a daemon thread.
		cancelTT();
		if(timer==null) timer=new Timer(true);
		tt=new TimerTask() {
			@Override
			public void run() {
				run=true;
				String str=null,parts[],path;
				Bitmap bmp,b;
				int w,h,reqW,reqH,reqType;
				// Entries are taken from the head, so the oldest request is decoded first.
				while(paths.size()>0){
					try {
						str=paths.get(0);
						parts=str.split("!@&");
						path=parts[0];
						reqW=Integer.parseInt(parts[1]);
						reqH=Integer.parseInt(parts[2]);
						reqType=Integer.parseInt(parts[3]);
						bmp=null;
						if(reqType==BMP_IMG){
							bmp=decodeSampledBitmapFromPath(path, reqW, reqH);
						}else if(reqType==BMP_VIDEO){
							b=ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
							if(b!=null){
								h=b.getHeight();
								w=b.getWidth();
								// Width and height are scaled separately to the requested box: a
								// 96x96 frame asked for at 64x48 gets scales of 0.667 and 0.5.
								if(h>reqH||w>reqW){
									matrix.setScale(reqW*1.0f/w, reqH*1.0f/h);
									bmp= Bitmap.createBitmap(b, 0, 0, w, h, matrix, false);
									b.recycle();
								}else{
									bmp=b;
								}
							}
						}else{
							b=decodeBmpByApkPath(mContext.getPackageManager(),path);
							if(b!=null){
								w=b.getWidth();
								h=b.getHeight();
								if(h>reqH||w>reqW){
									// Icons are scaled uniformly by the width ratio: a 144-wide
									// icon with reqW 96 becomes 96x96.
									matrix.setScale(reqW*1.0f/w, reqW*1.0f/w);
									bmp= Bitmap.createBitmap(b, 0, 0, w, h, matrix, false);
									b.recycle();
								}else{
									bmp=b;
								}
							}
						}
						// The entry leaves the queue whether or not a bitmap was produced.
						paths.remove(str);
						if(bmp!=null&&!bmp.isRecycled()){
							img_key.add(str);
							img_map.put(str, bmp);
							if(mCallback!=null){
								mCallback.imgFinished(path);
							}
						}
					} catch (OutOfMemoryError e) {
						Logger.e("OOM");
						if(img_key.size()>0){
							img_map.remove(img_key.remove(0));
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An entry that fails to decode leaves the queue too, or the loop would
						// retry it forever.
						paths.remove(str);
					}
				}
				// run drops under the lock getBmpByPath queues under, so an entry queued after the
				// loop found the queue empty still gets a pass.
				synchronized(ThumbImg.this){
					run=false;
					if(paths.size()>0) startTT();
				}
				System.gc();									
			}
		};
		// The task starts after 100 ms, letting several quick requests gather in the queue first.
		timer.schedule(tt, 100);
	}
	
	void cancelTT(){
		if(tt!=null){
			tt.cancel();
			tt=null;
		}
	}
	
	
	/**
	 * 功能描述：资源释放
	 */
	public void destroy(){
		try {
			cancelTT();
			if(timer!=null){
				timer.cancel();
				timer=null;
			}
			
			Bitmap b;
			// Keys are removed from the end backwards, so each removal leaves the indices still to
			// visit unchanged.
			for (int i = img_key.size()-1; i >=0; i--) {
				b = img_map.remove(img_key.remove(i));
				if(b!=null){
					try {
						if(!b.isRecycled()) b.recycle();
					} catch (Exception e) {
						Logger.e("释放图片资源出错:"+e.toString());
					}
				}
			}
			img_key.clear();
			img_map.clear();
		} catch (Exception e) {
			Logger.e("image mng destroy()="+e.toString());
		}
	}
	
	
	private Bitmap decodeSampledBitmapFromPath(String pathName,int reqWidth,int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, allocating no pixels, so the sample size can
		// be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		if(options.outWidth>reqWidth||options.outHeight>reqHeight){
			options.inSampleSize=calculateInSampleSize(options, reqWidth, reqHeight);
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}
	/**
	 * The larger side sets the factor: a 4000x3000 image asked for at 200x200 gives
	 * round(4000/200)=20.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,float reqWidth, float reqHeight) { 
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width < height){
				inSampleSize=Math.round(height/reqHeight);
			}else{
				inSampleSize=Math.round(width/reqWidth);
			}
		}
		return inSampleSize;
	}

	private Bitmap decodeBmpByApkPath(PackageManager p,String path){
		if(TextUtils.isEmpty(path)) return null;
		Bitmap b = null;
		PackageInfo info = p.getPackageArchiveInfo(path,PackageManager.GET_ACTIVITIES);  
		if(info != null){
			ApplicationInfo appInfo = info.applicationInfo;
			// The source paths are pointed at the archive, so loadIcon reads the icon from the
			// uninstalled APK file.
			appInfo.sourceDir=path;   
			appInfo.publicSourceDir = path;
			b = ((BitmapDrawable)appInfo.loadIcon(p)).getBitmap();
		}
		return b; 	
	}
	
}
