/*
 * Creates the shared anti-aliased Paint and draw filter once. Every getInstance call then
 * recomputes five font sizes, scaled so that a 720 px short edge gives 36 to 20, and the matching
 * baseline offsets. The fields are static, so readers of fontS_n and fontHH_n see the values from
 * the latest call.
 */
package hz.dodo;

import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 公用画笔与按屏幕缩放的字号;fontHH_n为使该字号文字垂直居中的基线偏移
 */
public class PaintUtil{
	static PaintUtil pu;
	public static Paint paint;
	public static PaintFlagsDrawFilter pfd;
	public static float fontS_1,fontS_2,fontS_3,fontS_4,fontS_5;
	public static float fontHH_1,fontHH_2,fontHH_3,fontHH_4,fontHH_5;

	public static PaintUtil getInstance(WindowManager wm){
		if(pu == null){
			pu = new PaintUtil();
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			pfd = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// On a 1080 x 1920 screen s is 1.5, so fontS_1 is 54 and fontS_5 is 30.
		float s = Math.min(dm.widthPixels,dm.heightPixels) / 720f;
		fontS_1 = 36 * s;
		fontS_2 = 32 * s;
		fontS_3 = 28 * s;
		fontS_4 = 24 * s;
		fontS_5 = 20 * s;
		fontHH_1 = hh(fontS_1);
		fontHH_2 = hh(fontS_2);
		fontHH_3 = hh(fontS_3);
		fontHH_4 = hh(fontS_4);
		fontHH_5 = hh(fontS_5);
		return pu;
	}

	static float hh(float size){
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so this is half the glyph height minus the descent: ascent -30 and
		// descent 8 give 11, the distance to move the baseline below a centre line.
		return -(fm.ascent + fm.descent) / 2;
	}
}
