/*
 * touch_event records the down, move and up points. Once the finger has travelled past
 * HZDodo.sill, it scrolls the view by each move, clamped between 0 and totalh minus the view
 * height. onScrollChanged keeps topy equal to the scroll offset, which both the move step and
 * draw_scroller read. Subclasses set totalh and tth, and draw_scroller draws nothing while the
 * content fits.
 */
package hz.dodo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可纵向滚动的自绘view基类,记录触屏位置
 */
public class DSView extends View{
	protected float tdx,tdy,tmx,tmy,tux,tuy,tlx,tly,movedx,movedy;
	protected boolean bmoved;
	protected int topy,totalh,tth;
	protected float sl_unith,sl_dy;
	protected RectF rectf = new RectF();

	public DSView(Context ctx,int w,int h){
		super(ctx);
	}

	protected void touch_event(MotionEvent event){
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			tdx = tlx = event.getX();
			tdy = tly = event.getY();
			movedx = movedy = 0;
			bmoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			tmx = event.getX();
			tmy = event.getY();
			// The absolute steps are summed, so a path that goes back and forth still counts
			// toward the threshold.
			movedx += Math.abs(tmx - tlx);
			movedy += Math.abs(tmy - tly);
			if(movedx > HZDodo.sill || movedy > HZDodo.sill) bmoved = true;
			if(bmoved){
				// Moving the finger up raises the offset: with topy 100, tly 300 and tmy 280, y is
				// 120.
				int y = (int)(topy + tly - tmy);
				if(y > totalh - getHeight()) y = totalh - getHeight();
				if(y < 0) y = 0;
				scrollTo(0,y);
			}
			tlx = tmx;
			tly = tmy;
			break;
		case MotionEvent.ACTION_UP:
			tux = event.getX();
			tuy = event.getY();
			if(Math.abs(tux - tdx) > HZDodo.sill || Math.abs(tuy - tdy) > HZDodo.sill) bmoved = true;
			break;
		}
	}

	@Override
	protected void onScrollChanged(int l,int t,int oldl,int oldt){
		super.onScrollChanged(l,t,oldl,oldt);
		topy = t;
	}

	public void update(String s){
		update(0);
	}

	/** Scrolls to y and takes focus, so that the view's onKeyDown receives the keys. */
	public void update(int y){
		scrollTo(0,y);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	protected void draw_scroller(Canvas canvas,Paint p){
		int h = getHeight();
		if(totalh <= h) return;
		float d = getResources().getDisplayMetrics().density;
		// The thumb is the track (h minus tth) scaled by h / totalh. With h 1000, tth 100 and
		// totalh 4000 it is 225 px long, and topy 2000 puts it 450 px down the track. topy is
		// added because the canvas is already scrolled by that much.
		sl_unith = (h - tth) * (float)h / totalh;
		sl_dy = topy * (float)(h - tth) / totalh;
		rectf.set(getWidth() - 6 * d,topy + tth + sl_dy,getWidth() - 2 * d,topy + tth + sl_dy + sl_unith);
		p.setColor(0x80808080);
		canvas.drawRoundRect(rectf,2 * d,2 * d,p);
	}
}
