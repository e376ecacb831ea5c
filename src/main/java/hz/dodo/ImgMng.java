/*
 * Decodes drawable resources once and keeps the bitmaps in a cache keyed by resource id, for each
 * application context. getBmId is synchronized, so two threads never decode the same id at once. A
 * new application context replaces the instance together with its cache.
 */
package hz.dodo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

/**
 * 按资源id缓存图片
 */
public class ImgMng{
	static ImgMng im;
	Context ctx;
	SparseArray<Bitmap> cache = new SparseArray<Bitmap>();

	public static synchronized ImgMng getInstance(Context ctx){
		if(im == null || im.ctx != ctx.getApplicationContext()){
			im = new ImgMng();
			im.ctx = ctx.getApplicationContext();
		}
		return im;
	}

	public synchronized Bitmap getBmId(int resId){
		Bitmap bm = cache.get(resId);
		if(bm == null){
			bm = BitmapFactory.decodeResource(ctx.getResources(),resId);
			cache.put(resId,bm);
		}
		return bm;
	}
}
